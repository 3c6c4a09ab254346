/*
 * Shows an icon that toggles a text line with the current bitrate, resolution and frame rate, read
 * from SettingDataCenter each time the text is shown. The root container is clickable only while
 * that text is visible, so a tap on it dismisses the text. Clicks reach onClick through the
 * ButterKnife binding.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.SettingDataCenter;

/**
 * 推流信息
 */
public class PushInfoView extends LinearLayout {

    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;
    @BindView(R.id.tv_info)
    TextView mTvInfo;
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;

    private Context mContext;

    public PushInfoView(Context context) {
        this(context, null);
    }

    public PushInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_push_info, this, true);
        ButterKnife.bind(this, view);

        // 默认点击效果取消
        mRlRoot.setClickable(false);
    }

    @OnClick({R.id.rl_root, R.id.iv_icon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                // A tap on the root hides the text and turns its own clicks off again.
                mRlRoot.setClickable(false);
                mTvInfo.setVisibility(GONE);
                break;
            case R.id.iv_icon:
                // The icon toggles the text and keeps the root's clickability in step with it.
                if (mTvInfo.getVisibility() == VISIBLE) {
                    mTvInfo.setVisibility(GONE);
                    mRlRoot.setClickable(false);
                } else {
                    mTvInfo.setVisibility(VISIBLE);
                    // Refreshed on each show, so it reflects the settings at that moment.
                    mTvInfo.setText(getPushInfo());
                    mRlRoot.setClickable(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * E.g. bitrate 2000, resolution "1280x720", fps 30 gives "直播端 2000kbps / 1280x720 / 30fps".
     */
    private String getPushInfo() {
        int codeRate = SettingDataCenter.getInstance().getCodeRate();
        String resolution = SettingDataCenter.getInstance().getResolution();
        int fps = SettingDataCenter.getInstance().getFps();
        return "直播端 " + codeRate +"kbps / "+resolution+ " / " + fps+"fps";
    }
}
