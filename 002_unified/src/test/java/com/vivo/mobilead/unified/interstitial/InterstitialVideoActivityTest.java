/*
 * Builds InterstitialVideoActivity directly from an ad placed in AdCacheManager under a request id
 * that is passed as an intent extra. The tests check the show and close events, the cache cleanup
 * on destroy, an immediate failure when there is no playable video, and the rule that a swipe
 * starting in the top band does not count as a click. Events serves as both the ad listener and
 * the media listener for each cached entry.
 */
package com.vivo.mobilead.unified.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.cache.AdCacheManager;
import com.vivo.mobilead.unified.base.view.reward.RewardVideoAdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialVideoActivityTest {

    private static ActivityController<InterstitialVideoActivity> start(String id, String adJson, Events events) throws Exception {
        // A null JSON caches a null ad, which is the case where the activity has nothing to play.
        AdCacheManager.getInstance().put(id, adJson == null ? null : new AdData(new JSONObject(adJson), id), events, events);
        Intent intent = new Intent().putExtra("ad_request_id", id);
        // setup() runs create, start and resume, so any failure or show event is already recorded
        // when this returns.
        return Robolectric.buildActivity(InterstitialVideoActivity.class, intent).setup();
    }

    /**
     * Sends a down and an up at x=5 and returns whether the up was consumed. The looper is then
     * idled so that click handling posted to it runs before the caller checks events.
     */
    private static boolean swipe(InterstitialVideoActivity activity, float fromY, float toY) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        boolean consumed = activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }

    @Test
    public void showsCachedVideoUntilBack() throws Exception {
        Events events = new Events();
        ActivityController<InterstitialVideoActivity> controller = start("r1",
                "{\"adId\":\"a1\",\"video\":{\"videoUrl\":\"http://x/v.mp4\"}}", events);
        InterstitialVideoActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof RewardVideoAdView);
        // Show is reported once the activity is set up, before any user input.
        assertEquals("[show]", events.list.toString());

        activity.onBackPressed();
        assertEquals("[show, close]", events.list.toString());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity removes its cached ad entry.
        assertNull(AdCacheManager.getInstance().getAdItemData("r1"));
    }

    @Test
    public void failsWithoutPlayableAdAndGuardsTopBand() throws Exception {
        Events noAd = new Events();
        assertTrue(start("r2", null, noAd).get().isFinishing());
        // An ad with no video also fails with 402140 and finishes the activity at once.
        assertEquals("[402140]", noAd.list.toString());
        Events noVideo = new Events();
        assertTrue(start("r3", "{\"adId\":\"a3\"}", noVideo).get().isFinishing());
        assertEquals("[402140]", noVideo.list.toString());

        // Top slide-down click off: a downward swipe from the top band never clicks the video.
        Events events = new Events();
        InterstitialVideoActivity activity = start("r4", "{\"adId\":\"a4\",\"video\":{\"videoUrl\":\"http://x/v.mp4\"},"
                + "\"adConfig\":{\"topSlideDownToClick\":false,\"topSlideDownDp\":40}}", events).get();
        View video = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A swipe from y=2, inside the top band, is consumed and presses the video, but no click
        // reaches the listener.
        assertTrue(swipe(activity, 2, 200));
        assertTrue(video.isPressed());
        assertFalse(events.has("click"));
        // The same swipe starting at y=100 does produce a click.
        swipe(activity, 100, 200);
        assertTrue(events.has("click"));
    }
}
