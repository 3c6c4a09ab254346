/*
 * System-level error that follows the same code-or-message scheme as AppException. A non-empty
 * message from getErrMsg wins; otherwise one of three known codes maps to a fixed text, and any
 * other code gives "". isSystemException lets callers decide from a raw response code whether it
 * belongs to this class.
 */
package com.framework.core.exception;

import android.text.TextUtils;

/**
 * 系统异常错误
 */

public class SystemException extends BaseException {

    /**
     * 系统异常
     */
    public static final String RESPONSE_CODE_SYSTEM_ERROR = "999";

    /**
     * 操作失败
     */
    public static final String RESPONSE_CODE_OPERATE_FAILED = "1000";

    /**
     * 1009.post不存在
     */
    public static final String RESPONSE_CODE_POST_NOT_EXIST = "1009";

    public SystemException(String errCode, String errMsg) {
        super(errCode, errMsg);
    }


    public SystemException(String errCode) {
        super(errCode, "");
    }

    /**
     * The equals calls put the constant first, so a null code returns false instead of throwing.
     */
    public static boolean isSystemException(String code) {
        return RESPONSE_CODE_SYSTEM_ERROR.equals(code)
                || RESPONSE_CODE_OPERATE_FAILED.equals(code)
                || RESPONSE_CODE_POST_NOT_EXIST.equals(code);
    }

    @Override
    public String getMessage() {
        String message = "";

        if (!TextUtils.isEmpty(getErrMsg())) {
            message = getErrMsg();
        } else {
            // Unknown codes leave the message as "", while a null code throws NullPointerException
            // from the string switch.
            switch (getErrCode()) {
                case RESPONSE_CODE_SYSTEM_ERROR:
                    message = "系统异常";
                    break;
                case RESPONSE_CODE_OPERATE_FAILED:
                    message = "操作失败";
                    break;
                case RESPONSE_CODE_POST_NOT_EXIST:
                    message = "Post不存在";
                    break;
            }
        }
        return message;
    }
}
