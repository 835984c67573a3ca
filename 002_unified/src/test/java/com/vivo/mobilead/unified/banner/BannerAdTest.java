/*
 * Tests banner loading through BannerAdLoader and MultiSourceBannerAd against a stub ad server
 * that is started before each test and stopped after it. Every ad reports to one shared listener,
 * which appends either the ready view or the failure code to a list. The test reads that list in
 * order through next(), which waits for each new entry. shown() flattens a view tree into text so
 * that assertions can compare what the banner displays. Each entry point is checked the same way
 * for a plain VIVO position, a mixed position, unknown and empty positions, and destroy before
 * delivery.
 */
package com.vivo.mobilead.unified.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.stub.server.AdServerStub;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private AdServerStub server;
    private Activity activity;
    /** What the app listener got: the ready view, or the failure code. */
    private final List<Object> got = new ArrayList<>();
    /**
     * Index of the next unread entry in got. Only next() advances it, so each callback result is
     * consumed once and in arrival order.
     */
    private int seen;
    private final UnifiedVivoBannerAdListener listener = new UnifiedVivoBannerAdListener() {
        @Override
        public void onAdReady(View adView) {
            got.add(adView);
        }

        @Override
        public void onAdFailed(VivoAdError error) {
            got.add(error.getCode());
        }
    };

    @Before
    public void setUp() {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds parameters that carry only the position id, with every other builder field left at
     * its default.
     */
    private static AdParams params(String positionId) {
        return new AdParams.Builder(positionId).build();
    }

    /** The texts of the view's TextViews, and "image" for an ImageView showing a picture. */
    private static String shown(View view) {
        // Recursion ends at text and image leaves. An ImageView with no drawable adds nothing,
        // which is why a destroyed banner reads as an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + ";";
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null ? "image;" : "";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither text, image nor
        // group contribute nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Whether the position's round sent its result event. */
    private boolean resultSent(String positionId) {
        // Both fragments must appear in the reports that the server has received, so another
        // position's result report does not count.
        return TestServer.reported(server, "\"event\":\"result\"", "\"positionId\":\"" + positionId + "\"");
    }

    private Object next() {
        // Blocks until the listener has added an entry beyond seen, then returns that entry. The
        // calls after it see the entry that follows.
        TestServer.waitFor(() -> got.size() > seen);
        return got.get(seen++);
    }

    /** The mixed round ends with CSJ's failure and VIVO's banner shown once; only the loser is destroyed. */
    private void assertOneVivoWinner() {
        View view = (View) next();
        TestServer.waitFor(() -> resultSent("banner_mix"));
        // The round's report must carry this source-status prefix, with one source marked
        // successful and the other marked failed.
        assertTrue(TestServer.reported(server, "\"sourceStatus\":\"1:1: ,2:0:"));
        assertEquals("image;Mixed banner;Banner with a CSJ bidder;", shown(view));
        // Exactly one callback reached the app, so the losing source's failure is not passed on to
        // the listener.
        assertEquals(1, got.size());
    }

    /** destroy() before the winner arrives: the round ends and nothing reaches the app. */
    private void assertDestroyLeavesNothing(BannerAdCore ad) {
        // Records the count first because earlier rounds in the same test have already added
        // entries.
        int before = got.size();
        ad.requestAd();
        // destroy() runs right after the request, before any result can come back. The wait on the
        // result report confirms that the round still finished on the server side.
        ad.destroy();
        TestServer.waitFor(() -> resultSent("banner_vivo"));
        assertEquals(before, got.size());
    }

    @Test
    public void loaderShowsVivoBanner() {
        BannerAdLoader loader = new BannerAdLoader(activity, params("banner_vivo"), listener);
        loader.requestAd();
        View view = (View) next();
        assertEquals("image;Banner title;A plain banner ad;", shown(view));
        loader.destroy();
        // After destroy the same view object no longer shows its image or texts.
        assertEquals("", shown(view));
    }

    @Test
    public void loaderMixUnknownEmptyAndDestroy() {
        // The CSJ SDK is initialised before the mixed position is requested.
        TTAdSdk.init(activity, new TTAdConfig.Builder().appId("x").build());
        new BannerAdLoader(activity, params("banner_mix"), listener).requestAd();
        assertOneVivoWinner();
        TestServer.waitFor(() -> TestServer.reported(server, "\"checkCodes\":\"0:5002\""));

        new BannerAdLoader(activity, params("unknown_pos"), listener).requestAd();
        // An unknown position fails with 40212, while a known position with no ads fails with
        // 40218.
        assertEquals(40212, next());
        new BannerAdLoader(activity, params("empty_pos"), listener).requestAd();
        assertEquals(40218, next());
        assertDestroyLeavesNothing(new BannerAdLoader(activity, params("banner_vivo"), listener));
    }

    @Test
    public void multiSourceShowsVivoBanner() {
        // MultiSourceBannerAd starts its round with loadAds() rather than requestAd().
        new MultiSourceBannerAd(activity, params("banner_vivo"), listener).loadAds();
        assertEquals("image;Banner title;A plain banner ad;", shown((View) next()));
    }

    @Test
    public void multiSourceMixUnknownEmptyAndDestroy() {
        new MultiSourceBannerAd(activity, params("banner_mix"), listener).loadAds();
        assertOneVivoWinner();

        new MultiSourceBannerAd(activity, params("unknown_pos"), listener).loadAds();
        assertEquals(40212, next());
        new MultiSourceBannerAd(activity, params("empty_pos"), listener).loadAds();
        assertEquals(40218, next());
        assertDestroyLeavesNothing(new MultiSourceBannerAd(activity, params("banner_vivo"), listener));
    }
}
