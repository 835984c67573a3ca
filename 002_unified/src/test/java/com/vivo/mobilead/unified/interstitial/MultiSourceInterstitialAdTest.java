/*
 * Repeats the interstitial checks through MultiSourceInterstitialAd. It loads with loadPrimary()
 * or loadSecondary(), shows with attachActivity() and drops its listener with release(). Each test
 * starts the stub server and records callbacks in Events. The shown activity's listener is read
 * back from AdCacheManager by the intent's request id.
 */
package com.vivo.mobilead.unified.interstitial;

import static com.vivo.mobilead.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vivo.mobilead.TestServer;
import com.vivo.mobilead.cache.AdCacheManager;
import com.vivo.mobilead.stub.server.AdServerStub;
import com.vivo.mobilead.unified.base.AdParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiSourceInterstitialAdTest {

    @Test
    public void loadsAttachesAndReleases() {
        AdServerStub server = TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = new Events();
        MultiSourceInterstitialAd ad = new MultiSourceInterstitialAd(activity, new AdParams.Builder("interstitial_video").build(), events);
        ad.setMediaListener(events);
        ad.loadPrimary();
        waitFor(() -> events.has("ready", "cached"));
        assertEquals(1800, ad.getPrice());
        assertEquals("A", ad.getPriceLevel());

        ad.sendWinNotification(1800);
        ad.sendLossNotification(2000, 1, 2, "other");
        waitFor(() -> TestServer.reported(server, "\"win\"", "-iv1") && TestServer.reported(server, "\"loss\"", "-iv1"));

        ad.attachActivity(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The cache holds the very Events instance given to the ad as the listener for this show.
        assertSame(events, AdCacheManager.getInstance().getInterstitialListener(intent.getStringExtra("ad_request_id")));

        ad.release();
        // After release(), showing still starts the activity, but with no listener in the cache.
        ad.attachActivity(activity);
        String id = shadowOf(activity).getNextStartedActivity().getStringExtra("ad_request_id");
        assertNull(AdCacheManager.getInstance().getInterstitialListener(id));
        server.stop();
    }

    @Test
    public void loadsSecondaryAndFailsWithCodes() {
        AdServerStub server = TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The CSJ source has no ad, so the VIVO ad of the mixed position wins.
        Events mixed = new Events();
        MultiSourceInterstitialAd mix = new MultiSourceInterstitialAd(activity, new AdParams.Builder("interstitial_mix").build(), mixed);
        mix.setMediaListener(mixed);
        // The secondary load on the mixed position still ends with the VIVO ad.
        mix.loadSecondary();
        waitFor(() -> mixed.has("ready", "cached"));
        assertEquals(1600, mix.getPrice());

        Events unknown = new Events();
        MultiSourceInterstitialAd none = new MultiSourceInterstitialAd(activity, new AdParams.Builder("no_such_pos").build(), unknown);
        none.loadPrimary();
        // This is read without waiting, so the unknown-position failure must already be recorded
        // when loadPrimary() returns.
        assertEquals("40212", unknown.list.get(0));
        assertEquals(-1001, none.getPrice());
        assertEquals("", none.getPriceLevel());
        Events empty = new Events();
        new MultiSourceInterstitialAd(activity, new AdParams.Builder("empty_pos").build(), empty).loadPrimary();
        // The empty-position failure arrives later, so the test waits for it and then expects
        // exactly one code.
        waitFor(() -> !empty.list.isEmpty());
        assertEquals("[40218]", empty.list.toString());
        server.stop();
    }
}
