/*
 * Checks SplashAdManager picking a winner among splash sources. A fresh server and a CSJ SDK init
 * come before each test, and the server is stopped after each one. The first test covers portrait,
 * where sources 1 and 2 both load and the vivo view wins; landscape, where only source 1 loads;
 * and an unknown position. The second test swaps in a server with no vivo ad, so CSJ wins without
 * a bid and its countdown ends in timeover.
 */
package com.vivo.mobilead.unified.splash;

import static com.vivo.mobilead.TestServer.waitFor;
import static com.vivo.mobilead.unified.splash.SplashRecorder.params;
import static com.vivo.mobilead.TestServer.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.stub.server.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServerStub server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TTAdSdk.init(app, new TTAdConfig.Builder().appId("x").build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sourcesLoadThemselvesAndTheWinnerShows() {
        SplashRecorder recorder = new SplashRecorder();
        new SplashAdManager(app, params("splash_mix", 1), recorder, recorder).load();
        // onAdLoadSuccess sets the controller, and the round has also reported "hasBid":false.
        waitFor(() -> recorder.controller != null && reported(server, "\"hasBid\":false"));
        assertTrue(recorder.view instanceof VivoSplashAdView);
        assertTrue(reported(server, "\"sources\":\"1,2\""));
        recorder.show();
        ((ViewGroup) recorder.view).getChildAt(2).performClick();
        assertEquals(Arrays.asList("ready", "pro", "show", "skip"), recorder.events);

        // Orientation 2 with null listeners still runs the round, and only source 1 is reported.
        new SplashAdManager(app, params("splash_mix", 2), null, null).load();
        waitFor(() -> reported(server, "\"sources\":\"1\""));
        SplashRecorder unknown = new SplashRecorder();
        // No wait is needed: the failure arrives within load. It appears twice because the same
        // recorder is passed as both listeners and one onAdFailed serves both.
        new SplashAdManager(app, params("no_such_pos", 1), unknown, unknown).load();
        assertEquals(Arrays.asList("failed 40212", "failed 40212"), unknown.events);
    }

    @Test
    public void csjWinsWithoutABidWhenVivoHasNoAd() throws Exception {
        // The field is reassigned, so tearDown stops this server instead of the one from setUp.
        server.stop();
        server = TestServer.start("splash_mix", "stock", 0);

        SplashRecorder recorder = new SplashRecorder();
        SplashAdManager manager = new SplashAdManager(app, params("splash_mix", 1), recorder, recorder);
        manager.load();
        waitFor(() -> recorder.controller != null);
        // -3001 is the price the manager returns when CSJ wins without a bid.
        assertEquals(-3001, manager.getPrice());
        recorder.show();
        // Five seconds of main looper time let the splash countdown finish, which gives
        // "timeover".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("ready", "pro", "show", "timeover"), recorder.events);
    }
}
