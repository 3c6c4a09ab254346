/*
 * Push screen view that adds callbacks for fetching one channel's status by id.
 */
package com.talmerex.arclive.ui.view;

import com.talmerex.arclive.rest.model.ChannelBean;
import com.framework.core.bean.RestError;

public interface PushView extends GetChannelView {

  void onGetChannelStatusSuccess(ChannelBean channelBean);

  void onGetChannelStatusError(RestError error);
}
