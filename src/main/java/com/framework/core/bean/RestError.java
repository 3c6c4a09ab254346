/*
 * Holds an error description for callers: a message, a string error code and an integer type, all
 * of which can be changed after construction.
 */
package com.framework.core.bean;

import android.text.TextUtils;

public class RestError {


    private String message;
    private String errCode;
    private int errorType;

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }


    public RestError(String msg) {
        this.message = msg;
    }

    /**
     * A null or empty message comes back as "", so callers can display it without a null check.
     */
    public String getMsg() {
        return TextUtils.isEmpty(message) ? "" : message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }


    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}
