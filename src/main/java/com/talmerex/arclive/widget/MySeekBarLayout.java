/*
 * A labelled slider: title, current value, min and max labels, a SeekBar and minus and plus
 * buttons. The SeekBar runs from 0 to max-min, and every shown or reported value is progress plus
 * mDelta, the min. The title, min, max and unit come from XML attributes before init builds the
 * views. setMinAndMax resets progress to 0, and every progress change, from drag, setValue or the
 * buttons, updates the value text and calls the listener.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmerex.arclive.R;

/**
 * <pre>
 *     desc   : 滑动条控件，包含 Seekbar
 * </pre>
 */
public class MySeekBarLayout extends LinearLayout {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_indicate)
    TextView mTvIndicate;
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.tv_min)
    TextView mTvMin;
    @BindView(R.id.tv_max)
    TextView mTvMax;
    @BindView(R.id.tv_reduce)
    TextView mTvReduce;
    @BindView(R.id.tv_add)
    TextView mTvAdd;

    private Context mContext;
    private String mTitle;
    private String mUnit;
    /**
     * Set to 0 by setMinAndMax, so this is the lowest progress, not the lowest value; mMax keeps
     * the upper value.
     */
    private int mMin = 0;
    private int mMax = 100;
    /** 差值 */
    private int mDelta = 0;

    /**
     * Optional; gets the value in user units, with min added.
     */
    private OnProgressListener mListener;

    public MySeekBarLayout(Context context) {
        this(context, null);
    }

    public MySeekBarLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeekBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // 获取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MySeekBarLayout);
        // Reads the XML attributes before init, since init shows them.
        mTitle = typedArray.getString(R.styleable.MySeekBarLayout_title);
        mMin = typedArray.getInt(R.styleable.MySeekBarLayout_min, 0);
        mMax = typedArray.getInt(R.styleable.MySeekBarLayout_max, 100);
        mUnit = typedArray.getString(R.styleable.MySeekBarLayout_unit);
        // An absent unit becomes empty, so labels never end in "null".
        if (mUnit == null) {
            mUnit = "";
        }
        // The TypedArray must be recycled after reading.
        typedArray.recycle();

        init();
    }

    public void setListener(OnProgressListener listener) {
        mListener = listener;
    }

    public interface OnProgressListener {
        void onProgressChanged(int indicate);
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_setting_seekbar, this, true);
        ButterKnife.bind(this, view);

        mTvTitle.setText(mTitle);

        mTvMin.setText(mMin+mUnit);
        mTvMax.setText(mMax+mUnit);
        // The min and max attributes set the bar's range until setMinAndMax is called again.
        setMinAndMax(mMin, mMax);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic changes are reported like drags.
                onIndicatePlace(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void onIndicatePlace(int progress) {
        // E.g. min 10 and progress 5 show and report 15.
        int val = progress + mDelta;
        mTvIndicate.setText(val + mUnit);
        if (mListener != null) {
            mListener.onProgressChanged(val);
        }
    }

    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    /**
     * E.g. min 10, max 50: the bar runs 0..40, the labels read 10 and 50, and the reset to
     * progress 0 shows 10.
     */
    public void setMinAndMax(int min, int max) {
        mMin = 0;
        mMax = max;
        mDelta = min;
        mTvMin.setText(min + mUnit);
        mTvMax.setText(max + mUnit);
        mSeekBar.setMax(mMax - mDelta);
        // SeekBar calls its change listener only when progress really changes, so a progress
        // already at 0 is reported here.
        if (mSeekBar.getProgress() == 0) {
            onIndicatePlace(0);
        }
        mSeekBar.setProgress(0);
    }

    public void setValue(int val) {
        // The value turns into progress; a value outside the range is ignored, e.g. with min 10
        // and max 50, setValue(60) gives 50 > 40 and nothing changes.
        val = val - mDelta;
        if (val < mMin || val > mSeekBar.getMax()) {
            return ;
        }
        mSeekBar.setProgress(val);
    }

    /**
     * Each press moves progress by one step, which fires the change listener and so reports the
     * new value.
     */
    @OnClick({R.id.tv_reduce, R.id.tv_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reduce:
                if (mSeekBar.getProgress() - 1 >= mMin) {
                    mSeekBar.setProgress(mSeekBar.getProgress() - 1);
                }
                break;
            case R.id.tv_add:
                if (mSeekBar.getProgress() + 1 <= mMax) {
                    mSeekBar.setProgress(mSeekBar.getProgress() + 1);
                }
                break;
            default:
                break;
        }
    }
}
