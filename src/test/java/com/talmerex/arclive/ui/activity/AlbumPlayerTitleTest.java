/*
 * Drives a recording under Robolectric through the real screens. The launcher records a clip,
 * settings opens the album, the album's thumbnail opens the player, and the player's choice leads
 * to the title screen, which hands the upload to UploadService and sends the user back to
 * settings. Each step reads the next started intent from the shadow and builds the activity from
 * it. The upload service is created directly and bound through the application shadow. After each
 * test, the engine singleton's recording flag is reset and the recorded files are deleted.
 */
package com.talmerex.arclive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.GlobalConstant;
import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.arclive.service.UploadService;
import com.talmerex.arclive.widget.RecView;
import com.talmerex.camerarecorder_v2.ArcStreaming;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A recording from the launcher through settings, album, player and title back to settings. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerTitleTest {
    /**
     * Set only after the first click on the record view yields the file name; tearDown deletes
     * both files.
     */
    private String mVideo;
    private String mThumb;

    private ActivityController<PushActivity> mPush;
    private ActivityController<SettingActivity> mSetting;
    private UploadService mService;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserDataCenter.getInstance().setAccessKey("ak");
        mService = Robolectric.buildService(UploadService.class).create().get();
        // Any bindService for UploadService then receives mService's binder, so the test can read
        // what the title screen handed over.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadService.class), mService.onBind(null));
    }

    @After
    public void tearDown() {
        // Settings is finished here because the test built it from an intent, not through
        // Screens.launch.
        mSetting.pause().stop().destroy();
        Screens.close(mPush);
        // ArcStreaming is a singleton that outlives the test, so the flag set for recording is
        // switched back.
        ReflectionHelpers.setField(ArcStreaming.getInstance(), "mConfigRecordFileEnabled", false);
        new File(mVideo).delete();
        new File(mThumb).delete();
    }

    private static void click(View view) {
        view.performClick();
        // Some of a click's work is only posted; idling the main looper runs it before the caller
        // checks started activities or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the next started activity has the given type, then builds it through resume
     * from the same intent, extras included.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Records from the launcher behind the licence, then opens the album from settings. */
    private VideoAlbumActivity recordAndOpenAlbum() throws Exception {
        mPush = Screens.launch();
        PushActivity push = mPush.get();
        Screens.deliverFrame();
        // behind the licence: the states a passing check leaves in the engine and the screen
        ReflectionHelpers.setField(ArcStreaming.getInstance(), "mConfigRecordFileEnabled", true);
        ReflectionHelpers.setField(push, "mIsMediaTrackInited", true);
        RecView rec = (RecView) push.findViewById(R.id.rec_view);
        click(rec);
        // The file name exists only once recording has started, so both paths are derived after
        // the first click.
        String name = ReflectionHelpers.getField(push, "mFileName");
        mVideo = GlobalConstant.RECORD_VIDEO_PATH + name + ".mp4";
        mThumb = "sdcard/temp/" + name + ".png";
        Screens.await(() -> rec.getTime() > 3); // counting since 40081, record started
        assertTrue(new File(mVideo).isFile());
        // Gives the metadata retriever a 32x18 frame at time 1 for this path, so reading a frame
        // from the recording returns a bitmap; the thumbnail check below depends on it.
        ShadowMediaMetadataRetriever.addFrame(mVideo, 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        click(rec); // 40082, the file is saved
        // Saving finishes later, so the toast is awaited before it is asserted.
        Screens.await(() -> ShadowToast.showedToast("录制成功"));
        assertTrue(ShadowToast.showedToast("录制成功"));
        assertTrue(new File(mThumb).isFile());

        click(push.findViewById(R.id.iv_more));
        click(push.findViewById(R.id.tv_fun_setting));
        // Settings is built from the intent rather than through next, so the controller is kept
        // for newIntent and tearDown.
        Intent intent = shadowOf(push).getNextStartedActivity();
        mSetting = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(mSetting.get().findViewById(R.id.tv_upload));
        return next(mSetting.get(), VideoAlbumActivity.class);
    }

    /** The recording's thumbnail in the album's grid. */
    private ImageView tile(VideoAlbumActivity album) {
        GridView grid = (GridView) album.findViewById(R.id.grid_view);
        // Child i is matched with adapter item i, which holds while the grid shows from its first
        // item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (mVideo.equals(((VideoAlbumActivity.VideoItemBean) grid.getAdapter().getItem(i)).getVideoPath())) {
                return (ImageView) grid.getChildAt(i).findViewById(R.id.iv_video);
            }
        }
        throw new AssertionError("no " + mVideo + " in the album");
    }

    /** Job 10: the album shows the recording with its thumbnail and opens it in the player. */
    @Test
    public void albumListsRecordingAndOpensPlayer() throws Exception {
        VideoAlbumActivity album = recordAndOpenAlbum();
        ImageView tile = tile(album);
        // The drawable is set later, so the tile is polled until it has one.
        Screens.await(() -> tile.getDrawable() != null); // Glide decodes the thumbnail
        assertNotNull(tile.getDrawable());
        click(tile);
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(mVideo, player.getStringExtra(PlayerActivity.PATH));
        // The player receives the same paths the recording step derived.
        assertEquals(mThumb, player.getStringExtra(PlayerActivity.THUMBNAIL));
    }

    /** Job 11: the player's engine refuses; the title screen checks its input and returns to settings. */
    @Test
    public void playerRefusesThenTitleReturnsToSettings() throws Exception {
        VideoAlbumActivity album = recordAndOpenAlbum();
        click(tile(album));
        PlayerActivity player = next(album, PlayerActivity.class); // its engine refuses: no playback
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal shows only in the log under PlayerBaseActivity's tag; the flow goes on to
        // the title screen regardless.
        assertTrue(ShadowLog.getLogsForTag(PlayerBaseActivity.TAG).stream()
                .anyMatch(log -> log.msg.equals("ArcMediaPlayer onError what=1, extra=40002")));

        click(player.findViewById(R.id.tv_choice));
        VideoTitleActivity title = next(player, VideoTitleActivity.class);
        View submit = title.getWindow().getDecorView().findViewById(R.id.tv_right_text);
        // Submitting with an empty title only shows a toast and starts nothing.
        click(submit);
        assertTrue(ShadowToast.showedToast("请输入标题"));
        ((EditText) title.findViewById(R.id.et_title)).setText("clip");
        ConnectivityManager cm = (ConnectivityManager) title.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network, the submit is refused with a toast. The original network info is
        // then put back, so the next submit reaches the data-network question.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(submit);
        assertTrue(ShadowToast.showedToast("网络不可用，请检查网络"));
        shadowOf(cm).setActiveNetworkInfo(mobile);
        click(submit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否使用数据网络进行上传？", shadowOf(dialog).getTitle().toString());
        // Confirming the data-network dialog hands the upload to the service and returns to
        // settings.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        Intent back = shadowOf(title).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP means the existing settings screen is reused, so the intent goes
        // to the kept controller with newIntent instead of building a new activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        mSetting.newIntent(back);
        SettingActivity setting = mSetting.get();
        View upload = setting.findViewById(R.id.upload_view);
        // Settings now shows the upload panel with the title and a thumbnail, and the service
        // holds the same path, title and thumbnail.
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals("clip", ((TextView) upload.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((ImageView) upload.findViewById(R.id.iv_thumbnail)).getDrawable());
        assertEquals(mVideo, mService.getPath());
        assertEquals("clip", mService.getTitle());
        assertEquals(mThumb, mService.getThumbnail());
    }
}
