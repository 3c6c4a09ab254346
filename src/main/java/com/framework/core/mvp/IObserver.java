/*
 * RxJava subscriber that ties a request's lifecycle to the presenter's view. When asked, it shows
 * a loading dialog on start and hides it on completion. Any error hides the dialog and is turned
 * into a RestError that goes to the subclass's onFailed. Every view call is skipped when the
 * presenter is null or reports its view detached.
 */
package com.framework.core.mvp;

import com.framework.core.bean.RestError;
import com.framework.core.utils.ExceptionUtil;

import rx.Subscriber;

/**
 * 自定义观察者类
 */
public abstract class IObserver<T> extends Subscriber<T> {

    private BasePresenter mBasePresenter;
    private boolean mIsShowLoadingDialog;

    public IObserver(BasePresenter basePresenter) {
        mBasePresenter = basePresenter;
    }

    public IObserver(BasePresenter basePresenter, boolean isShowLoadingDialog) {
        mBasePresenter = basePresenter;
        mIsShowLoadingDialog = isShowLoadingDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isViewAttached() && mIsShowLoadingDialog) {
            mBasePresenter.getMvpView().onShowLoadingDialog();
        }
    }

    @Override
    public void onCompleted() {
        if (isViewAttached() && mIsShowLoadingDialog) {
            mBasePresenter.getMvpView().onDismissLoadingDialog();
        }
    }

    /**
     * Unlike onCompleted, this dismisses the dialog whatever the loading flag is, and it ignores
     * the boolean that onFailed returns.
     */
    @Override
    public void onError(Throwable e) {
        if (isViewAttached()) {
            BaseView baseView = mBasePresenter.getMvpView();
            baseView.onDismissLoadingDialog();
            baseView.onSetRefreshComplete();
            RestError restError = ExceptionUtil.generateRestError(e);
            onFailed(restError);
        }
    }

    public abstract boolean onFailed(RestError restError);

    private boolean isViewAttached(){
        return mBasePresenter==null ? false : mBasePresenter.isViewAttached();
    }

}
