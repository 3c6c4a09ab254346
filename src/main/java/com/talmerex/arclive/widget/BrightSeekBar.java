/*
 * A vertical brightness slider between two icons. It maps the seek bar's zero-based progress to a
 * value range by adding a fixed offset. setMinAndMax stores min as mDelta and gives the bar the
 * range 0..max-min. Every progress change, whether from the user or from code, has mDelta added
 * back and goes to the listener. setValue subtracts the offset to turn a value back into progress.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmerex.arclive.R;

public class BrightSeekBar extends LinearLayout {

    @BindView(R.id.tv_light)
    ImageView mTvLight;
    @BindView(R.id.seek_bar)
    VerticalSeekBar mSeekBar;
    @BindView(R.id.tv_dark)
    ImageView mTvDark;

    private Context mContext;
    private int mMin = 0;
    private int mMax = 100;
    private int mDelta = 0;
    private OnProgressListener mListener;

    public BrightSeekBar(Context context) {
        this(context, null);
    }

    public BrightSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void setListener(OnProgressListener listener) {
        this.mListener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_bright_seekbar, this, true);
        ButterKnife.bind(this, view);

        // Default range 0..100 with an offset of 0, so progress equals value until setMinAndMax is
        // called.
        mSeekBar.setMax(100);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for progress set from code, so setValue and setMinAndMax notify the
                // listener whenever the progress actually changes.
                onIndicatePlace(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    private void onIndicatePlace(int progress) {
        // For example, with min 10 and max 60 the bar max is 50, and progress 20 is reported as
        // 30.
        final int value = progress + mDelta;
        if (mListener != null) {
            mListener.onProgressChanged(value);
        }
    }

    public void setMinAndMax(int min, int max) {
        // mMin stays 0 as the lowest progress that setValue accepts; the requested min is kept as
        // the offset mDelta.
        mMin = 0;
        mMax = max;
        mDelta = min;
        mSeekBar.setMax(mMax - mDelta);
        // Moves the bar to the new minimum value.
        mSeekBar.setProgress(0);
    }

    /**
     * 设置当前显示的Value
     */
    public void setValue(int value){
        // For a value whose offset is below 0 or above the bar's max, this does nothing.
        int setTo = value - mDelta;
        // With min 10 and max 60, setValue(5) gives -5 and setValue(70) gives 60, which is above
        // the bar max of 50; both calls are ignored.
        if (setTo >= mMin && setTo <= mSeekBar.getMax()){
            mSeekBar.setProgress(setTo);
        }
    }


    public interface OnProgressListener{

        void onProgressChanged(int value);
    }

}
