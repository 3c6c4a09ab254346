/*
 * Turns any Throwable into a RestError that carries a message, an error code and one of the
 * EXCEPTION_* type codes, and logs the message at error level. Network exceptions, app and system
 * exceptions, Retrofit HTTP failures and everything else each map to a type. Only app and system
 * exceptions supply an error code.
 */
package com.framework.core.utils;

import android.util.Log;

import com.framework.core.bean.RestError;
import com.framework.core.exception.AppException;
import com.framework.core.exception.NetworkErrorException;
import com.framework.core.exception.NetworkTimeOutException;
import com.framework.core.exception.ServerBusyException;
import com.framework.core.exception.SystemException;

import retrofit2.adapter.rxjava.HttpException;

public class ExceptionUtil
{
    private static final String TAG = "Exception";
    
    public static final int SUCCESS = 200;
    
    public static final int EXCEPTION_TICK_OUT = 500;
    
    public static final int EXCEPTION_BASE = 500;
    public static final int EXCEPTION_VALIDITY = 501;
    public static final int EXCEPTION_NETWORK = 502;
    public static final int EXCEPTION_DIRTY_DATA = 503;
    public static final int EXCEPTION_BUSINESS = 504;
    public static final int EXCEPTION_APP = 505;
    public static final int EXCEPTION_SYSTEM = 506;
    
    /**
     * A null throwable gives a RestError built only from a fixed message, with no code or type
     * set. Otherwise the instanceof checks run in order and the first match wins.
     */
    public static RestError generateRestError(Throwable throwable)
    {
        RestError restError = null;
        if (throwable == null)
        {
            restError = new RestError("未知错误!");
        }
        else
        {
            String msg = throwable.getMessage();
            // errCode stays empty for the network, HTTP and fallback branches, so callers get ""
            // rather than null there.
            String errCode = "";
            int errorType = 0;
            // This test runs first, so it takes precedence over the AppException and
            // SystemException branches for any class that matches both.
            boolean isNetworkError = throwable instanceof NetworkTimeOutException
                    || throwable instanceof NetworkErrorException || throwable instanceof ServerBusyException;
            if (isNetworkError)
            {
                errorType = EXCEPTION_NETWORK;
            }
            else if (throwable instanceof AppException)
            {
                AppException ap = (AppException) throwable;
                errCode = ap.getErrCode();
                errorType = EXCEPTION_APP;
            }
            else if (throwable instanceof SystemException)
            {
                SystemException se = (SystemException) throwable;
                errCode = se.getErrCode();
                errorType = EXCEPTION_SYSTEM;
            }
            else if (throwable instanceof HttpException)
            {
                HttpException he = (HttpException) throwable;
                // A 401 status replaces the exception message with a fixed re-login prompt. Any
                // other status keeps the throwable's own message, and both cases are typed
                // EXCEPTION_SYSTEM.
                if (he.code() == 401)
                {
                    msg = "登录失效，请重新登录";
                }
                errorType = EXCEPTION_SYSTEM;
            }
            else
            {
                // Unrecognised throwables lose their own message and are typed EXCEPTION_BUSINESS.
                msg = "未知错误";
                errorType = EXCEPTION_BUSINESS;
            }
            // getMessage may return null, so it is replaced with an empty string before it reaches
            // Log.e and the RestError.
            if (msg == null)
            {
                msg = "";
            }
            
            Log.e(TAG, msg);
            
            restError = new RestError(msg);
            restError.setErrCode(errCode);
            restError.setErrorType(errorType);
        }
        
        return restError;
    }
    
}
