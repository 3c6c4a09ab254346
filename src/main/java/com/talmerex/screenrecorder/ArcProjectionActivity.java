/*
 * Obtains a screen-capture MediaProjection for a calling activity and reports it through a static
 * callback. startProjectionActivity stores the callback and either reports an existing projection
 * at once or launches this activity. On resume the activity asks the system for capture
 * permission, turns an approved result into a projection, then reports success or failure and
 * finishes. The projection and callback are static and shared between the caller's call and this
 * activity instance, and onDestroy clears both.
 */
package com.talmerex.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class ArcProjectionActivity extends Activity {

    private MediaProjectionManager mProjectionManager;
    /**
     * Static so the static launcher can reuse it; null means no projection exists yet, which makes
     * the callback report failure.
     */
    private static MediaProjection mMediaProjection;
    private static MediaProjectionCreatedCallBack mCallBack;

    public static final int PROJECTION_CREATE_FAILED = -1;
    public static final int PROJECTION_CREATE_SUCCESS = 0;
    public static final int PROJECTION_ACTIVITY_REQUEST_CODE = 1024;
    private static final int PROJECTION_REQUEST_CODE = 0xFFFF;
    private static final int MSG_CREATE_PROJECTIONMGR = 1;
    private static final int MSG_CREATE_MEDIAPROJECTION = 2;

    public static void startProjectionActivity(Activity activity, MediaProjectionCreatedCallBack callBack) {
        mCallBack = callBack;
        if (null == mMediaProjection) {
            Intent intent = new Intent(activity, ArcProjectionActivity.class);
            ActivityCompat.startActivityForResult(activity, intent, PROJECTION_ACTIVITY_REQUEST_CODE, null);
        } else {
            mediaprojectionCallback();
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_PROJECTIONMGR:
                    startProjection();
                    break;
                case MSG_CREATE_MEDIAPROJECTION:
                    mediaprojectionCallback();
                    finish();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted after a short delay rather than run directly; onResume fires again when the
        // system permission dialog closes, so startProjection rechecks state before asking.
        mHandler.sendEmptyMessageDelayed(MSG_CREATE_PROJECTIONMGR, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static projection means a later startProjectionActivity call launches this
        // activity again instead of reusing it.
        mMediaProjection = null;
        mProjectionManager = null;
        mCallBack = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PROJECTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (mProjectionManager != null) {
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                }
            }
        }
        // Posted on every result, whether approved, denied or with another request code, so the
        // caller is always answered and the activity always finishes.
        mHandler.sendEmptyMessageDelayed(MSG_CREATE_MEDIAPROJECTION, 100);

    }

    private void startProjection() {
        // Not asked again once a result has finished the activity.
        if (null == mMediaProjection && !isFinishing()) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), PROJECTION_REQUEST_CODE);
        }
    }

    private static void mediaprojectionCallback() {
        if (mCallBack != null) {
            if (mMediaProjection != null) {
                mCallBack.onMediaProjectionCreated(mMediaProjection, PROJECTION_CREATE_SUCCESS);
            } else {
                // Reports FAILED with a null projection, so callers must check the status before
                // using it.
                mCallBack.onMediaProjectionCreated(mMediaProjection, PROJECTION_CREATE_FAILED);
            }
        } else {
            Log.e("ArcProjection", "please set mediaprojectionCallback");
        }
    }

    public interface MediaProjectionCreatedCallBack {
        public void onMediaProjectionCreated(MediaProjection mp, int status);
    }
}
