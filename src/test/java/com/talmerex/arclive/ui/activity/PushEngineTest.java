package com.talmerex.arclive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.camerarecorder_v2.ArcStreaming;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Behind the licence: the engine's start and statistics reach the push screen. */
@RunWith(RobolectricTestRunner.class)
public class PushEngineTest {

    private ActivityController<PushActivity> mController;

    @After
    public void tearDown() {
        Screens.close(mController);
        // the state the licence check would have set stays on the singleton
        ReflectionHelpers.setField(ArcStreaming.getInstance(), "mConfigLiveStreamEnabled", false);
    }

    /** Pushes from the launcher behind the licence, until the engine reports the start. */
    private PushActivity startPush() throws Exception {
        mController = Screens.launch();
        PushActivity activity = mController.get();
        Screens.deliverFrame();
        SettingDataCenter.getInstance().setPushUrlUnLogin("rtmp://127.0.0.1/live/test");
        Screens.click(activity, R.id.iv_push); // sets up the engine, whose licence check refuses
        // behind the licence: the states a passing check leaves in the engine and the screen
        ReflectionHelpers.setField(ArcStreaming.getInstance(), "mConfigLiveStreamEnabled", true);
        ReflectionHelpers.setField(activity, "mIsMediaTrackInited", true);

        Screens.click(activity, R.id.iv_push);
        Screens.await(() -> Screens.visible(activity, R.id.speed_view));
        return activity;
    }

    @Test
    public void engineStartPutsScreenInPushingStateAndStatisticsReachSpeedView() throws Exception {
        PushActivity activity = startPush();
        assertTrue(Screens.visible(activity, R.id.count_text_view));
        assertTrue((boolean) ReflectionHelpers.getField(activity, "mIsPushing"));

        View speedView = activity.findViewById(R.id.speed_view);
        TextView speed = speedView.findViewById(R.id.tv_speed);
        View strip = speedView.findViewById(R.id.ll_root);
        int red = activity.getResources().getColor(R.color.red);
        Screens.await(() -> ((ColorDrawable) strip.getBackground()).getColor() == red);
        assertEquals(red, ((ColorDrawable) strip.getBackground()).getColor());
        assertEquals("上传：0KB/S 流量：0KB", speed.getText().toString());

        Screens.click(activity, R.id.iv_push);
        assertFalse(Screens.visible(activity, R.id.speed_view));
    }

    @Test
    public void reconnectReportedAsTheUserStopsDoesNotRestartThePush() throws Exception {
        PushActivity activity = startPush();
        Thread engine = new Thread(() -> activity.onError(36866, 0)); // reconnecting, from the engine's thread
        engine.start();
        engine.join();
        Screens.click(activity, R.id.iv_push); // stop, before the report reaches the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Screens.visible(activity, R.id.speed_view));
    }
}
