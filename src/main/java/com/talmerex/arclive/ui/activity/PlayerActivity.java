/*
 * Preview player for a recorded video, built on PlayerBaseActivity's playback methods and its
 * duration and completion callbacks. It opens the path from the launch intent, then polls playback
 * every 10 ms on the main thread to move the seek bar and current-time label, skipping updates
 * while the user drags the bar. The play button restarts, pauses or starts depending on state;
 * cancel and choose pause first, then either close the screen or pass the path and thumbnail on to
 * VideoTitleActivity. On completion the bar is reset and polling stops; a restart subscribes again
 * and reopens the file.
 */
package com.talmerex.arclive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talmerex.arclive.R;
import com.framework.core.mvp.BasePresenter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlayerActivity extends PlayerBaseActivity {

    @BindView(R.id.surface_view) SurfaceView mSurfaceView;
    @BindView(R.id.iv_play) ImageView mIvPlay;
    @BindView(R.id.tv_cancel) TextView mTvCancel;
    @BindView(R.id.tv_choice) TextView mTvChoice;
    @BindView(R.id.tv_total_time) TextView mTvTotalTime;
    @BindView(R.id.tv_current_time) TextView mTvCurrentTime;
    @BindView(R.id.seek_bar) SeekBar mSeekBar;

    private String mThumbnail; //视频封面
    private String mPath; //视频路径

    /**
     * True from touch start to release on the seek bar; the polling loop leaves the bar alone
     * while it is set, so the thumb is not pulled away from the finger.
     */
    private boolean mSeeking ;
    private Subscription mSubscription;

    public static final String PATH = "path";
    public static final String THUMBNAIL = "thumbnail";

    public static void launch(Activity activity, String path, String thumbnail) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(THUMBNAIL, thumbnail);
        // Started for a result, so the outcome reaches the caller's onActivityResult with request
        // code 1002.
        activity.startActivityForResult(intent, 1002);
    }

    @Override
    public void initActivity(View view) {
        super.initActivity(view);
        showContent();
        dismissSeparator();
        mPath = getIntent().getStringExtra(PATH);
        mThumbnail = getIntent().getStringExtra(THUMBNAIL);
        // initEvent runs before openUri, so polling is already active when playback begins.
        initEvent();
        openUri(mPath);
    }

    private void initEvent() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only on release, to the bar's value, which shares units with the duration
                // set as the bar's max in getDuration.
                PlayerActivity.super.seekTo(seekBar.getProgress());
                mSeeking = false;
            }
        });
        subscribe();
    }

    private void subscribe() {
        // Ticks every 10 ms; observeOn delivers each tick on the main thread because onNext
        // touches views. The subscription is kept so onCompletion and onDestroy can cancel it.
        mSubscription = Observable.interval(10, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "subscribe() onError e=" + e.getMessage());
            }

            @Override
            public void onNext(Long aLong) {
                // Ticks are ignored while dragging or paused, so a paused video keeps its last
                // shown position.
                if (!mSeeking && PlayerActivity.super.isPlaying()) {
                    int progress = PlayerActivity.super.getProgress();
                    mSeekBar.setProgress(PlayerActivity.this.getProgress());
                    String currentTime = generateTime(progress);
                    mTvCurrentTime.setText(currentTime);
                    Log.d(TAG, "onNext() progress=" + progress
                    + ", currentTime=" + currentTime);
                }
            }
        });
    }

    /**
     * Formats a millisecond position as hh:mm:ss and drops the part below one second. Example:
     * 3725500 gives 3725 s, so s = 5, m = 62 % 60 = 2, h = 1, giving "01:02:05". Hours are not
     * wrapped, so 100 hours or more print with more than two digits.
     */
    public static String generateTime(int progress) {
        int seconds = progress / 1000;
        int s = seconds % 60;
        int m = seconds / 60 % 60;
        int h = seconds / 60 / 60;

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Does nothing if subscribe has never run.
     */
    private void unsubscribe() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * This screen has no presenter, so the base class gets null.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Called with the total length; it becomes the seek bar's max, so bar progress and playback
     * positions use the same scale.
     */
    @Override
    protected void getDuration(int duration) {
        if (mSeekBar != null) {
            mSeekBar.setMax(duration);
        }
        String totalTime = generateTime(duration);
        mTvTotalTime.setText(totalTime);
        Log.d(TAG, "getDuration() duration=" + duration
        + ", totalTime=" + totalTime);
    }

    @Override
    protected void onCompletion() {
        // Resets the controls to the start and stops polling; the next play tap sees isCompleted
        // and goes to doRestart.
        mIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
        unsubscribe();
        int progress = 0;
        mSeekBar.setProgress(progress);
        String currentTime = generateTime(progress);
        mTvCurrentTime.setText(currentTime);
    }

    @Override
    public int inflateContentView() {
        return R.layout.activity_player;
    }

    @OnClick({R.id.iv_play, R.id.tv_cancel, R.id.tv_choice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                // Completion is checked before playing, so a finished video is reopened from the
                // start rather than resumed.
                boolean completed = isCompleted();
                boolean playing = isPlaying();
                if (completed) {
                    doRestart();
                } else if (playing) {
                    doPause();
                } else {
                    doStart();
                }
                break;
            case R.id.tv_cancel:
                doPause();
                finish();
                break;
            case R.id.tv_choice:
                doPause();
                // This screen stays open underneath; pausing keeps the video from playing behind
                // the next screen.
                VideoTitleActivity.launch(this, mPath, mThumbnail);
                break;
        }
    }

    private void doStart() {
        start();
        mIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
    }

    private void doPause() {
        pause();
        mIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_play));
    }

    private void doRestart() {
        // onCompletion cancelled polling, so it is subscribed again before the file is reopened.
        subscribe();
        openUri(mPath);
        mIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pause));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels polling so no tick touches the views after the activity is destroyed.
        unsubscribe();
    }

    @Override
    public void onBackPressed() {
        // Pauses playback before the default back handling closes the screen.
        doPause();
        super.onBackPressed();
    }
}
