/*
 * Callbacks by which channel presenters report a channel-list fetch's success or failure.
 */
package com.talmerex.arclive.ui.view;

import com.framework.core.bean.RestError;
import com.framework.core.mvp.BaseView;

public interface GetChannelView extends BaseView {

  void onGetChannelSuccess();

  void onGetChannelError(RestError error);
}
