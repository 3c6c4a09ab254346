/*
 * Titled activity base that attaches itself as the view of the presenter returned by getPresenter,
 * and detaches it again in onDestroy. It keeps at most one loading dialog at a time: showing a new
 * dialog first dismisses the current one, so repeated onShowLoadingDialog calls never stack
 * dialogs.
 */
package com.framework.core.mvp;

import android.view.View;

import com.framework.core.TitleBaseActivity;
import com.framework.core.widget.LoadingDialog;

public abstract class TitlePresenterActivity<P extends BasePresenter> extends TitleBaseActivity implements BaseView {

    private LoadingDialog mLoadingDialog;

    public abstract P getPresenter();

    /**
     * getPresenter is called again here and in onDestroy, so it must return the same instance each
     * time, or attach and detach reach different presenters.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void initActivity(View containerLayout) {
        if (getPresenter() != null) {
            getPresenter().attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left showing on a destroyed
        // activity.
        dismissLoadingDialog();
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        super.onDestroy();
    }

    /**
     * 不可取消的加载框
     */
    public void showLockableLoadingDialog() {
        showLoadingDialog(false);
    }

    private void showLoadingDialog(boolean cancelable) {
        dismissLoadingDialog();
        mLoadingDialog = new LoadingDialog(this, cancelable);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so the next show always
        // starts with a new dialog.
        mLoadingDialog = null;
    }

    @Override
    public void onShowLoadingDialog() {
        // Dialogs requested through BaseView can be cancelled by the user, unlike
        // showLockableLoadingDialog.
        showLoadingDialog(true);
    }

    @Override
    public void onDismissLoadingDialog() {
        dismissLoadingDialog();
    }

    @Override
    public void onSetRefreshComplete() {
        // Stops the inherited pull-to-refresh spinner only if one is set.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }
}
