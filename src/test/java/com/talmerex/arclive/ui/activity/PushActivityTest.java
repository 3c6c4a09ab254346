/*
 * Robolectric tests of PushActivity's own controls: the agreement dialog, camera preview with tap
 * focus, the push and record buttons up to the licence refusal, the mute switch against the level
 * meter, the function panel and the push info view. setUp registers a back camera and a front
 * camera and grants the permissions. Each test then calls start, which sets the agreement flag
 * before building the activity and lays out a 720x1280 preview surface; tearDown ends the activity
 * if one was started and releases the ArcCameraEx singleton. Settings are read from and written to
 * the SettingDataCenter singleton.
 */
package com.talmerex.arclive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.utils.ErrorUtil;
import com.talmerex.arclive.widget.SoundColumnView;
import com.talmerex.arclive.widget.VerticalSeekBar;
import com.talmerex.camerarecorder_v2.ArcCameraEx;
import com.talmerex.camerarecorder_v2.ArcStreaming;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job starts at the launcher, PushActivity, built from the manifest with MyApplication. */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    /**
     * Stays null if a test fails before start, which is why tearDown checks it.
     */
    private ActivityController<PushActivity> mController;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 faces back and camera 1 faces front, so switching cameras in the panel test has
        // a front camera to reach.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // The camera singleton outlives each activity, so it is released even when no activity was
        // started.
        ArcCameraEx.getInstance(RuntimeEnvironment.getApplication()).releaseCamera();
    }

    private PushActivity start(boolean agreed) {
        // The flag is set before the activity is built, because the activity decides on create
        // whether to show the agreement dialog.
        SettingDataCenter.getInstance().setIsReadAgreement(agreed);
        mController = Robolectric.buildActivity(PushActivity.class).setup();
        PushActivity activity = mController.get();
        // the window system lays out the preview surface
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.continuousCapture_surfaceView);
        // Only the surface is laid out here; no preview frame is delivered by this helper.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        // lets ButterKnife's debouncing listener take the next click
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Camera camera(PushActivity activity) {
        // mCamera is private, so it is read by reflection from the ArcCameraEx singleton.
        return ReflectionHelpers.getField(ArcCameraEx.getInstance(activity), "mCamera");
    }

    @Test
    public void firstStartShowsAgreementUntilAgreed() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry must resolve to PushActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PushActivity.class.getName(), launch.getComponent().getClassName());

        PushActivity activity = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.tv_agree));
        // Agreeing without the box checked only shows a toast and leaves the dialog open.
        assertEquals("请先选中已阅读后再确认", ShadowToast.getTextOfLatestToast());
        click(dialog.findViewById(R.id.tv_not_agree));
        // Declining sends the user to the home screen, yet the dialog stays showing.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.cb_confirm)).setChecked(true);
        click(dialog.findViewById(R.id.tv_agree));
        // Agreeing with the box checked closes the dialog and stores the agreement.
        assertFalse(dialog.isShowing());
        assertTrue(SettingDataCenter.getInstance().getIsReadAgreement());

        mController.pause().stop().destroy();
        // Clearing the shadow's dialog record means the null check below sees only dialogs from
        // the second start.
        ShadowDialog.reset();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void previewOpensAndTapFocusesInManualMode() {
        PushActivity activity = start(true);
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Parameters parameters = camera.getParameters();
        // The preview parameters are set to offer auto focus with one focus area, which the tap
        // needs to request a focus.
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        shadowOf(parameters).setMaxNumFocusAreas(1);
        camera.setParameters(parameters);
        View touchLayer = activity.findViewById(R.id.rl_fun);
        // A lone UP at (100, 200) on the touch layer is enough to trigger the focus request.
        touchLayer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void pushToTypedAddressEndsInLicenceRefusal() throws Exception {
        PushActivity activity = start(true);
        Screens.deliverFrame();
        View push = activity.findViewById(R.id.iv_push);
        SettingDataCenter.getInstance().setPushUrlUnLogin("");
        // An empty address is refused with the prompt to set one.
        click(push);
        assertTrue(ShadowToast.showedToast("请先设置推流地址"));
        SettingDataCenter.getInstance().setPushUrlUnLogin("http://127.0.0.1/live");
        // An http address is refused as invalid; showedToast searches every toast shown so far,
        // not just the latest.
        click(push);
        assertTrue(ShadowToast.showedToast("推流地址无效"));
        // Reset here so the latest toast below can only come from the rtmp push.
        ShadowToast.reset();
        SettingDataCenter.getInstance().setPushUrlUnLogin("rtmp://127.0.0.1/live/test");
        click(push);
        // A well-formed rtmp address passes the checks and ends at the licence error 40002.
        assertEquals(ErrorUtil.getErrorMsg(40002), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordChecksPermissionsThenMeetsLicenceRefusal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PushActivity activity = start(true);
        Screens.deliverFrame();
        View rec = activity.findViewById(R.id.rec_view);
        // With storage write denied, the first tap asks for that permission.
        click(rec);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting afterwards lets the next tap pass the check and reach the licence refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread.sleep(1100); // the record button takes one tap a second
        click(rec);
        assertEquals(ErrorUtil.getErrorMsg(40002), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteStopsAndUnmuteRestartsTheLevelMeter() throws Exception {
        // Every sample read is 3000, so the meter reads a non-zero level while recording runs.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (short) 3000);
                return size;
            }
        });
        PushActivity activity = start(true);
        SoundColumnView meter = (SoundColumnView) activity.findViewById(R.id.sound_column_view);
        assertTrue(awaitVolume(meter) > 0);

        View voice = activity.findViewById(R.id.iv_voice);
        click(voice);
        // Gives the audio side time to stop before the main looper is run and the meter is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Muting leaves the meter at volume 0.
        assertEquals(0, (int) ReflectionHelpers.getField(meter, "mVolume"));

        click(voice);
        // Unmuting restarts the readings, so the meter rises above 0 again.
        assertTrue(awaitVolume(meter) > 0);
    }

    private static int awaitVolume(SoundColumnView meter) throws Exception {
        // Up to 50 rounds of 20 ms, about one second, running the main looper each time so meter
        // updates land; returns 0 on timeout so the caller's assertion fails.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int volume = ReflectionHelpers.getField(meter, "mVolume");
            if (volume > 0) {
                return volume;
            }
            Thread.sleep(20);
        }
        return 0;
    }

    @Test
    public void functionPanelDrivesCameraGridFocusBrightnessAndSettings() throws Exception {
        PushActivity activity = start(true);
        Screens.deliverFrame();
        click(activity.findViewById(R.id.iv_more));
        View panel = activity.findViewById(R.id.function_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ArcCameraEx cameraEx = ArcCameraEx.getInstance(activity);

        // One switch moves to the front camera, facing 1; flash is then refused with a toast, and
        // a second switch returns to facing 0.
        click(panel.findViewById(R.id.tv_fun_camera));
        assertEquals(1, cameraEx.getCameraFacingType());
        click(panel.findViewById(R.id.tv_fun_flash));
        assertEquals("前置摄像头，无法打开闪光灯", ShadowToast.getTextOfLatestToast());
        click(panel.findViewById(R.id.tv_fun_camera));
        assertEquals(0, cameraEx.getCameraFacingType());

        // One tap on the focus entry turns auto focus on, shown as a toast and kept in the
        // settings.
        click(panel.findViewById(R.id.tv_fun_focus));
        assertEquals("自动对焦", ShadowToast.getTextOfLatestToast());
        assertTrue(SettingDataCenter.getInstance().getAutoFocus());
        click(panel.findViewById(R.id.tv_fun_grid));
        // After one tap on the grid entry the three-line overlay is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.triple_line_view).getVisibility());

        click(panel.findViewById(R.id.tv_fun_bright));
        VerticalSeekBar bar = (VerticalSeekBar) panel.findViewById(R.id.seek_bar);
        // Moving the brightness bar adds the brightness filter, tracked by
        // mIsBrightnessFilterAdded.
        bar.setProgress(80);
        assertTrue((boolean) ReflectionHelpers.getField(activity, "mIsBrightnessFilterAdded"));

        click(panel.findViewById(R.id.tv_fun_setting));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening settings also hides the function panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void pushInfoShowsCurrentSettings() {
        PushActivity activity = start(true);
        View pushInfo = activity.findViewById(R.id.push_info_view);
        click(pushInfo.findViewById(R.id.iv_icon));
        TextView info = pushInfo.findViewById(R.id.tv_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // Without changes the info line shows 1500 kbps, 1280×720 and 25 fps.
        assertEquals("直播端 1500kbps / 1280×720 / 25fps", info.getText().toString());
        // Tapping the view's root hides the info text again.
        click(pushInfo.findViewById(R.id.rl_root));
        assertEquals(View.GONE, info.getVisibility());
    }
}
