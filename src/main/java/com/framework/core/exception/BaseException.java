/*
 * Unchecked exception that carries a server error code and message; the message is also passed to
 * RuntimeException, so getMessage returns the same text as getErrMsg.
 */
package com.framework.core.exception;

/**
 * 服务端返回的错误码异常
 */
public class BaseException extends RuntimeException {

    private final String mErrCode;
    private final String mErrMsg;

    public BaseException(String errCode, String errMsg) {
        super(errMsg);
        mErrCode = errCode;
        mErrMsg = errMsg;
    }

    public String getErrCode() {
        return mErrCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }
}
