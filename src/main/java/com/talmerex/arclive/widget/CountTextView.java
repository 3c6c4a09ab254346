/*
 * Shows elapsed whole seconds as clock text. start begins an Rx interval that ticks once a second
 * and formats each tick with DateUtil.secondToHHmmss. release stops the ticking and puts the text
 * back to 00:00:00.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.framework.core.utils.DateUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 推流计时
 */
public class CountTextView extends TextView {

    /**
     * Null whenever no count is running.
     */
    private Subscription mCountSubscription;

    public CountTextView(Context context) {
        this(context, null);
    }

    public CountTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Cancels any earlier count first, so calling start twice restarts from zero instead of
        // running two timers on one view.
        release();
        // The interval emits 0 at once, then 1, 2 and so on, each a second apart; observeOn moves
        // every tick to the main thread, where setText must run.
        mCountSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        setText(DateUtil.secondToHHmmss(aLong.intValue()));
                    }
                });
    }

    public void release() {
        if (mCountSubscription != null) {
            mCountSubscription.unsubscribe();
            mCountSubscription = null;
        }
        // Sets the zero text even when no count was running.
        setText("00:00:00");
    }
}
