/*
 * Splash ad for the VIVO source: loadAd stores the ad data and prepares it through the base class.
 * The show reports are split so each show is reported once, at show start for non-preloaded ads
 * and at show end for preloaded ones. notifyAdReady hands the prepared splash view to the listener
 * or reports a failure if none was built.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.SplashReportBuilder;

public class VivoSplashAd extends AbstractSplashAd {

  public VivoSplashAd(Context context, AdParams adParams) {
    super(context, adParams);
  }

  @Override
  public void loadAd(AdData adData, long sdkInitTime) {
    super.adData = adData;
    prepareAd(adData, sdkInitTime);
  }

  @Override
  protected void reportShowStart() {
    super.reportShowStart();

    // Non-preloaded ads report success when the show starts; reportShowEnd covers the preloaded
    // case.
    if (!preload) {
      report(new SplashReportBuilder()
        .setSourceType(AdSource.VIVO)
        .setSuccess(true)
        .setAdId(adData.getAdId())
        .setToken(adData.getToken())
        .setShowPriority(adData.getShowPriority())
        .setMaterialId(adData.getMaterialId()));
    }
  }

  @Override
  protected void reportShowEnd() {
    super.reportShowEnd();

    if (preload) {
      report(new SplashReportBuilder()
        .setSourceType(AdSource.VIVO)
        .setSuccess(true)
        .setAdId(adData.getAdId())
        .setToken(adData.getToken())
        .setShowPriority(adData.getShowPriority())
        .setMaterialId(adData.getMaterialId()));
    }
  }

  @Override
  public void notifyAdReady() {
    if (unifiedListener != null) {
      // With no built splashAd the listener gets a failure instead of a ready event, and so does
      // the pro listener below.
      if (splashAd != null) {
        splashAd.prepare();
        unifiedListener.onAdReady(this.splashAd);
        readyTime = System.currentTimeMillis();
      } else {
        unifiedListener.onAdFailed(new VivoAdError(40218, "没有广告，建议过一会儿重试"));
      }
    }

    if (proListener != null) {
      if (splashAd != null) {
        proListener.onAdLoadSuccess(proController);
      } else {
        proListener.onAdFailed(new VivoAdError(40218, "没有广告，建议过一会儿重试"));
      }
    }
  }

  /**
   * Every VIVO load error is reported with the ad id, token and priority taken from the error,
   * after the base handling has run.
   */
  @Override
  public void onAdError(AdError adError) {
    super.onAdError(adError);
    report(new SplashReportBuilder()
      .setSourceType(AdSource.VIVO)
      .setSuccess(false)
      .setAdId(adError.getADID())
      .setToken(adError.getToken())
      .setShowPriority(adError.getShowPriority())
      .setErrorCode(adError.getErrorCode())
      .setErrorMsg(adError.getErrorMsg()));
  }

}
