/*
 * Tests the shared loading pieces: position configs and timeouts fetched after the stub server
 * starts, UnifiedAdBase loading one server ad or failing, and AdResponseAggregator choosing
 * between two sources. The aggregator tests bypass the network. They feed results straight into
 * onResult() and drain the main looper, because the aggregator's callbacks are delivered there. A
 * Recorder keeps the calls as strings in order, so one assertion checks both the report and the
 * decision that follows it. Each test starts its own server and stops it in a finally block.
 */
package com.vivo.mobilead.unified.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.stub.server.AdServerStub;
import com.vivo.mobilead.unified.base.callback.UnifiedAdLoadListener;
import com.vivo.mobilead.util.AdConfigLoader;
import com.vivo.mobilead.util.AdReportSender;
import com.vivo.mobilead.util.SplashReportBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    @Test
    public void startLoadsPositionsSwitchAndTimeouts() {
        AdServerStub server = TestServer.start();
        try {
            // The configs are keyed by source type, and the mixed banner position has entries for
            // both VIVO and CSJ.
            HashMap<Integer, AdSourceConfig> mix = AdConfigLoader.getPositionConfigs("banner_mix");
            assertEquals("v_banner_mix", mix.get(AdSource.VIVO).positionId);
            assertEquals(2, mix.get(AdSource.CSJ).priority);
            assertTrue(ConfigManager.getInstance().isVideoPreloadEnabled());
            // getTimeout() returns a boxed Long, and the value is in milliseconds.
            assertEquals(3000L, AdConfigLoader.getTimeout(2).longValue());
            // An unknown position yields an empty map, not null.
            assertTrue(AdConfigLoader.getPositionConfigs("unknown_pos").isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unifiedAdBaseLoadsServerAdsOrFails40218() {
        AdServerStub server = TestServer.start();
        try {
            final List<Object> got = new ArrayList<>();
            UnifiedAdLoadListener listener = new UnifiedAdLoadListener() {
                @Override
                public void onAdLoaded(List<AdData> ads, long bidTime) {
                    got.add(ads.get(0).getAdId() + ":" + ads.get(0).getTitle());
                }

                @Override
                public void onAdFailed(AdError error) {
                    got.add(error.getErrorCode());
                }
            };
            UnifiedAdBase ad = new UnifiedAdBase(RuntimeEnvironment.getApplication(), new AdParams.Builder("banner_vivo").build(), 3);
            ad.setListener(listener);
            ad.loadAds();
            // Loading is asynchronous, so the test waits for the listener before it reads the
            // result.
            TestServer.waitFor(() -> got.size() == 1);
            assertEquals("bv1:Banner title", got.get(0));

            UnifiedAdBase empty = new UnifiedAdBase(RuntimeEnvironment.getApplication(), new AdParams.Builder("empty_pos").build(), 3);
            empty.setListener(listener);
            empty.loadAds();
            TestServer.waitFor(() -> got.size() == 2);
            assertEquals(40218, got.get(1));
            // Besides calling onAdFailed, a failed load also sends a load_failed report to the
            // server.
            TestServer.waitFor(() -> TestServer.reported(server, "load_failed"));
        } finally {
            server.stop();
        }
    }

    /** Records what the aggregator tells its loader. */
    private static class Recorder implements AdLoadCallback {
        /**
         * Calls in the order the aggregator made them, each with the fields the assertions
         * compare.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onFailed(int code, String msg) {
            calls.add("failed " + code);
        }

        @Override
        public void onReport(AdResponseData data) {
            calls.add("report " + data.selectedType + " " + data.sourceStatus);
        }

        @Override
        public void onSelected(Integer type) {
            calls.add("selected " + type);
        }
    }

    /**
     * Both sources get the same weight and only the priorities differ. The callback is set before
     * any onResult, because the decisions go to it.
     */
    private static AdResponseAggregator aggregator(Recorder recorder, int vivoPriority, int csjPriority, float weight) {
        HashMap<Integer, AdSourceConfig> configs = new HashMap<>();
        configs.put(AdSource.VIVO, new AdSourceConfig(AdSource.VIVO, "v", vivoPriority, weight));
        configs.put(AdSource.CSJ, new AdSourceConfig(AdSource.CSJ, "c", csjPriority, weight));
        AdResponseAggregator aggregator = new AdResponseAggregator(configs, "req", "pos");
        aggregator.setCallback(recorder);
        return aggregator;
    }

    @Test
    public void aggregatorPrefersServerOrderThenPriority() {
        Recorder preferred = new Recorder();
        AdResponseAggregator byOrder = aggregator(preferred, 1, 2, 1f);
        // The server's show order puts CSJ ahead of VIVO, even though VIVO has the better
        // configured priority.
        byOrder.onResult(new SplashReportBuilder().setSourceType(AdSource.VIVO).setSuccess(true)
                .setToken("t").setShowPriority(new int[]{AdSource.CSJ, AdSource.VIVO}));
        byOrder.onResult(new SplashReportBuilder().setSourceType(AdSource.CSJ).setSuccess(true));
        // Runs the callbacks that the aggregator posted to the main looper, so the recorder holds
        // them before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The report comes first, with both sources listed as successful, and then the selection.
        // Server order wins: CSJ is chosen over VIVO's priority 1.
        assertEquals("[report 2 1:1: ,2:1: , selected 2]", preferred.calls.toString());

        Recorder byPriority = new Recorder();
        // With no server order, the configured priorities decide: VIVO 2 and CSJ 1, and CSJ is
        // selected.
        AdResponseAggregator noOrder = aggregator(byPriority, 2, 1, 1f);
        noOrder.onResult(new SplashReportBuilder().setSourceType(AdSource.VIVO).setSuccess(true));
        noOrder.onResult(new SplashReportBuilder().setSourceType(AdSource.CSJ).setSuccess(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("selected 2", byPriority.calls.get(1));

        // One priority, weights too small to draw from: the first successful source wins.
        Recorder byArrival = new Recorder();
        AdResponseAggregator tinyWeights = aggregator(byArrival, 1, 1, 0.004f);
        tinyWeights.onResult(new SplashReportBuilder().setSourceType(AdSource.VIVO).setSuccess(true));
        tinyWeights.onResult(new SplashReportBuilder().setSourceType(AdSource.CSJ).setSuccess(true));
        shadowOf(Looper.getMainLooper()).idle();
        // Selected type 1 is VIVO, the source whose success arrived first.
        assertEquals("[report 1 1:1: ,2:1: , selected 1]", byArrival.calls.toString());
    }

    @Test
    public void aggregatorFailsWhenChosenSourceFailedOrNothingArrives() {
        Recorder failed = new Recorder();
        AdResponseAggregator oneFailure = aggregator(failed, 1, 2, 1f);
        // With only one pending result, VIVO's failure ends the round without waiting for CSJ.
        oneFailure.setPendingCount(1);
        oneFailure.onResult(new SplashReportBuilder().setSourceType(AdSource.VIVO).setSuccess(false)
                .setErrorCode(40218).setErrorMsg("none"));
        shadowOf(Looper.getMainLooper()).idle();
        // No source is chosen, so the selected type is -1. CSJ never reported, yet it appears as
        // failed with a default message, and the app gets VIVO's error code.
        assertEquals("[report -1 1:0:none,2:0:聚合广告请求超时, failed 40218]", failed.calls.toString());

        Recorder timedOut = new Recorder();
        AdResponseAggregator silent = aggregator(timedOut, 1, 2, 1f);
        // Schedules the aggregator itself to run after 3000 ms. Advancing the looper by 3001 ms
        // lets that timeout fire while no source has answered.
        AdReportSender.postDelayed(silent, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        // Index 1, because the report is recorded first. The timeout failure carries code 402115.
        assertEquals("failed 402115", timedOut.calls.get(1));
        // A result after the decision is dropped.
        silent.onResult(new SplashReportBuilder().setSourceType(AdSource.VIVO).setSuccess(true));
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still two, the report and the failure, so the late success added neither a
        // report nor a selection.
        assertEquals(2, timedOut.calls.size());
    }
}
