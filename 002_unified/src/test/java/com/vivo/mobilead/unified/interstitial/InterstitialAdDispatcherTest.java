/*
 * Drives InterstitialAdDispatcher through load or preload, price queries, win and loss notices,
 * show and destroy against the stub server, with Events recording the callbacks. A video ad shows
 * by starting InterstitialVideoActivity; the test captures that intent and builds the activity
 * itself in order to click inside it. An image ad shows as a card in a dialog instead. After
 * destroy, the listener stored in AdCacheManager under the show's request id is expected to be
 * null.
 */
package com.vivo.mobilead.unified.interstitial;

import static com.vivo.mobilead.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.cache.AdCacheManager;
import com.vivo.mobilead.stub.server.AdServerStub;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.interstitial.newstyle.BigCardInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdDispatcherTest {

    /**
     * Both the ad listener and the media listener are the same Events, so one list holds ready,
     * cached and failure entries together.
     */
    private static InterstitialAdDispatcher load(Activity activity, String position, Events events, boolean preload) {
        InterstitialAdDispatcher ad = new InterstitialAdDispatcher(activity, new AdParams.Builder(position).build(), events);
        ad.setMediaListener(events);
        if (preload) ad.preloadAd(); else ad.loadAd();
        // The wait ends on a failure code alone, or on ready together with cached. For example,
        // ["40212"] ends the wait at once, while ["ready"] keeps waiting until "cached" arrives.
        waitFor(() -> !events.list.isEmpty() && (events.has("cached") || !events.has("ready")));
        return ad;
    }

    @Test
    public void loadsShowsVideoAndSendsNotices() {
        AdServerStub server = TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = new Events();
        InterstitialAdDispatcher ad = load(activity, "interstitial_video", events, false);
        assertTrue(events.has("ready", "cached"));
        // The stub's video ad is priced at 1800 with level "A".
        assertEquals(1800, ad.getPrice());
        assertEquals("A", ad.getPriceLevel());

        ad.sendWinNotification(1800);
        ad.sendLossNotification(2000, 1, 2, "other");
        // Both the win and the loss notice must reach the server with the ad id fragment "-iv1".
        waitFor(() -> TestServer.reported(server, "\"win\"", "-iv1") && TestServer.reported(server, "\"loss\"", "-iv1"));

        ad.showAd(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A video ad is shown by starting InterstitialVideoActivity.
        assertEquals(InterstitialVideoActivity.class.getName(), intent.getComponent().getClassName());
        InterstitialVideoActivity video = Robolectric.buildActivity(InterstitialVideoActivity.class, intent).setup().get();
        ViewGroup adView = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the ad view produces the click and the second closes the ad, which
        // finishes the activity.
        adView.getChildAt(0).performClick();
        adView.getChildAt(1).performClick();
        assertTrue(events.has("show", "click", "close"));
        assertTrue(video.isFinishing());

        // After destroy the ad hands no listener to the show.
        ad.destroy();
        ad.showAd(activity);
        // The request id extra links this show to its entry in AdCacheManager.
        String id = shadowOf(activity).getNextStartedActivity().getStringExtra("ad_request_id");
        assertNull(AdCacheManager.getInstance().getInterstitialListener(id));
        server.stop();
    }

    /**
     * Depth-first search that reports whether any view in the tree is an instance of the given
     * type.
     */
    private static boolean find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void preloadsAndFailsWithCodes() {
        AdServerStub server = TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events preloaded = new Events();
        load(activity, "interstitial_video", preloaded, true);
        assertTrue(preloaded.has("ready", "cached"));

        // CSJ bids too: its adapter has no ad, so the VIVO ad wins.
        TTAdSdk.init(activity, new TTAdConfig.Builder().appId("x").build());
        Events mixed = new Events();
        InterstitialAdDispatcher mix = load(activity, "interstitial_mix", mixed, false);
        assertTrue(mixed.has("ready", "cached"));
        // The mixed position's VIVO ad is priced at 1600.
        assertEquals(1600, mix.getPrice());
        // Waits for the round's result report that carries code 402114.
        waitFor(() -> TestServer.reported(server, "\"result\"", "402114"));
        // An image ad shows as the card its style names, in a dialog.
        mix.showAd(activity);
        waitFor(() -> mixed.has("show"));
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), BigCardInterstitial.class));
        // The image ad showed in a dialog, so no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After destroy the card shows and closes with no listener to tell.
        mix.destroy();
        mix.showAd(activity);
        // Dismissing the dialog must work even though destroy() left no listener to tell.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        Events unknown = new Events();
        InterstitialAdDispatcher none = load(activity, "no_such_pos", unknown, false);
        assertEquals("40212", unknown.list.get(0));
        // With no ad, the price is -1001 and the price level is an empty string.
        assertEquals(-1001, none.getPrice());
        assertEquals("", none.getPriceLevel());
        Events empty = new Events();
        load(activity, "empty_pos", empty, false);
        assertEquals("40218", empty.list.get(0));
        server.stop();
    }
}
