/*
 * Unchecked business error that keeps its integer code as a decimal string, so 404 becomes "404".
 */
package com.framework.core.exception;

/**
 * 业务异常
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final String mErrCode;


    public BizException(String Message, int errCode) {
        super(Message);
        mErrCode = errCode+"";
    }

    public String getErrCode() {
        return mErrCode;
    }

}
