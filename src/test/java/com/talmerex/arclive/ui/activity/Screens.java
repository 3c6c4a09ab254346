/*
 * Launches the push screen under Robolectric and gives the tests small steps to drive it. launch
 * registers two cameras, grants the permissions and marks the agreement read before it builds the
 * activity, then reports a surface size so the preview starts. deliverFrame needs launch to have
 * run first, since it reads the camera from the shared camera singleton. close must run after each
 * test because it releases that singleton's camera. click, await and visible idle or read the main
 * looper and the views, so any check made after them sees the work the screen posted.
 */
package com.talmerex.arclive.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.camerarecorder_v2.ArcCameraEx;
import com.talmerex.camerarecorder_v2.ArcStreaming;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Drives the program from its launcher, as PushActivityTest does. */
final class Screens {

    private Screens() {
    }

    /** The launcher with its preview running (agreement read, cameras and permissions granted). */
    static ActivityController<PushActivity> launch() {
        // Ids 0 and 1 are registered with facing 0 and 1, so one back and one front camera exist
        // before the activity asks for them.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingDataCenter.getInstance().setIsReadAgreement(true);
        ActivityController<PushActivity> controller = Robolectric.buildActivity(PushActivity.class).setup();
        SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.continuousCapture_surfaceView);
        // Reports a 720x1280 surface to the holder's callbacks, which is what lets the preview
        // run.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        return controller;
    }

    static void close(ActivityController<PushActivity> controller) {
        controller.pause().stop().destroy();
        // The camera belongs to a singleton that outlives the activity, so it is released here
        // too, or the next test would find it still held.
        ArcCameraEx.getInstance(RuntimeEnvironment.getApplication()).releaseCamera();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera hands one preview frame to the engine, as it does once the preview runs. */
    static void deliverFrame() throws Exception {
        Camera camera = ReflectionHelpers.getField(ArcCameraEx.getInstance(RuntimeEnvironment.getApplication()), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // width*height*3/2 bytes is one NV21 frame; for a 640x480 preview that is 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        Object render = ArcStreaming.getInstance().getArcRender();
        // Returns once the render has built its render tool from the frame.
        await(() -> ReflectionHelpers.getField(render, "mRenderTool") != null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and returns quietly on timeout, so a caller must check the condition
        // itself afterwards.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
