/*
 * Collects a title for a recorded video and, once it passes the checks, hands path, title and
 * thumbnail to SettingActivity through launchClearTop. The title must be non-empty and a network
 * must be available. When NetUtil.isMobileActive reports true, the user must first accept a
 * confirm dialog. Cancelling that dialog does nothing.
 */
package com.talmerex.arclive.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.talmerex.arclive.R;
import com.talmerex.arclive.utils.NetUtil;
import com.framework.core.TitleBaseActivity;
import com.framework.core.utils.ToastUtil;

public class VideoTitleActivity extends TitleBaseActivity {

  public static final String PATH = "PATH";
  public static final String THUMBNAIL = "THUMBNAIL";
  public static final String TITLE = "TITLE";

  /**
   * Started for a result under request code 1003.
   */
  public static void launch(Activity activity, String path, String thumbnail) {
    Intent intent = new Intent(activity, VideoTitleActivity.class);
    intent.putExtra(PATH, path);
    intent.putExtra(THUMBNAIL, thumbnail);
    activity.startActivityForResult(intent, 1003);
  }

  @BindView(R.id.et_title)
  EditText mEtTitle;

  private String mTitle;
  private String mPath;
  private String mThumbnail;

  @Override
  public void initActivity(View convertView) {
    showContent();
    setHeaderTitle("基本信息填写");
    showRightTextView("提交");
    // Read once here; path and thumbnail are passed on unchanged on submit.
    mPath = getIntent().getStringExtra(PATH);
    mThumbnail = getIntent().getStringExtra(THUMBNAIL);
  }

  @Override
  public void onRightTextViewClick() {
    super.onRightTextViewClick();
    // check also stores the current text in mTitle, which the dialog callback reads later, so it
    // must run before either launch.
    if (check()) {
      if (NetUtil.isMobileActive(this)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否使用数据网络进行上传？")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                SettingActivity.launchClearTop(VideoTitleActivity.this, mPath, mTitle, mThumbnail);
              }
            })
            .setNegativeButton("取消", null);
        builder.create().show();
      } else {
        SettingActivity.launchClearTop(this, mPath, mTitle, mThumbnail);
      }
    }
  }

  /**
   * Returns true only when the title is non-empty and NetUtil reports a network. Otherwise it
   * shows a toast for the first rule that fails and returns false. A title of only spaces passes,
   * since TextUtils.isEmpty checks length alone.
   */
  private boolean check() {
    boolean result = false;
    mTitle = mEtTitle.getText().toString();
    if (TextUtils.isEmpty(mTitle)) {
      ToastUtil.showToast("请输入标题");
    } else if (!NetUtil.isNetworkAvailable(this)) {
      ToastUtil.showToast("网络不可用，请检查网络");
    } else {
      result = true;
    }
    return result;
  }

  @Override
  public int inflateContentView() {
    return R.layout.activity_video_title;
  }
}
