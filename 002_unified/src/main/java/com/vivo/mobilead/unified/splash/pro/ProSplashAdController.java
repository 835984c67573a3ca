package com.vivo.mobilead.unified.splash.pro;

import android.view.View;

/**
 * What the pro app gets for a ready splash ad: bound to the ad's reporter, it is
 * told of the ad's show, click, skip and time over, and reports each.
 */
public class ProSplashAdController {
    private ProSplashAdReporter reporter;

    public void bind(ProSplashAdReporter reporter, View view) {
        this.reporter = reporter;
    }

    public void notifyShow() {
        report("show");
    }

    public void notifyClick() {
        report("click");
    }

    public void notifySkip() {
        report("skip");
    }

    public void notifyTimeOver() {
        report("time_over");
    }

    private void report(String action) {
        if (reporter != null) {
            reporter.report(action);
        }
    }
}
