/*
 * Retrofit call-adapter factory that defers to RxJava's stock adapter and, for Observable results,
 * rewrites failures into the framework's network exceptions before subscribers see them. get asks
 * the stock factory for an adapter; when it gets one, the wrapper keeps its response type and adds
 * onErrorResumeNext to each adapted Observable. transform maps a socket timeout to
 * NetworkTimeOutException, any other IOException to NetworkErrorException and HTTP 5xx to
 * ServerBusyException. Every other error passes through unchanged.
 */
package com.framework.core.rest;

import com.framework.core.exception.NetworkErrorException;
import com.framework.core.exception.NetworkTimeOutException;
import com.framework.core.exception.ServerBusyException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.functions.Func1;

/**
 * RxJava 的 CallAdapter, 把网络错误转换成框架的异常. The server's error codes are already
 * AppException/SystemException (thrown by ItemTypeAdapterFactory) and pass through, as does an
 * HTTP 4xx HttpException.
 */
public class RxTransformErrorCallAdapterFactory extends CallAdapter.Factory {

    private final RxJavaCallAdapterFactory mOriginal = RxJavaCallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxTransformErrorCallAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        final CallAdapter<Object, Object> wrapped = (CallAdapter<Object, Object>) mOriginal.get(returnType, annotations, retrofit);
        // Returning null tells Retrofit that this factory cannot handle the return type, so
        // Retrofit tries the next registered factory.
        if (wrapped == null) {
            return null;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return wrapped.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object result = wrapped.adapt(call);
                // Results that are not an Observable are returned as they are, without error
                // translation.
                if (!(result instanceof Observable)) {
                    return result;
                }
                return ((Observable<Object>) result).onErrorResumeNext(new Func1<Throwable, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Throwable throwable) {
                        return Observable.error(transform(throwable));
                    }
                });
            }
        };
    }

    private static Throwable transform(Throwable throwable) {
        // The order matters: SocketTimeoutException is itself an IOException, so testing for
        // IOException first would report timeouts as generic network errors.
        if (throwable instanceof SocketTimeoutException) {
            return new NetworkTimeOutException();
        }
        if (throwable instanceof IOException) {
            return new NetworkErrorException();
        }
        // For example, HTTP 503 becomes ServerBusyException, while 404 stays an HttpException.
        if (throwable instanceof HttpException && ((HttpException) throwable).code() >= 500) {
            return new ServerBusyException();
        }
        return throwable;
    }
}
