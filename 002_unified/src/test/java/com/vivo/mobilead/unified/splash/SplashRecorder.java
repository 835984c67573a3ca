/*
 * Records both splash listener interfaces into one ordered list, keeps the ready view and the pro
 * controller for tests to read, and puts the view on screen the way an app does. One onAdFailed
 * method serves both interfaces, so a failure sent to both listeners is recorded twice.
 */
package com.vivo.mobilead.unified.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.pro.ProSplashAdController;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The app's splash listeners: records what they hear, in order.
class SplashRecorder implements UnifiedVivoSplashAdListener, ProVivoSplashAdListener {
    /**
     * Thread-safe, because callbacks may arrive on other threads while the test thread polls the
     * list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a test polling from its own thread sees the value set by a callback.
     */
    volatile View view;
    volatile ProSplashAdController controller;
    // Shows the view inside onAdReady, as apps do.
    boolean showOnReady;

    /**
     * Orientation 1 and 2 are the values used by the tests; with 2, only source 1 is loaded.
     */
    static AdParams params(String positionId, int orientation) {
        return new AdParams.Builder(positionId).setSplashOrientation(orientation).build();
    }

    // Shows the ready view as an app does: the content of an activity; show comes on the next turn.
    void show() {
        attach();
        // The show callback is posted to the main looper, so it arrives only once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void attach() {
        // Each call builds a new activity and makes the view its whole content.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
    }

    @Override
    public void onAdReady(View view) {
        // The view is stored before the event is added, so a test that sees "ready" can already
        // read it.
        this.view = view;
        events.add("ready");
        if (showOnReady) {
            attach();
        }
    }

    @Override
    public void onAdFailed(VivoAdError error) {
        events.add("failed " + error.getCode());
    }

    @Override
    public void onAdClick() {
        events.add("click");
    }

    @Override
    public void onAdSkip() {
        events.add("skip");
    }

    @Override
    public void onAdTimeOver() {
        events.add("timeover");
    }

    @Override
    public void onAdShow() {
        events.add("show");
    }

    @Override
    public void onAdLoadSuccess(ProSplashAdController controller) {
        // The controller is set before "pro" is added; tests wait on controller != null.
        this.controller = controller;
        events.add("pro");
    }
}
