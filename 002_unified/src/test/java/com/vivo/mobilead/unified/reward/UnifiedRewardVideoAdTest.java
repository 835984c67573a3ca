/*
 * Runs the reward video ad end to end under Robolectric against a local ad server from TestServer:
 * request, ready and cache callbacks, price, win and loss reports, showing over an activity,
 * click, reward on completion, close and destroy. Every listener callback is appended to the
 * shared calls list, so each test checks the exact order of events. Server reports are counted by
 * event name. The third test builds ThirdRewardVideoAdWrap items directly to check preloading on
 * and off wifi and how many cache errors reach the server.
 */
package com.vivo.mobilead.unified.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.cachelistener.CacheError;
import com.vivo.mobilead.stub.server.AdServerStub;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.view.reward.RewardVideoAdView;
import com.vivo.mobilead.videocache.VideoCacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnifiedRewardVideoAdTest {
    /**
     * The same application object backs the ad, the connectivity shadow and the cache lookups in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by both the ad listener and the media listener; JUnit makes a new test object per
     * method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each callback becomes one word; a failure also carries its error code, such as "failed
     * 40212", so tests can compare the whole list as one string.
     */
    private final UnifiedVivoRewardVideoAdListener listener = new UnifiedVivoRewardVideoAdListener() {
        public void onAdReady() { calls.add("ready"); }
        public void onAdFailed(VivoAdError error) { calls.add("failed " + error.getCode()); }
        public void onAdClick() { calls.add("click"); }
        public void onAdShow() { calls.add("show"); }
        public void onAdClose() { calls.add("close"); }
        public void onRewardVerify() { calls.add("reward"); }
    };

    /**
     * Makes the shadowed ConnectivityManager report a connected wifi network; the third test later
     * sets the active network to null to go off wifi.
     */
    private void setWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns as soon as requestAd is called, without waiting, so callers wait on the size of
     * calls; the media listener adds "cached" once the video is cached.
     */
    private UnifiedRewardVideoAd request(String positionId) {
        UnifiedRewardVideoAd ad = new UnifiedRewardVideoAd(app, new AdParams.Builder(positionId).build(), listener);
        ad.setMediaListener(() -> calls.add("cached"));
        ad.requestAd();
        return ad;
    }

    private static long count(AdServerStub server, String event) {
        // Matches the raw report text for the exact pair "event":"<name>" rather than parsing it,
        // so count(server, "win") counts only reports with that event.
        return server.getReports().stream().filter(r -> r.contains("\"event\":\"" + event + "\"")).count();
    }

    // Shows the ad over an activity, as an app does; gives the video view that went on screen.
    private RewardVideoAdView show(UnifiedRewardVideoAd ad) {
        // setup drives the activity to resumed, so the ad can attach its view to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ad.show(activity);
        // Waiting for "show" makes sure the ad view is already in the decor before it is read
        // below.
        TestServer.waitFor(() -> calls.contains("show"));
        // Takes the decor's last child, expecting the ad view to have been added on top of the
        // activity content.
        return (RewardVideoAdView) decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void loadsShowsAndReleasesRewardVideo() {
        // Each test starts its own server and stops it in finally, so a failed assertion still
        // frees it.
        AdServerStub server = TestServer.start();
        try {
            setWifi();
            UnifiedRewardVideoAd ad = request("reward_vivo");
            // Two callbacks are expected here, and the next line checks that ready comes before
            // cached.
            TestServer.waitFor(() -> calls.size() == 2);
            assertEquals("[ready, cached]", calls.toString());
            // 2500 and "A" are the price and level this server returns for reward_vivo.
            assertEquals(2500, ad.getPrice());
            assertEquals("A", ad.getPriceLevel());
            // The win and loss notifications send their reports asynchronously, which is why the
            // wait below counts them.
            ad.sendWinNotification(2500);
            ad.sendLossNotification(2500, 1, 2, "other");
            // The cache key is the full video URL, which includes the port picked when this server
            // started.
            File video = VideoCacheManager.getInstance().getCacheFile("http://127.0.0.1:" + server.getPort() + "/media/reward1.mp4");
            // Waits until the video file has bytes and the win, loss and result reports have all
            // arrived.
            TestServer.waitFor(() -> video.length() > 0 && count(server, "win") >= 1 && count(server, "loss") >= 1
                    && count(server, "result") >= 1);

            RewardVideoAdView view = show(ad);
            // Child 0 of the ad view is the VideoView.
            VideoView videoView = (VideoView) view.getChildAt(0);
            // The video plays from the cached file path rather than from the URL.
            assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
            videoView.performClick();
            // Firing the completion listener stands for the video reaching its end, which gives
            // the "reward" callback.
            shadowOf(videoView).getOnCompletionListener().onCompletion(null);
            // Clicking child 1 closes the ad: "close" is recorded and the view leaves the window,
            // so its parent becomes null.
            view.getChildAt(1).performClick();
            assertEquals("[ready, cached, show, click, reward, close]", calls.toString());
            assertEquals(null, view.getParent());

            // destroy deletes the cached video file.
            ad.destroy();
            assertFalse(video.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorsReachListenerOnce() {
        AdServerStub server = TestServer.start();
        try {
            // An unknown position fails with 40212.
            request("reward_unknown");
            TestServer.waitFor(() -> calls.size() == 1);
            assertEquals("failed 40212", calls.get(0));

            // A position with no ads fails with 40218.
            UnifiedRewardVideoAd empty = request("empty_pos");
            TestServer.waitFor(() -> calls.size() == 2);
            assertEquals("failed 40218", calls.get(1));
            // A second request on the same ad is reported to the server as a second load_failed,
            // but the assertion below shows only one "failed 40218" reached the listener.
            empty.requestAd();
            TestServer.waitFor(() -> count(server, "load_failed") >= 2);

            UnifiedRewardVideoAd ad = request("reward_vivo");
            // Four entries: the two failures so far, then ready and cached for reward_vivo.
            TestServer.waitFor(() -> calls.size() == 4);
            // Showing with a null activity gives failure 402128 instead of show.
            ad.show(null);
            assertEquals("[failed 40212, failed 40218, ready, cached, failed 402128]", calls.toString());
        } finally {
            server.stop();
        }
    }

    /**
     * isTemplateAd returns the non-null "template" when template is true and null otherwise; the
     * item is loaded with AdData whose video.videoUrl is the given path, then selected.
     */
    private ThirdRewardVideoAdWrap item(String videoPath, boolean template) throws Exception {
        ThirdRewardVideoAdWrap item = new ThirdRewardVideoAdWrap(app, new AdParams.Builder("reward_vivo").build()) {
            @Override
            public Object isTemplateAd() {
                return template ? "template" : null;
            }
        };
        item.loadAd(new AdData(new JSONObject().put("adId", "a").put("token", "t")
                .put("video", new JSONObject().put("videoUrl", videoPath)), "r"), 0);
        // onSelected follows loadAd; the test relies on this order to start the item's video
        // handling.
        item.onSelected();
        return item;
    }

    @Test
    public void vivoItemPreloadsOnWifiOnlyAndReportsCacheErrorOnce() throws Exception {
        AdServerStub server = TestServer.start();
        try {
            String base = "http://127.0.0.1:" + server.getPort();
            setWifi();
            // On wifi, one template item with a real video and one plain item whose video URL does
            // not exist.
            item(base + "/media/template.mp4", true);
            ThirdRewardVideoAdWrap broken = item(base + "/media/missing", false);
            // The missing URL gives exactly one video_cache_error report.
            TestServer.waitFor(() -> count(server, "video_cache_error") == 1);
            // A new VideoCacheListener for the broken item gets the same 404 error twice.
            ThirdRewardVideoAdWrap.VideoCacheListener cacheListener = new ThirdRewardVideoAdWrap.VideoCacheListener(broken);
            cacheListener.onCacheError(new CacheError(404, "again"));
            cacheListener.onCacheError(new CacheError(404, "again"));

            // Off wifi: the round ends with nothing cached, and the show plays the url.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            UnifiedRewardVideoAd ad = request("reward_vivo");
            // Waits for at least two cache error reports and for the round's result report.
            TestServer.waitFor(() -> count(server, "video_cache_error") >= 2 && count(server, "result") == 1);
            // Exactly two cache error reports exist in total, and at least one carries code 404.
            assertEquals(2, count(server, "video_cache_error"));
            assertTrue(server.getReports().toString().contains("\"code\":404"));
            // The template item's video was never left in the cache.
            assertFalse(VideoCacheManager.getInstance().getCacheFile(base + "/media/template.mp4").exists());
            String url = base + "/media/reward1.mp4";
            // Off wifi, the reward video is not cached.
            assertFalse(VideoCacheManager.getInstance().getCacheFile(url).exists());
            // The shown VideoView plays the remote URL itself.
            assertEquals(url, shadowOf((VideoView) show(ad).getChildAt(0)).getVideoPath());
        } finally {
            server.stop();
        }
    }
}
