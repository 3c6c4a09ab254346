/*
 * A recording indicator: setRecordState(true) shows a counter, starts a once-a-second timer and
 * switches the icon to its active image. setRecordState(false) and initRecordState stop the timer,
 * hide the counter, reset it to 00:00:00 and restore the idle icon. mTime holds the seconds since
 * the last start and can be read with getTime. Only one timer subscription is kept, and starting
 * again restarts the count from 0.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmerex.arclive.R;
import com.framework.core.utils.DateUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * <pre>
 *     desc   : 录制时间
 * </pre>
 */
public class RecView extends LinearLayout {

    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.iv_rec)
    ImageView mIvRec;
    @BindView(R.id.tv_count)
    TextView mTvCount;

    private Context mContext;

    /**
     * At most one live timer; startCount cancels the old one before subscribing, and releaseCount
     * cancels it on stop.
     */
    private Subscription mCountSubscription;

    /**
     * Seconds since the last start; 0 after a reset.
     */
    private int mTime;

    public RecView(Context context) {
        this(context, null);
    }

    public RecView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_rec, this, true);
        ButterKnife.bind(this, view);
    }

    public int getTime() {
        return mTime;
    }

    public void setRecordState(boolean isRecord) {
        if (isRecord) {
            mTvCount.setVisibility(VISIBLE);
            // A fresh interval starts, so recording again counts from 0 rather than resuming.
            startCount();
            mIvRec.setImageDrawable(getResources().getDrawable(R.mipmap.ic_rec_process));
        } else {
            initRecordState();
        }
    }

    public void initRecordState() {
        mTvCount.setVisibility(GONE);
        releaseCount();
        mIvRec.setImageDrawable(getResources().getDrawable(R.mipmap.ic_rec_normal));
    }

    private void startCount() {
        // Without this, two timers would both write to the counter.
        if (mCountSubscription != null) {
            mCountSubscription.unsubscribe();
            mCountSubscription = null;
        }
        // Results are delivered on the main thread, so onNext may touch the TextView.
        mCountSubscription = count().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer aLong) {
                        // Gets 0 at once, then 1, 2, 3 and so on each second.
                        mTime = aLong;
                        String time = DateUtil.secondToHHmmss(aLong);
                        mTvCount.setText(time);
                    }
                });
    }

    private Observable<Integer> count() {
        // interval(0, 1, SECONDS) emits 0 at once and then one more each second.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        // Narrows the tick count to int.
                        return aLong.intValue();
                    }
                });
    }

    private void releaseCount() {
        if (mCountSubscription != null) {
            mCountSubscription.unsubscribe();
            mCountSubscription = null;
        }
        // The text and mTime reset together, so getTime reads 0 once the counter is stopped.
        mTvCount.setText("00:00:00");
        mTime = 0;
    }

}
