/*
 * Starts the ad server from ../stubs/inventory.json on a free port and launches ExampleActivity
 * with that URL. It then polls the AdExample log until the expected callback lines appear,
 * advancing the main looper between checks. After that, it ends the reward video to get the
 * reward, builds the activity the SDK started for the interstitial, and presses back to close it.
 */
package com.vivo.mobilead.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.vivo.mobilead.stub.server.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example app as Android would: the ad server stand-in on a free port, the app's
 * activity, and the activities the SDK starts. The app prints each listener call.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    /**
     * Returns the AdExample messages as one list string, so contains does a substring check:
     * "reward onAdReady" also matches "reward onAdReady price=2500".
     */
    private static String logs() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdExample")) {
            lines.add(item.msg);
        }
        return lines.toString();
    }

    private static void runUntil(String... expected) {
        // Each call may take up to 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean all = true;
            for (String e : expected) {
                // &= checks every expected line, so all of them must be present.
                all &= logs().contains(e);
            }
            if (all) {
                return;
            }
            // Past the deadline, the assertion fails with the expected lines and the current log.
            assertTrue("missing " + String.join(", ", expected) + " in " + logs(), System.currentTimeMillis() < end);
            // Each turn moves the main looper's clock by 10 ms to run posted work and then sleeps
            // 10 ms, so server and loader threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Depth-first search in child order; it returns the first VideoView found, or null when there
     * is none.
     */
    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void exampleAppShowsEveryAdKind() throws Exception {
        // Port 0 picks a free port, and the inventory path is resolved from the working directory.
        AdServerStub server = AdServerStub.start(0, new File("../stubs/inventory.json"));
        try {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_SERVER_URL, "http://127.0.0.1:" + server.getPort());
            // setup runs onCreate, start and resume, which starts the config polling and the ad
            // requests.
            Activity app = Robolectric.buildActivity(ExampleActivity.class, launch).setup().get();
            runUntil("banner onAdReady", "splash onAdReady", "splash onAdShow",
                    "interstitial onAdReady", "reward onAdReady", "reward onAdShow");

            // The video plays to its end: the reward.
            shadowOf(findVideo(app.getWindow().getDecorView())).getOnCompletionListener().onCompletion(null);
            // The reward comes after the completion callback.
            runUntil("reward onRewardVerify");

            // The interstitial's video activity, started by the SDK, is launched as Android would.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity video = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            runUntil("interstitial onAdShow");
            // Pressing back in the video activity gives "interstitial onAdClose".
            video.onBackPressed();
            runUntil("interstitial onAdClose");
            System.out.println("[example] done: " + logs());
        } finally {
            server.stop();
        }
    }
}
