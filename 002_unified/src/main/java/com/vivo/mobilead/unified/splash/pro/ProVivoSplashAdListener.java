package com.vivo.mobilead.unified.splash.pro;

import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * The pro app's splash listener: the ready ad's controller, or the failure.
 */
public interface ProVivoSplashAdListener {
    void onAdLoadSuccess(ProSplashAdController controller);

    void onAdFailed(VivoAdError error);
}
