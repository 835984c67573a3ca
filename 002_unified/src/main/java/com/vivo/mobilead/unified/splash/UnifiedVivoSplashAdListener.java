package com.vivo.mobilead.unified.splash;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * The app's splash listener: the ready splash view, the failure, and what happens while it shows.
 */
public interface UnifiedVivoSplashAdListener {
    void onAdReady(View view);

    void onAdFailed(VivoAdError error);

    void onAdClick();

    void onAdSkip();

    void onAdTimeOver();

    void onAdShow();
}
