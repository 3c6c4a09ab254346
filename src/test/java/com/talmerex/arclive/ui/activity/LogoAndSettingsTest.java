/*
 * Robolectric tests that start PushActivity with a faked back camera and preview surface, then
 * drive the logo editor and the settings screens through clicks and touches. They check three
 * things: the JSON logo entries kept in SettingDataCenter, the watermark rectangle on the stream's
 * ArcRender, and what the push screen shows afterwards. The SettingDataCenter, ArcCameraEx and
 * ArcStreaming singletons carry state from one step to the next inside a test. startPush must run
 * in every test before tearDown, and surfaceChanged must run again after each configuration change
 * so the engine has drawn a frame before mWaterMarkRect is read.
 */
package com.talmerex.arclive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.service.UploadService;
import com.talmerex.arclive.utils.ErrorUtil;
import com.talmerex.camerarecorder_v2.ArcCameraEx;
import com.talmerex.camerarecorder_v2.ArcRender;
import com.talmerex.camerarecorder_v2.ArcStreaming;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

/** The logo editor and the settings, each from the launcher, PushActivity. */
@RunWith(RobolectricTestRunner.class)
public class LogoAndSettingsTest {

    /**
     * Set only by startPush; tearDown uses it without a null check, so every test has to call
     * startPush.
     */
    private ActivityController<PushActivity> mPush;

    @Before
    public void setUp() {
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so camera 0 is the only
        // camera and it faces back.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // back
        // Granting these before the activity is built keeps permission requests from interrupting
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the agreement already read, PushActivity shows no agreement dialog over the
        // controls.
        SettingDataCenter.getInstance().setIsReadAgreement(true);
    }

    @After
    public void tearDown() {
        // The camera singleton outlives the activity, so it is released separately to leave the
        // next test a closed camera.
        mPush.pause().stop().destroy();
        ArcCameraEx.getInstance(RuntimeEnvironment.getApplication()).releaseCamera();
    }

    private PushActivity startPush() throws InterruptedException {
        // setup() runs create, start, resume and makes the window visible.
        mPush = Robolectric.buildActivity(PushActivity.class).setup();
        // A portrait 720x1280 surface; landscape steps call surfaceChanged again with 1280x720.
        surfaceChanged(mPush.get(), 720, 1280);
        return mPush.get();
    }

    /** The window lays out the preview surface and the camera hands the engine a frame. */
    private static void surfaceChanged(PushActivity activity, int width, int height) throws InterruptedException {
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.continuousCapture_surfaceView);
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        // mCamera is private, so it is read by reflection from the ArcCameraEx singleton.
        Camera camera = ReflectionHelpers.getField(ArcCameraEx.getInstance(activity), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer holds one 4:2:0 frame of the current preview size, for example 640*480*3/2 =
        // 460800 bytes for 640x480.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Polls for up to 100 rounds of 20 ms, about 2 s; on timeout it falls through quietly, so
        // a slow draw shows up as a failed watermark assertion instead.
        for (int i = 0; i < 100 && !drawn(); i++) {
            Thread.sleep(20);
        }
        // Runs the main-looper tasks posted by the surface and preview callbacks before the caller
        // asserts.
        idle();
    }

