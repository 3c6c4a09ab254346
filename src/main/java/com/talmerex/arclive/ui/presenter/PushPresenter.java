/*
 * Adds a lookup of one channel by id to the shared channel presenter, reporting to a PushView.
 */
package com.talmerex.arclive.ui.presenter;

import com.talmerex.arclive.rest.model.ChannelBean;
import com.talmerex.arclive.ui.view.PushView;
import com.framework.core.bean.RestError;
import com.framework.core.mvp.IObserver;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PushPresenter extends GetChannelPresenter<PushView> {

  /**
   * Fetches on the io scheduler and answers on the main thread through the status callbacks;
   * unlike the list fetch it leaves the cached channels and the push URL setting untouched.
   */
  public void getChannelById(String id) {
    Observable<ChannelBean> getChannel = mAppService.getChannelById("liveGetChannelById", id);
    getChannel.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new IObserver<ChannelBean>(this, false) {
      @Override
      public boolean onFailed(RestError error) {
        PushPresenter.this.getMvpView().onGetChannelStatusError(error);
        return false;
      }

      @Override
      public void onNext(ChannelBean channelBean) {
        PushPresenter.this.getMvpView().onGetChannelStatusSuccess(channelBean);
      }
    });
  }
}
