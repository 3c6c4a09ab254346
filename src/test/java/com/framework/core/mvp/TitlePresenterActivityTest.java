/*
 * Runs a minimal TitlePresenterActivity subclass under Robolectric and checks four things: setup
 * makes the activity its presenter's view, and the content view is a FrameLayout; the lockable
 * loading dialog shows the default loading string in tv_message; it hides again on dismiss; and
 * destroying the activity detaches the view.
 */
package com.framework.core.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.framework.core.R;
import com.framework.core.rest.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TitlePresenterActivityTest {

  public static class TestActivity extends TitlePresenterActivity<BasePresenter<BaseView>> {
    /**
     * Created with the activity and returned by getPresenter, so the test can compare the
     * presenter's view with the activity itself.
     */
    final BasePresenter<BaseView> mPresenter = new BasePresenter<>();

    @Override
    public BasePresenter<BaseView> getPresenter() {
      return mPresenter;
    }

    @Override
    public int inflateContentView() {
      return R.layout.loading_view;
    }

    @Override
    public void initActivity(View containerLayout) {
      super.initActivity(containerLayout);
      showContent();
    }
  }

  @Test
  public void presenterFollowsActivityAndLockableDialogShowsLoadingMessage() {
    // HttpUtils is initialised before the activity, and with it this presenter field, is created.
    HttpUtils.getInstance().init();
    // setup takes the activity through create, start and resume before any assertion runs.
    ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
    TestActivity activity = controller.get();
    assertSame(activity, activity.mPresenter.getMvpView());
    assertTrue(activity.getContentView() instanceof FrameLayout);

    activity.showLockableLoadingDialog();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.default_loading_message),
        ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
    activity.dismissLoadingDialog();
    assertFalse(dialog.isShowing());

    // After destroy, the presenter must report no attached view.
    controller.destroy();
    assertFalse(activity.mPresenter.isViewAttached());
  }
}
