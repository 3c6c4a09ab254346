/*
 * Unchecked error whose message is always the fixed network-connection-failure text.
 */
package com.framework.core.exception;

/**
 * 网络异常错误
 */

public class NetworkErrorException extends RuntimeException {

    public static final String MSG_NETWORK_ERROR = "网络连接异常";

    @Override
    public String getMessage() {
        return MSG_NETWORK_ERROR;
    }

}
