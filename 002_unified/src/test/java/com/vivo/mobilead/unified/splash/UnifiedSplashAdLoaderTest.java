/*
 * Checks UnifiedSplashAdLoader from request to the app's listeners and the server's reports. The
 * request helper returns only after onAdLoadSuccess, so "ready" and "pro" are already recorded.
 * Tests cover a vivo-only position with price, click, timeover and a win report; a mixed position,
 * where CSJ bids only in portrait and its view is shown inside the ready view; and failures where
 * only the first one reaches the listener. A fresh server and a CSJ SDK init come before each
 * test.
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnifiedSplashAdLoaderTest {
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

    private UnifiedSplashAdLoader request(SplashRecorder recorder, String positionId, int orientation) {
        UnifiedSplashAdLoader loader = new UnifiedSplashAdLoader(app, params(positionId, orientation), recorder, recorder);
        loader.requestSplashAd();
        // Blocks until onAdLoadSuccess has set the controller.
        waitFor(() -> recorder.controller != null);
        return loader;
    }

    @Test
    public void vivoSplashReachesTheApp() {
        SplashRecorder recorder = new SplashRecorder();
        // The view is attached inside onAdReady, so "show" follows without a separate show call.
        recorder.showOnReady = true;
        UnifiedSplashAdLoader loader = request(recorder, "splash_vivo", 1);
        assertTrue(recorder.view instanceof VivoSplashAdView);
        // 2000 and "A" are what this server returns for splash_vivo.
        assertEquals(2000, loader.getPrice());
        assertEquals("A", loader.getPriceLevel());
        recorder.view.performClick();
        // Five seconds of main looper time end the countdown with "timeover" after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("ready", "pro", "show", "click", "timeover"), recorder.events);
        // The win notification and the countdown's end each produce a server report, which the
        // wait below checks for.
        loader.sendWinNotification(1900);
        waitFor(() -> reported(server, "\"event\":\"win\"") && reported(server, "\"action\":\"time_over\""));
    }

    @Test
    public void csjBidsInPortraitOnlyAndTheWinnerShows() throws Exception {
        // The start time bounds showDelay in the check below.
        long start = System.currentTimeMillis();
        SplashRecorder recorder = new SplashRecorder();
        recorder.showOnReady = true;
        UnifiedSplashAdLoader loader = request(recorder, "splash_mix", 1);
        // Portrait requests sources "1,2" with checkCodes "0:5002:5002", and the result, show and
        // pro_splash show reports are all present.
        waitFor(() -> reported(server, "\"sources\":\"1,2\"") && reported(server, "\"checkCodes\":\"0:5002:5002\"")
                && reported(server, "\"event\":\"result\"") && reported(server, "\"event\":\"show\"")
                && reported(server, "pro_splash", "\"action\":\"show\""));
        // The CSJ view is the first child of the ready view, and its content description names the
        // CSJ position csj_splash_mix.
        ViewGroup csjView = (ViewGroup) ((ViewGroup) recorder.view).getChildAt(0);
        assertEquals("CSJ splash csj_splash_mix", csjView.getContentDescription());
        // The winning price here is 2200.
        assertEquals(2200, loader.getPrice());
        csjView.performClick();
        // Child 1 of the CSJ view is the control whose click gives "skip".
        csjView.getChildAt(1).performClick();
        assertEquals(Arrays.asList("ready", "pro", "show", "click", "skip"), recorder.events);
        JSONObject show = report("\"event\":\"show\"");
        // showDelay must lie between zero and the time elapsed since the test began.
        assertTrue(show.getLong("showDelay") >= 0 && show.getLong("showDelay") <= System.currentTimeMillis() - start);
        // The show report carries the same requestId as the result report of its round.
        assertEquals(report("\"event\":\"result\"").getString("requestId"), show.getString("requestId"));

        SplashRecorder landscape = new SplashRecorder();
        // Landscape loads only the vivo source with checkCodes "5005:5002:5002", and the loader is
        // destroyed as soon as it is ready.
        request(landscape, "splash_mix", 2).destroy();
        assertTrue(landscape.view instanceof VivoSplashAdView);
        waitFor(() -> reported(server, "\"sources\":\"1\"") && reported(server, "\"checkCodes\":\"5005:5002:5002\""));
        landscape.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After destroy, attaching and idling the view brings no "show" or "timeover".
        assertEquals(Arrays.asList("ready", "pro"), landscape.events);
    }

    @Test
    public void onlyTheFirstFailureReachesTheListener() throws Exception {
        SplashRecorder unknown = new SplashRecorder();
        new UnifiedSplashAdLoader(app, params("no_such_pos", 1), unknown, unknown).requestSplashAd();
        waitFor(() -> !unknown.events.isEmpty());
        assertEquals(Arrays.asList("failed 40212"), unknown.events);

        SplashRecorder empty = new SplashRecorder();
        UnifiedSplashAdLoader loader = new UnifiedSplashAdLoader(app, params("empty_pos", 1), empty, empty);
        loader.requestSplashAd();
        waitFor(() -> !empty.events.isEmpty());
        // A second request on the same loader leads to a second load_failed report, but the
        // listener still holds one failure.
        loader.requestSplashAd();
        waitFor(() -> server.getReports().stream().filter(r -> r.contains("load_failed")).count() >= 2);
        assertEquals(Arrays.asList("failed 40218"), empty.events);
        // -1001 is the price after a failed load.
        assertEquals(-1001, loader.getPrice());

        server.stop();
        // A server whose splash_vivo ad points its imageUrl at /media/missing, so the image cannot
        // load and the request fails with 40218.
        server = TestServer.start("splash_vivo", "imageUrl", "/media/missing");
        SplashRecorder noImage = new SplashRecorder();
        new UnifiedSplashAdLoader(app, params("splash_vivo", 1), noImage, noImage).requestSplashAd();
        waitFor(() -> !noImage.events.isEmpty());
        assertEquals(Arrays.asList("failed 40218"), noImage.events);
    }

    private JSONObject report(String part) throws Exception {
        // Parses the first report containing the text; get() throws when there is none, which
        // fails the test.
        return new JSONObject(server.getReports().stream().filter(r -> r.contains(part)).findFirst().get());
    }
}
