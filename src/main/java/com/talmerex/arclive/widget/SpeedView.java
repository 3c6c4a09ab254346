/*
 * A status strip that inflates layout_speed into itself, binds its text and root views through
 * ButterKnife, and shows upload speed and total traffic. The background color follows a RateType,
 * and setRateType and setSpeedAndTotalData can be called independently in any order once the
 * constructor has bound the views.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.RateType;

public class SpeedView extends LinearLayout {

    private Context mContext;
    @BindView(R.id.tv_speed)
    TextView mTvSpeed;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_speed, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * GREEN and YELLOW map to their own colors; any other value, including null, falls through to
     * red.
     */
    public void setRateType(RateType rateType) {
        if (rateType == RateType.GREEN) {
            mLlRoot.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        } else if (rateType == RateType.YELLOW) {
            mLlRoot.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
        } else {
            mLlRoot.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        }
    }

    /**
     * totalData is taken as KB and switches to whole MB by integer division only above 1024: 1024
     * shows "1024KB", and 3000 shows "2MB".
     */
    public void setSpeedAndTotalData(int speed, long totalData) {
        String totalDataStr = totalData + "KB";
        if (totalData > 1024) {
            totalDataStr = totalData / 1024 + "MB";
        }
        mTvSpeed.setText("上传：" + speed + "KB/S 流量：" + totalDataStr);
    }
}