    /** The draw thread has drawn the frame and waits for the next, so it changes no watermark field. */
    private static boolean drawn() {
        // mNeedDrawing still set means the frame handed in has not been drawn yet.
        if ((boolean) ReflectionHelpers.getField(render(), "mNeedDrawing")) {
            return false;
        }
        // Checks every live thread's stack for an onDrawing frame; the first thread found in
        // onDrawing decides, and it counts as done only when it is WAITING for the next frame.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getMethodName().equals("onDrawing")) {
                    return thread.getKey().getState() == Thread.State.WAITING;
                }
            }
        }
        // No thread is inside onDrawing, so the draw loop is not known to be idle.
        return false;
    }

    private static ArcRender render() {
        return ArcStreaming.getInstance().getArcRender();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // Idling after each click runs the posted work, so the next click and the assertions see
        // its effects.
        view.performClick();
        idle();
    }

    private static void drag(View view, float dx, float dy) {
        // Sends a DOWN at (300, 300) and one MOVE offset by dx and dy, both stamped at time 0; no
        // UP follows, so each call is a separate, unfinished gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
    }

    /** Opens the editor from the function panel; the stream's logo is cleared meanwhile. */
    private static View openEditor(PushActivity activity) {
        click(activity.findViewById(R.id.iv_more));
        click(activity.findViewById(R.id.tv_fun_logo));
        // A 0,0,1,1 rectangle is the cleared watermark; opening the editor alone must put it
        // there.
        assertEquals(new Rect(0, 0, 1, 1), render().mWaterMarkRect);
        return activity.findViewById(R.id.logo_setting_layout);
    }

    private static View tile(View editor, int index, int id) {
        // getChildAt counts visible grid children, which match adapter positions only while the
        // grid is unscrolled: here 0 is the built-in logo and 2 is the add or custom tile.
        return ((GridView) editor.findViewById(R.id.grid_view)).getChildAt(index).findViewById(id);
    }

    @Test
    public void logoEditorPutsBuiltInAndPickedLogosOnTheStream() throws Exception {
        PushActivity activity = startPush();
        SettingDataCenter settings = SettingDataCenter.getInstance();
        View editor = openEditor(activity);
        click(tile(editor, 0, R.id.rl_root)); // ic_zb, 64x32
        drag(editor.findViewById(R.id.rl_root), -100, 0); // moves
        drag(editor.findViewById(R.id.rl_root), 0, 376); // scales by (470 + 376/8) / 470
        click(editor.findViewById(R.id.tv_confirm));
        // The scale factor is (470 + 47) / 470 = 1.1, so 64x32 becomes 70.4x35.2, stored as 70x35.
        // On the stream every value doubles from the 320x240 screen to the 640x480 preview: left
        // 60*2 = 120, top 40*2 = 80, right (60+70)*2 = 260, bottom (40+35)*2 = 150.
        assertEquals("{\"type\":1,\"width\":70,\"height\":35,\"top\":40,\"left\":60}", settings.getPortraitLogo());
        // landscape takes type and size, at its own first place
        assertEquals("{\"type\":1,\"width\":70,\"height\":35,\"top\":40,\"left\":360}", settings.getLandscapeLogo());
        // to the 640x480 preview from 320x240, the size matching the 320 px screen side
        assertEquals(new Rect(120, 80, 260, 150), render().mWaterMarkRect);

        // Reopening clears the stream's logo again, as asserted inside openEditor.
        editor = openEditor(activity);
        click(tile(editor, 2, R.id.rl_root)); // add
        // The gallery request is taken from the shadow so the result below is delivered to that
        // same request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent; // the gallery
        File png = new File(System.getProperty("java.io.tmpdir"), "picked.png");
        // Writes a 300x100 PNG for the gallery to hand back.
        ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picked image comes back as a file URI in the result's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Advances the main looper by a second so delayed work after the pick, such as loading the
        // image, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the picked source is removed here; the editor's own copy is checked and deleted
        // later.
        png.delete();
        // The background image on tile 2 being visible is how the tile shows it is checked.
        assertEquals(View.VISIBLE, tile(editor, 2, R.id.iv_bg).getVisibility()); // custom, checked
        Bitmap shown = ((BitmapDrawable) ((ImageView) tile(editor, 2, R.id.iv_logo)).getDrawable()).getBitmap();
        click(editor.findViewById(R.id.tv_confirm));
        // A custom logo's JSON carries a path to the copy the app saved.
        File saved = new File(new JSONObject(settings.getPortraitLogo()).getString("path"));
        assertEquals("/sdcard/temp", saved.getParent());
        // Both the shown bitmap and the saved copy are 150x50, half of the 300x100 source on each
        // side.
        BufferedImage copy = ImageIO.read(saved); // sampled down by 2
        assertEquals("150x50", shown.getWidth() + "x" + shown.getHeight());
        assertEquals("150x50", copy.getWidth() + "x" + copy.getHeight());

        // landscape, as the setting asks: the stream takes the landscape entry, which kept its place
        settings.setIsLandscape(true);
        // Pausing and resuming makes the activity read isLandscape again and request landscape.
        mPush.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric does not rotate on its own, so the landscape qualifier is set and the
        // configuration change is delivered by hand.
        RuntimeEnvironment.setQualifiers("+land");
        mPush.configurationChange();
        // A new landscape surface and frame make the engine recompute the watermark from the
        // landscape entry.
        surfaceChanged(activity, 1280, 720);
        // The landscape entry's left of 360 doubles to 720 on the stream.
        assertEquals(720, render().mWaterMarkRect.left); // 360 scaled

        editor = openEditor(activity);
        // Removing the custom tile and confirming clears both the portrait and landscape entries.
        click(tile(editor, 2, R.id.iv_remove));
        click(editor.findViewById(R.id.tv_confirm));
        // Concatenating the two entries checks that both are empty in one assertion.
        assertEquals("", settings.getPortraitLogo() + settings.getLandscapeLogo());
        assertEquals(new Rect(0, 0, 1, 1), render().mWaterMarkRect);
        // Deletes the saved copy that the test created through the editor.
        saved.delete();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // no supported preview size has a 360 px edge
    public void storedLogoReachesStreamWhenNoPreviewSizeMatchesTheScreen() throws Exception {
        // The logo is stored before the activity starts, so it reaches the stream from the
        // settings alone.
        SettingDataCenter.getInstance().setPortraitLogo("{\"type\":1,\"width\":70,\"height\":35,\"top\":40,\"left\":60}");
        startPush();
        // The asserted numbers match scaling left, top, width and height each by 480/360 and
        // dropping fractions, then adding the size to the corner: width 70 becomes 93, so 80+93 =
        // 173; height 35 becomes 46, so 53+46 = 99.
        assertEquals(new Rect(80, 53, 173, 99), render().mWaterMarkRect); // 640x480 preview from the 360 px screen side
    }

    @Test
    public void editorOpensOnStoredLogoWhoseFileIsGone() throws Exception {
        // Type 4 entry whose path names a file that does not exist.
        SettingDataCenter.getInstance().setPortraitLogo("{\"type\":4,\"path\":\"/sdcard/temp/gone.png\",\"width\":70,\"height\":35,\"top\":40,\"left\":60}");
        PushActivity activity = startPush();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        View editor = openEditor(activity);
        // The editor still opens and shows its logo view when the stored file cannot be decoded.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.logo_view).getVisibility());
    }

    @Test
    public void settingsAreKeptAndAppliedByThePushScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // bindService to UploadService now returns the binder from a real service's onBind, so the
        // settings screen can bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class).create().get().onBind(null));
        PushActivity push = startPush();
        click(push.findViewById(R.id.iv_more));
        click(push.findViewById(R.id.tv_fun_setting));
        Intent opened = shadowOf(push).getNextStartedActivityForResult().intent;
        // The settings screen is built from the exact intent PushActivity started, extras
        // included.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.tv_versionName)).getText().toString());
        ((EditText) setting.findViewById(R.id.et_push_url)).setText("rtmp://127.0.0.1/live/s");

        click(setting.findViewById(R.id.ll_resolution));
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        // The resolution picker is built from the settings screen's own request intent.
        SingleChoiceActivity choice = Robolectric.buildActivity(SingleChoiceActivity.class, picker).setup().get();
        RecyclerView rows = (RecyclerView) choice.findViewById(R.id.recycler_view);
        click(rows.getChildAt(3).findViewById(R.id.ll_main)); // 流畅 640×360
        // Leaving by back is what sets the picker's result, which is then handed to the settings
        // screen.
        choice.onBackPressed();
        shadowOf(setting).receiveResult(picker, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("流畅 640×360", ((TextView) setting.findViewById(R.id.tv_resolution)).getText().toString());
        // Picking a resolution resets the code rate to that resolution's default of 600.
        assertEquals(600, SettingDataCenter.getInstance().getCodeRate()); // the new resolution's default

        // One step up makes the code rate 601; one step down on the frame rate gives 24, read back
        // later from the camera.
        click(setting.findViewById(R.id.sb_code).findViewById(R.id.tv_add));
        click(setting.findViewById(R.id.sb_frame).findViewById(R.id.tv_reduce));
        click(setting.findViewById(R.id.sb_buffer).findViewById(R.id.tv_add));
        click(setting.findViewById(R.id.rb_landscape));
        // Leaving by back must keep the values, since the checks below read them from a freshly
        // created SettingDataCenter.
        click(setting.findViewById(R.id.iv_back));

        // a new process: the application starts again, then the launcher
        mPush.pause().stop().destroy();
        ArcCameraEx.getInstance(app).releaseCamera();
        // Dropping the singleton and rerunning the application's onCreate stands for a new process
        // loading the kept settings.
        SettingDataCenter.mInstance = null;
        app.onCreate();
        assertEquals(2, SettingDataCenter.getInstance().getBuffer()); // used after the licence only
        // startPush replaces mPush, so tearDown ends this second activity.
        push = startPush();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, push.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        mPush.configurationChange();
        surfaceChanged(push, 1280, 720);
        assertEquals(24, (int) ReflectionHelpers.getField(ArcCameraEx.getInstance(push), "mFrameRate"));
        View info = push.findViewById(R.id.push_info_view);
        click(info.findViewById(R.id.iv_icon));
        // Shows the kept values together: code rate 601, the 640×360 resolution and 24 fps.
        assertEquals("直播端 601kbps / 640×360 / 24fps", ((TextView) info.findViewById(R.id.tv_info)).getText().toString());
        // Resetting first lets the count check that this one click shows exactly one toast.
        ShadowToast.reset();
        click(push.findViewById(R.id.iv_push)); // the kept address passes, the licence refuses
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(ErrorUtil.getErrorMsg(40002), ShadowToast.getTextOfLatestToast());
    }
}
