/*
 * Callbacks that a presenter's view supplies for the loading dialog and the refresh state.
 */
package com.framework.core.mvp;

public interface BaseView {

    void onShowLoadingDialog();

    void onDismissLoadingDialog();

    void onSetRefreshComplete();

}
