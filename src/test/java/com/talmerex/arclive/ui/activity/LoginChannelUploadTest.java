/*
 * Runs login, channel choice, push checks and uploads under Robolectric against a local
 * VideoCloudServer started once for the class. The REST base URL is passed through a system
 * property. The upload service is built and bound through the application shadow, and its start
 * commands are delivered by hand from the recorded started-service intents. Screens move forward
 * by reading each next started intent; results and new intents go back to the kept settings
 * controller. Upload tests write a zero-filled recording, enter a title, confirm the data-network
 * question and watch the settings upload panel until the upload ends or is cancelled.
 */
package com.talmerex.arclive.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.MyApplication;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.arclive.rest.model.ChannelBean;
import com.talmerex.arclive.service.UploadService;
import com.talmerex.arclive.utils.ErrorUtil;
import com.talmerex.upload.TalmeRexUpload;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import videocloud.stub.VideoCloudServer;

/** Login, channels and upload against the video cloud stand-in (account demo in stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginChannelUploadTest {

    /**
     * Push URLs of the demo account's two channels; the push test finds the second one busy.
     */
    private static final String CH1001 = "rtmp://api.videocloud.example/live/ch1001";
    private static final String CH1002 = "rtmp://api.videocloud.example/live/ch1002";
    /**
     * Shared by every test in the class; started in startServer and stopped in stopServer.
     */
    private static VideoCloudServer sServer;

    @Rule public TemporaryFolder mFolder = new TemporaryFolder();
    private ActivityController<PushActivity> mLauncher;
    private ActivityController<SettingActivity> mSettings;
    private UploadService mService;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 for both lets the system pick free HTTP and TCP ports.
        sServer = VideoCloudServer.start(0, 0);
        // Set before any test builds the application and cleared after the class; it carries the
        // server's actual HTTP port.
        System.setProperty("arclive.rest.url", "http://api.videocloud.example:" + sServer.getHttpPort() + "/");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("arclive.rest.url");
        sServer.stop();
    }

    @Before
    public void setUp() {
        // A fresh list, so channels loaded by an earlier test cannot satisfy the waits on this
        // static field.
        MyApplication.sChannelBeans = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(UploadService.class).create().get();
        // bindService calls for UploadService receive mService's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                mService.onBind(null));
    }

    @After
    public void tearDown() {
        // Null in tests that never open settings.
        if (mSettings != null) {
            mSettings.pause().stop().destroy();
        }
        Screens.close(mLauncher);
    }

    /** What a login leaves stored. */
    private static void loggedIn() {
        // Stores the demo account's access key and secret directly, skipping the login screen.
        UserDataCenter.getInstance().setAccessKey("AKdemo10001");
        UserDataCenter.getInstance().setSecret("SKdemo10001");
    }

    /** The launcher, its "more" panel, then settings. */
    private SettingActivity openSettings() {
        mLauncher = Screens.launch();
        Screens.click(mLauncher.get(), R.id.iv_more);
        Screens.click(mLauncher.get(), R.id.tv_fun_setting);
        // Settings is built from the intent the menu entry started and kept as a controller for
        // newIntent and results.
        mSettings = Robolectric.buildActivity(SettingActivity.class, next(mLauncher.get())).setup();
        // Settings starts the upload service, but Robolectric only records that start, so the
        // start is delivered here.
        deliverServiceStart();
        return mSettings.get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void deliverServiceStart() {
        // Uses flags 0 and start id 1 with the next recorded started-service intent.
        mService.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) throws Exception {
        // Toasts that follow network replies arrive later, so the latest toast is polled for the
        // expected text.
        Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginStoresKeysAndLoadsChannelsLogoutClearsThem() throws Exception {
        SettingActivity settings = openSettings();
        Screens.click(settings, R.id.tv_login);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, next(settings)).setup();
        LoginActivity login = controller.get();
        EditText account = (EditText) login.findViewById(R.id.et_account);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        Screens.click(login, R.id.tv_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        account.setText("demo");
        Screens.click(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("wrong");
        Screens.click(login, R.id.tv_login);
        awaitToast("登录失败,密码错误");
        // A rejected login leaves the access key as the empty string.
        assertEquals("", UserDataCenter.getInstance().getAccessKey());

        password.setText("demo123");
        Screens.click(login, R.id.tv_login);
        awaitToast("登录成功");
        assertEquals("AKdemo10001", UserDataCenter.getInstance().getAccessKey());
        assertEquals("SKdemo10001", UserDataCenter.getInstance().getSecret());
        // Login itself loads the demo account's two channels into the static list.
        assertEquals(2, MyApplication.sChannelBeans.size());
        assertTrue(login.isFinishing());
        List<ChannelBean> loaded = MyApplication.sChannelBeans;
        // Settings reloads the channels after the new intent, which shows up as a new list object;
        // that is why the old reference was kept for comparison.
        mSettings.newIntent(next(login));
        Screens.await(() -> MyApplication.sChannelBeans != loaded); // settings reloads the channels
        assertEquals("demo", text(settings, R.id.tv_account));
        assertEquals("直播频道", text(settings, R.id.tv_live_channel));
        assertEquals("演示频道一", text(settings, R.id.tv_push_url));
        controller.destroy();

        // Logout clears the stored key and the channel list and brings back the login entry and
        // the plain push-address label.
        Screens.click(settings, R.id.tv_logout);
        assertEquals("", UserDataCenter.getInstance().getAccessKey());
        assertEquals("", UserDataCenter.getInstance().getChannelList());
        assertTrue(Screens.visible(settings, R.id.tv_login));
        assertEquals("推流地址", text(settings, R.id.tv_live_channel));
    }

    @Test
    public void settingsPicksOneOfTheUsersChannelsAsPushAddress() throws Exception {
        loggedIn();
        SettingActivity settings = openSettings();
        Screens.await(() -> "直播频道".equals(text(settings, R.id.tv_live_channel)));
        Screens.click(settings, R.id.ll_live_channel);
        Intent pick = next(settings);
        SingleChoiceActivity picker = Robolectric.buildActivity(SingleChoiceActivity.class, pick).setup().get();
        RecyclerView rows = (RecyclerView) picker.findViewById(R.id.recycler_view);
        // Position 1 is the second channel, so the push address becomes CH1002.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_main).performClick();
        picker.onBackPressed();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are handed to settings here.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(CH1002, SettingDataCenter.getInstance().getPushUrl());
        assertEquals("演示频道二", text(settings, R.id.tv_push_url));
    }

    @Test
    public void pushToOwnChannelLooksItUpAndStartsOnlyWhenFree() throws Exception {
        loggedIn();
        // CH1002 is reported as busy. After switching to CH1001, the lookup passes and the push
        // reaches the engine, whose error message for 40002 is shown.
        SettingDataCenter.getInstance().setPushUrl(CH1002);
        mLauncher = Screens.launch();
        PushActivity activity = mLauncher.get();
        // Pushing waits until the launcher has loaded both channels, so the lookup has data to
        // check.
        Screens.await(() -> MyApplication.sChannelBeans.size() == 2);
        Screens.click(activity, R.id.iv_push);
        awaitToast("该频道他人正在推流中");

        SettingDataCenter.getInstance().setPushUrl(CH1001);
        // A frame is delivered before the second push.
        Screens.deliverFrame();
        Screens.click(activity, R.id.iv_push);
        awaitToast(ErrorUtil.getErrorMsg(40002));
    }

    @Test
    public void destroyedServiceReleasesItsUploadEngine() {
        openSettings(); // binds and starts the service, which makes its engine
        mService.onDestroy();
        // onDestroy releases the upload singleton, which shows as its context field being null.
        assertNull(ReflectionHelpers.getField(TalmeRexUpload.getInstance(), "context"));
    }

    /** Uploads a recording of the given size from settings through the album's title screen. */
    private SettingActivity startUpload(File server, File file, int size) throws Exception {
        // The upload destination directory is passed through a system property, which each upload
        // test clears afterwards.
        System.setProperty("upload.dir", server.getPath());
        // The recording is that many zero bytes; for example, 200 * 1024 gives 204800.
        Files.write(file.toPath(), new byte[size]);
        loggedIn();
        SettingActivity settings = openSettings();
        Screens.click(settings, R.id.tv_upload);
        assertEquals(VideoAlbumActivity.class.getName(), next(settings).getComponent().getClassName());
        // A second recorded service start, from after the album was requested, is delivered too.
        deliverServiceStart();

        // The title screen is built directly with the recording path and a thumbnail path of the
        // same name plus .png, skipping the album and the player.
        Intent titleIntent = new Intent(settings, VideoTitleActivity.class)
                .putExtra(VideoTitleActivity.PATH, file.getPath()).putExtra(VideoTitleActivity.THUMBNAIL, file.getPath() + ".png");
        VideoTitleActivity title = Robolectric.buildActivity(VideoTitleActivity.class, titleIntent).setup().get();
        ((EditText) title.findViewById(R.id.et_title)).setText("演示视频");
        title.getWindow().getDecorView().findViewById(R.id.tv_right_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm button posted, after which the title screen has started settings
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers that intent to the kept settings, which then shows the upload panel.
        mSettings.newIntent(next(title));
        assertTrue(Screens.visible(settings, R.id.upload_view));
        return settings;
    }

    @Test
    public void submittedTitleStartsUploadShownUntilItEnds() throws Exception {
        File server = mFolder.newFolder("server");
        File file = mFolder.newFile("arclive_1.mp4");
        SettingActivity settings = startUpload(server, file, 200 * 1024);

        awaitToast("上传成功");
        System.clearProperty("upload.dir");
        // After success, the progress bar rests at 100 and the panel is hidden.
        assertEquals(100, ((ProgressBar) settings.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(Screens.visible(settings, R.id.upload_view));
        // The uploaded copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(server, file.getName()).toPath()));
    }

    @Test
    public void cancelledUploadStaysCancelledWhenSettingsReopen() throws Exception {
        File server = mFolder.newFolder("server");
        File file = mFolder.newFile("arclive_2.mp4");
        // Slows the upload singleton so the cancel lands while data is still moving; the finally
        // block resets the limit to 0 because the singleton outlives the test.
        TalmeRexUpload.getInstance().limitSpeed(128);
        try {
            SettingActivity settings = startUpload(server, file, 1024 * 1024);
            Screens.await(() -> ((ProgressBar) settings.findViewById(R.id.progress_bar)).getProgress() > 0);
            Screens.click(settings, R.id.tv_cancel);
            assertEquals("上传已取消", ShadowToast.getTextOfLatestToast());
            // Waits until the service has stopped and no partial file is left in the destination.
            Screens.await(() -> !mService.isUploading() && server.list().length == 0);

            // A copy of the original intent, so the rebuilt settings starts the same way.
            Intent reopen = new Intent(settings.getIntent());
            mSettings.pause().stop().destroy();
            mSettings = Robolectric.buildActivity(SettingActivity.class, reopen).setup();
            deliverServiceStart();
            // Gives a background upload 300 ms in which it could restart, so the asserts show that
            // reopening settings does not resume the cancelled upload.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(mService.isUploading());
            assertFalse(Screens.visible(mSettings.get(), R.id.upload_view));
            assertTrue(Screens.visible(mSettings.get(), R.id.tv_upload));
            assertEquals(0, server.list().length);
        } finally {
            TalmeRexUpload.getInstance().limitSpeed(0);
            System.clearProperty("upload.dir");
        }
    }
}
