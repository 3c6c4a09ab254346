/*
 * Presenter base that holds a nullable view reference between attachView and detachView. It gives
 * subclasses the Retrofit client from the HttpUtils singleton, read once when the presenter is
 * constructed.
 */
package com.framework.core.mvp;

import com.framework.core.rest.HttpUtils;

import retrofit2.Retrofit;

public class BasePresenter<V extends BaseView> {

    // HttpUtils.init() must have run before a presenter is created.
    protected Retrofit mRetrofit = HttpUtils.getInstance().getRetrofitClient();
    private V mMvpView;

    public void attachView(V mvpView) {
        mMvpView = mvpView;
    }

    public void detachView() {
        mMvpView = null;
    }

    public V getMvpView() {
        return mMvpView;
    }

    /**
     * Check this before using getMvpView, which returns null once detachView has run or before
     * attachView.
     */
    public boolean isViewAttached() {
        return mMvpView != null;
    }
}
