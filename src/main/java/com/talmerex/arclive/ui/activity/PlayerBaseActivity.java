/*
 * Plays a video URI through ArcMediaPlayer onto a SurfaceView that the subclass supplies, and
 * sizes that view to fit the video on screen. initActivity keeps the screen on, registers the
 * surface callbacks and builds the player with its listeners. openUri prepares a source
 * asynchronously, and onPrepared then lays out the surface, reports the duration through
 * getDuration and starts playback. Each time the video size or the surface changes,
 * onVideoSizeChanged computes a centred rectangle and applies it to both the player and the view's
 * margins. A loading dialog is dismissed on a particular info code, on a data-source error and on
 * destroy.
 */
package com.talmerex.arclive.ui.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talmerex.MediaPlayer.ArcMediaPlayer;
import com.framework.core.mvp.BasePresenter;
import com.framework.core.mvp.TitlePresenterActivity;
import com.framework.core.widget.LoadingDialog;

import java.io.IOException;

/**
 * Subclasses supply the view through getSurfaceView and receive playback events through the
 * onCompletion and getDuration hooks.
 */
public abstract class PlayerBaseActivity<P extends BasePresenter> extends TitlePresenterActivity<P>
        implements SurfaceHolder.Callback, ArcMediaPlayer.OnVideoSizeChangedListener {

    public static final String TAG = PlayerBaseActivity.class.getSimpleName();

    /**
     * SetSurfaceRect casts this view's layout params to MarginLayoutParams, so the view must sit
     * in a parent whose params support margins, or a ClassCastException follows.
     */
    SurfaceView m_surfaceView;
    /**
     * Becomes true only when a size with non-zero width and height is reported, and stays true;
     * onPrepared reads it to decide whether it must compute the layout itself.
     */
    private boolean m_bVideoSizeChanged;

    /**
     * Selects the layout rule in onVideoSizeChanged: 0 fits the whole frame inside the screen, 1
     * fills the screen along the frame's shorter relative side, and any other value stretches to
     * the full screen.
     */
    private int mDisplayType = 0;

    private int m_frameWidth;
    private int m_frameHeight;
    private int m_surfaceType = 3;
    private int m_pixelFormat = 17;

    /**
     * True after playback completes, and false again once a new prepare starts playback.
     */
    private boolean mIsCompleted;
    private int mDuration;

    private Dialog mLoadingVideoDialog;

    private ArcMediaPlayer mMediaPlayer;

    /**
     * Last rectangle computed for a known frame size; the full-screen fallback in
     * onVideoSizeChanged leaves these values unchanged.
     */
    protected int mXOffset;
    protected int mYOffset;
    protected int mEstimateH;
    protected int mEstimateW;

    @Override
    public void initActivity(View rootView) {
        super.initActivity(rootView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_surfaceView = getSurfaceView();
        m_surfaceView.getHolder().addCallback(this);
        initArcMediaPlayer();
    }

    private void initArcMediaPlayer() {
        mMediaPlayer = new ArcMediaPlayer();
        // The config file path lies in the app's private files directory.
        mMediaPlayer.setConfigFile(this,getFilesDir().getAbsolutePath() + "/MV3Plugin.ini");

        mMediaPlayer.setConfig(83886306, 1500);

        mMediaPlayer.setConfig(83886316, 500);
        mMediaPlayer.setConfig(83886307, 1000);

        mMediaPlayer.validate(this,"YOUR_APP_ID","YOUR_APP_KEY", "YOUR_APP_SECRET");

        mMediaPlayer.reset();

        mMediaPlayer.setOnCompletionListener(new ArcMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ArcMediaPlayer mp) {
                Log.d(TAG, "onCompletion()");
                // The subclass hook runs before the player is stopped and the flag is set, so
                // isCompleted() still returns false inside onCompletion().
                PlayerBaseActivity.this.onCompletion();
                mMediaPlayer.stop();
                mIsCompleted = true;
            }
        });

        mMediaPlayer.setOnPreparedListener(new ArcMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ArcMediaPlayer mp) {
                // If a non-zero size already arrived through the size listener, the layout is
                // done; otherwise it is computed here from the player's reported size before
                // playback starts.
                if (!m_bVideoSizeChanged) {
                    onVideoSizeChanged(mMediaPlayer,
                            mMediaPlayer.getVideoWidth(),
                            mMediaPlayer.getVideoHeight());
                }

                mDuration = mp.getDuration();
                Log.d(TAG, "mMediaPlayer onPrepared() mDuration=" + +mDuration);
                // The subclass receives the duration before start() is called.
                getDuration(mDuration);

                mMediaPlayer.start();
                mIsCompleted = false;
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnInfoListener(new ArcMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(ArcMediaPlayer ap, int what, int extra) {
                Log.d(TAG, "ArcMediaPlayer onInfo what=" + what + ", extra=" + extra);
                // Info code 900 closes the loading dialog; every other code is only logged.
                switch (what) {
                    case 900:
                        dismissLoadingVideoDialog();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mMediaPlayer.setOnErrorListener(new ArcMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(ArcMediaPlayer ap, int what, int extra) {
                Log.e(TAG, "ArcMediaPlayer onError what=" + what + ", extra=" + extra);
                return false;
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new ArcMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ArcMediaPlayer mp) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Closing the dialog here keeps it from outliving the activity window.
        dismissLoadingVideoDialog();
        if (mMediaPlayer != null) {
            Log.d(TAG, "onDestroy mMediaPlayer release");
            // Setting the field to null afterwards turns every later player call in this class
            // into a no-op through its null check.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    protected void openUri(String uri) {
        if (mMediaPlayer != null) {
            try {
                // Reset first so a player in any state can take a new source. If setDataSource
                // throws, the exception is logged, the loading dialog is closed and the player
                // stays reset.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(uri);
                // Returns at once; playback begins only in the onPrepared listener.
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                dismissLoadingVideoDialog();
            }

        }
    }

    protected void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    protected void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    protected boolean isPlaying() {
        // Reports false once the player has been released.
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    protected boolean isCompleted() {
        return mIsCompleted;
    }

    protected void seekTo(int progress) {
        if (mMediaPlayer != null) {
            Log.d(TAG, "seekTo()=" + progress);
            mMediaPlayer.seekTo(progress);
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    protected int getProgress() {
        int progress = 0;
        if (mMediaPlayer != null) {
            progress = mMediaPlayer.getCurrentPosition();
            Log.d(TAG, "getProgress()=" + progress);
        }
        return progress;
    }

    /**
     * Called once, from initActivity, and must return a view that is already in the layout.
     */
    protected abstract SurfaceView getSurfaceView();

    protected abstract void onCompletion();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // set the surface for the video to be played on
        if (mMediaPlayer != null)
        {
            // After attaching the holder, the layout is recomputed; a reported height of 0 always
            // ends in the full-screen rectangle.
            mMediaPlayer.setDisplay(holder);
            onVideoSizeChanged(mMediaPlayer,
                    mMediaPlayer.getVideoWidth(),
                    mMediaPlayer.getVideoHeight());
        }
        else
        {
            // Without a player, the surface is simply sized to the whole screen.
            Log.e("surface Created", "Set surface begin ");
            int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            int nScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            output("surfaceCreated:w" + nScreenWidth + "h=" + nScreenHeight);

            SetSurfaceRect(m_pixelFormat,0, 0, nScreenWidth, nScreenHeight);//Making sure that the surface will enable immediately
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        output("surfaceDestroyed");
        // Detaches the display so the player no longer holds the destroyed surface.
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(null);
    }

    @Override
    public void onVideoSizeChanged(ArcMediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called: " + width + "x" + height);

        // Callbacks that arrive after onDestroy return here.
        if (mMediaPlayer == null)
            return;
        m_frameWidth = width;
        m_frameHeight = height;

        // A zero width or height leaves the flag unchanged, so onPrepared will still compute the
        // layout.
        if (width != 0 && height != 0)
            m_bVideoSizeChanged = true;

        Log.v(TAG, "onVideoSizeChanged m_bVideoSizeChanged: " + m_bVideoSizeChanged);

        int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int nScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        float aspect_ratio = mMediaPlayer.getAspectRatio();
        Log.v(TAG, "aspect_ratio=" + aspect_ratio);
        Log.v(TAG, "before adjuct aspect, w=" + m_frameWidth + ",h=" + m_frameHeight);
        if (aspect_ratio != 0.0) {
            // scales the height by the aspect ratio through the raw float bits
            m_frameWidth = Float.floatToIntBits(aspect_ratio
                    * Float.intBitsToFloat(m_frameHeight));
            Log.v(TAG, "after adjuct aspect, w=" + m_frameWidth + ",h=" + m_frameHeight);
        }

        if (m_frameWidth != 0 && m_frameHeight != 0) {
            int estimateW = 0;
            int estimateH = 0;
            int Xoffset;
            int Yoffset;
            switch (mDisplayType) {
                case 0:
                    // Compares the aspect ratios by cross-multiplying instead of dividing: frame
                    // 480x640 on a 1920x1080 screen gives 640*1920=1228800 > 480*1080=518400, so
                    // the height is fixed at 1080 and the width becomes 480*1080/640=810, rounded
                    // down to 808.
                    if (m_frameHeight * nScreenWidth > m_frameWidth * nScreenHeight) {
                        estimateW = m_frameWidth * nScreenHeight / m_frameHeight;
                        estimateH = nScreenHeight;

                        if ((estimateW % 4) != 0) {
                            estimateW -= estimateW % 4;
                        }
                    } else {
                        // Frame 640x480 on a 1080x1920 screen: 480*1080=518400 is not greater than
                        // 640*1920=1228800, so the width is 1080 and the height is
                        // 480*1080/640=810, rounded down to 808.
                        estimateW = nScreenWidth;
                        estimateH = m_frameHeight * nScreenWidth / m_frameWidth;

                        if (estimateH % 4 != 0) {
                            estimateH -= estimateH % 4;
                        }
                    }
                    break;
                case 1:
                    if (m_frameHeight * nScreenWidth > m_frameWidth * nScreenHeight) {
                        estimateW = nScreenWidth;
                        estimateH = m_frameHeight * nScreenWidth / m_frameWidth;

                        if (estimateH % 4 != 0) {
                            estimateH -= estimateH % 4;
                        }
                    } else {
                        estimateW = m_frameWidth * nScreenHeight / m_frameHeight;
                        estimateH = nScreenHeight;
                        if ((estimateW % 4) != 0) {
                            estimateW -= estimateW % 4;
                        }
                    }
                    break;
                default:
                    estimateW = nScreenWidth;
                    estimateH = nScreenHeight;
                    break;
            }

            // Centres the rectangle: a 1920-wide screen with an 808-wide frame gives
            // (1920-808)/2=556, already a multiple of 4.
            Xoffset = (nScreenWidth - estimateW) / 2;
            Yoffset = (nScreenHeight - estimateH) / 2;

            // In mode 1 an offset can be negative; Java's % then yields a negative remainder, so
            // -3 becomes 0, rounding toward zero.
            if (Xoffset % 4 != 0)
                Xoffset -= Xoffset % 4;

            if (Yoffset % 4 != 0)
                Yoffset -= Yoffset % 4;

            Log.d(TAG, Xoffset + ", " + Yoffset + ", " + estimateW + "x" + estimateH);
            if (m_surfaceType == 0) {
                // The player's display rectangle and the view's position and size are given the
                // same values.
                mMediaPlayer.setDisplayRect(Xoffset, Yoffset, estimateW, estimateH);
                SetSurfaceRect(m_pixelFormat, Xoffset, Yoffset, estimateW, estimateH);
            } else {
                mMediaPlayer.setDisplayRect(Xoffset, Yoffset, estimateW, estimateH);
                SetSurfaceRect(m_pixelFormat, Xoffset, Yoffset, estimateW, estimateH);
            }

            mXOffset = Xoffset;
            mYOffset = Yoffset;
            mEstimateH = estimateH;
            mEstimateW = estimateW;
        } else { // if not the resolution, keep full screen display
            if (m_surfaceType == 0) {
                mMediaPlayer.setDisplayRect(0, 0, nScreenWidth, nScreenHeight);
                SetSurfaceRect(m_pixelFormat, 0, 0, nScreenWidth, nScreenHeight);
            } else {
                mMediaPlayer.setDisplayRect(0, 0, nScreenWidth, nScreenHeight);
                SetSurfaceRect(m_pixelFormat, 0, 0, nScreenWidth, nScreenHeight);
            }
        }
    }


    /**
     * Places the view through its left and top margins and sets its width and height.
     */
    public void SetSurfaceRect(int PixelFormat, final int x, final int y, final int w, final int h) {
        Log.d(TAG, "SetSurfaceRect() x=" + x + " , y=" + y + " , w=" + w + " , h=" + h);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) m_surfaceView.getLayoutParams();

        // Only when both sides are at most 1 is the view collapsed to 0x0 and pushed to the
        // screen's far corner; a 1x500 rectangle takes the normal branch.
        if (w <= 1 && h <= 1) {
            lp.width = 0;
            lp.height = 0;
            lp.leftMargin = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            lp.topMargin = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            m_surfaceView.setLayoutParams(lp);
            output("[0]w=" + lp.width + "h=" + lp.height);
        } else {
            output("[1]x=" + x + "y=" + y + "w=" + w + "h=" + h);
            lp.width = w;
            lp.height = h;
            lp.leftMargin = x;
            lp.topMargin = y;
            m_surfaceView.setLayoutParams(lp);

            output("[2]x=" + lp.leftMargin + "y=" + lp.topMargin
                    + "w=" + lp.width + "h=" + lp.height);
        }
    }

    protected void output(String strLog) {
        Log.d(TAG, strLog);
    }

    protected void showLoadingVideoDialog() {
        // The public overload always asks for a dialog that cannot be cancelled.
        showLoadingVideoDialog(false);
        Log.d(TAG, "showLoadingVideoDialog()");
    }

    protected void dismissLoadingVideoDialog() {
        // Only logs when the dialog was never created or is already hidden.
        if (mLoadingVideoDialog != null && mLoadingVideoDialog.isShowing()) {
            mLoadingVideoDialog.dismiss();
        }
        Log.d(TAG, "dismissLoadingVideoDialog()");
    }

    private void showLoadingVideoDialog(boolean isCancelable) {
        // The dialog is created once and reused, so isCancelable only matters on the first call.
        if (mLoadingVideoDialog == null) {
            mLoadingVideoDialog = new LoadingDialog(this, isCancelable);
        }
        if (mLoadingVideoDialog != null && !mLoadingVideoDialog.isShowing()) {
            mLoadingVideoDialog.show();
        }

    }

    /**
     * Receives the duration from onPrepared, before playback starts.
     */
    protected abstract void getDuration(int duration);
}
