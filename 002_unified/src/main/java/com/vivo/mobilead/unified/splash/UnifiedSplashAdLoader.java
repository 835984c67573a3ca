/*
 * Fetches a splash ad for one position from several ad sources and turns the chosen result into a
 * ready ad for the app's listeners. requestSplashAd runs on a worker thread: it checks the
 * per-source configs, gathers bidding tokens from the third-party SDKs that qualify, starts the
 * bid request and reports which sources took part. loadAds is then called with the returned ads;
 * it builds one source-specific ad per usable entry and loads each. The shared AdResponseAggregator
 * later calls loadCallback, whose onSelected makes one ad current. Win, loss, price and destroy
 * calls go to that current ad.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.vivo.ad.entity.AdSourceConfig;
import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.model.AdResponseData;
import com.vivo.mobilead.unified.base.AdLoadCallback;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.AdResponseAggregator;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.util.AdConfigLoader;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdReportSender;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.AdSdkStatus;
import com.vivo.mobilead.util.AdShowTracker;
import com.vivo.mobilead.util.AdTypeResolver;
import com.vivo.mobilead.util.CsjSdkChecker;
import com.vivo.mobilead.util.GdtSdkChecker;
import com.vivo.mobilead.util.KsSdkChecker;
import com.vivo.mobilead.util.ScreenUtils;
import com.vivo.mobilead.util.SplashPositionToken;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Loads splash ads from several ad sources and shows the one that is selected.
 */
public class UnifiedSplashAdLoader extends BaseSplashAd {
  /**
   * Source configs keyed by AdSource constants, loaded once in the constructor; when null or
   * empty, every request fails at once with error 40212.
   */
  private HashMap<Integer, AdSourceConfig> adConfigs;
  /**
   * Set only in onSelected; until then the price getters return defaults and win, loss and
   * destroy calls do nothing.
   */
  private AbstractSplashAd currentAd;
  /**
   * Holds at most one ad per source type, because put replaces an earlier entry with the same key;
   * a second ad of one type therefore overwrites the first.
   */
  private SparseArray<AbstractSplashAd> adsByType;
  /**
   * Makes notifyAdFailed deliver at most one failure to the listener, however many error paths
   * reach it.
   */
  private boolean adFailedNotified;
  private final String positionToken;
  /**
   * Shared with every child ad and given loadCallback in loadAds, so the child ads and this loader
   * report through one object.
   */
  private AdResponseAggregator splashReporter;

  public UnifiedSplashAdLoader(Context context, AdParams adParams, UnifiedVivoSplashAdListener listener, ProVivoSplashAdListener proListener) {
    super(context, adParams);

    super.listener = listener;
    super.proListener = proListener;

    adsByType = new SparseArray<>();
    adConfigs = AdConfigLoader.getPositionConfigs(super.adParams.getPositionId());

    positionToken = SplashPositionToken.create(PositionManager.getInstance().getPosition(adParams.getPositionId()));
    splashReporter = new AdResponseAggregator(adConfigs, requestId, super.adParams.getPositionId());
  }

  /**
   * Returns null when the source has no config, for an unknown type, or for CSJ, GDT and KS
   * whenever the splash orientation is not 1. Only the VIVO ad also carries the WeChat app id.
   */
  private AbstractSplashAd createAd(int orderType) {

    if (orderType == AdSource.VIVO) {
      AdSourceConfig adConfig = adConfigs.get(AdSource.VIVO);

      if (adConfig == null) {
        return null;
      }

      AdParams adParams = new AdParams.Builder(adConfig.positionId)
          .setSplashOrientation(super.adParams.getSplashOrientation())
          .setFloorPrice(super.adParams.getFloorPrice())
          .setWxAppid(super.adParams.getWxAppId())
          .build();
      return new VivoSplashAd(super.context, adParams);

    } else if (orderType == AdSource.CSJ) {
      AdSourceConfig adConfig = adConfigs.get(AdSource.CSJ);

      if (adConfig == null || super.adParams.getSplashOrientation() != 1) {
        return null;
      }

      AdParams adParams = new AdParams.Builder(adConfig.positionId)
          .setSplashOrientation(super.adParams.getSplashOrientation())
          .setFloorPrice(super.adParams.getFloorPrice())
          .build();
      return new CsjSplashAd(super.context, adParams);

    } else if (orderType == AdSource.GDT) {
      AdSourceConfig adConfig = adConfigs.get(AdSource.GDT);

      if (adConfig == null || super.adParams.getSplashOrientation() != 1) {
        return null;
      }

      AdParams adParams = new AdParams.Builder(adConfig.positionId)
          .setSplashOrientation(super.adParams.getSplashOrientation())
          .setFloorPrice(super.adParams.getFloorPrice())
          .build();
      return new GdtSplashAd(super.context, adParams);

    } else if (orderType == AdSource.KS) {
      AdSourceConfig adConfig = adConfigs.get(AdSource.KS);

      if (adConfig == null || super.adParams.getSplashOrientation() != 1) {
        return null;
      }

      AdParams adParams = new AdParams.Builder(adConfig.positionId)
          .setSplashOrientation(super.adParams.getSplashOrientation())
          .setFloorPrice(super.adParams.getFloorPrice())
          .build();
      return new KsSplashAd(super.context, adParams);
    }

    return null;
  }

  /**
   * Returns "0" whenever a non-empty "gdtToken" was collected. Otherwise the first failing check
   * decides, in this order: missing config or position id, SDK unavailable, orientation not 1,
   * checker not ready. If all pass it returns "5001". With orientation 2 and a valid config on an
   * available SDK the result is "5005".
   */
  private static String getGdtStatusCode(AdSourceConfig adConfig,
                                         int orientation,
                                         HashMap<String, String> sdkTokens) {
    if (sdkTokens != null && !TextUtils.isEmpty(sdkTokens.get("gdtToken"))) {
      return "0";
    } else {
      if (adConfig == null || TextUtils.isEmpty(adConfig.positionId)) {
        return "5002";
      }
      if (!AdSdkStatus.isGdtAvailable()) {
        return "5003";
      }
      if (orientation != 1) {
        return "5005";
      }
      if (!GdtSdkChecker.isReady()) {
        return "5004";
      }
      return "5001";
    }
  }

  /**
   * Same check order as the GDT version, keyed on "ksToken" and the KS availability and readiness
   * checks.
   */
  private static String getKsStatusCode(AdSourceConfig adConfig,
                                        int orientation,
                                        HashMap<String, String> sdkTokens) {
    if (sdkTokens != null && !TextUtils.isEmpty(sdkTokens.get("ksToken"))) {
      return "0";
    } else {
      if (adConfig == null || TextUtils.isEmpty(adConfig.positionId)) {
        return "5002";
      }
      if (!AdSdkStatus.isKsAvailable()) {
        return "5003";
      }
      if (orientation != 1) {
        return "5005";
      }
      if (!KsSdkChecker.isReady()) {
        return "5004";
      }
      return "5001";
    }
  }

  /**
   * Same check order as the GDT version, keyed on "csjToken" and the CSJ availability and
   * readiness checks.
   */
  private static String getCsjStatusCode(AdSourceConfig adConfig,
                                         int orientation,
                                         HashMap<String, String> sdkTokens) {
    if (sdkTokens != null && !TextUtils.isEmpty(sdkTokens.get("csjToken"))) {
      return "0";
    } else {
      if (adConfig == null || TextUtils.isEmpty(adConfig.positionId)) {
        return "5002";
      }
      if (!AdSdkStatus.isCsjAvailable()) {
        return "5003";
      }
      if (orientation != 1) {
        return "5005";
      }
      if (!CsjSdkChecker.isReady()) {
        return "5004";
      }
      return "5001";
    }
  }

  @Override
  public void requestSplashAd() {
    // The config checks, token gathering and reports run on a worker thread, so
    // listener.onAdFailed here is called off the caller's thread.
    ThreadUtils.runOnWorker(new SafeRunnable() {
      @Override
      public void safelyRun() {
        if (adConfigs == null || adConfigs.isEmpty()) {
          if (listener != null) {
            listener.onAdFailed(new VivoAdError(40212, "广告配置未获取，请杀掉进程重新进应用尝试"));
          }
          return;
        }
        AdSourceConfig vivoAdConfig = adConfigs.get(AdSource.VIVO);
        // the vivo source config is required
        if (vivoAdConfig == null) {
          if (listener != null) {
            listener.onAdFailed(new VivoAdError(40212, "广告配置未获取，请杀掉进程重新进应用尝试"));
          }
          return;
        }

        // orderTypeBuilder always starts with VIVO, followed by each source whose tokens were
        // requested. cpClientBuilder joins the CSJ, GDT and KS status codes with colons, e.g.
        // "0:5002:5003".
        StringBuilder cpClientBuilder = new StringBuilder();
        StringBuilder orderTypeBuilder = new StringBuilder();
        orderTypeBuilder.append(AdSource.VIVO);
        HashMap<String, String> sdkTokens = new HashMap<>();
        AdSourceConfig csjAdConfig = adConfigs.get(AdSource.CSJ);
        // Token gathering for a third-party SDK needs three things: the SDK is available, its
        // config exists and the orientation is 1.
        if (AdSdkStatus.isCsjAvailable() && csjAdConfig != null && adParams.getSplashOrientation() == 1) {
          int orientation = adParams.getSplashOrientation() == 1 ? 1 : 2;
          AdSlot adSlot = new AdSlot.Builder()
              .setCodeId(csjAdConfig.positionId)
              .setSupportDeepLink(true)
              .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
              .setOrientation(orientation)
              .build();

          sdkTokens.putAll(CsjSdkChecker.getTokens(adSlot, 3));
          orderTypeBuilder.append(",")
              .append(AdSource.CSJ);
        }
        // Each status code is computed after that source's tokens were merged into sdkTokens, so a
        // source that returned its token reports "0".
        cpClientBuilder.append(getCsjStatusCode(csjAdConfig, adParams.getSplashOrientation(), sdkTokens));

        AdSourceConfig gdtAdConfig = adConfigs.get(AdSource.GDT);
        if (AdSdkStatus.isGdtAvailable() && gdtAdConfig != null && adParams.getSplashOrientation() == 1) {
          sdkTokens.putAll(GdtSdkChecker.getTokens(gdtAdConfig.positionId));
          orderTypeBuilder.append(",")
              .append(AdSource.GDT);
        }
        cpClientBuilder.append(":").append(getGdtStatusCode(gdtAdConfig, adParams.getSplashOrientation(), sdkTokens));

        AdSourceConfig ksAdConfig = adConfigs.get(AdSource.KS);
        if (AdSdkStatus.isKsAvailable() && ksAdConfig != null && adParams.getSplashOrientation() == 1) {
          sdkTokens.putAll(KsSdkChecker.getTokens(ksAdConfig.positionId));
          orderTypeBuilder.append(",")
              .append(AdSource.KS);
        }
        cpClientBuilder.append(":").append(getKsStatusCode(ksAdConfig, adParams.getSplashOrientation(), sdkTokens));

        fetchAds(1, 1, -1, true, sdkTokens);
        // Schedules the reporter to send after the configured wait time, separately from any send
        // triggered on the empty-result path in loadAds.
        AdReportSender.postDelayed(splashReporter, AdConfigLoader.getTimeout(2).longValue());
        AdEventReporter.reportRequest(
            "3",
            orderTypeBuilder.toString(),
            requestId,
            adParams.getPositionId(),
            1,
            positionToken,
            true,
            cpClientBuilder.toString());
      }
    });
  }

  @Override
  public void loadAds(List<AdData> adsData, long sdkInitTime) {
    // An empty list or a null first entry fails the whole load and sends the reporter right away.
    if (adsData.size() == 0 || adsData.get(0) == null) {
      onAdError(new AdError(40218, "没有广告，建议过一会儿重试", super.requestId, null, null));
      AdReportSender.send(splashReporter);
      return;
    }

    saveAdList(adsData);
    splashReporter.setCallback(loadCallback);
    splashReporter.setPendingCount(adsData.size());

    // Every entry is tried in order; entries whose source cannot be built are skipped, and the
    // surviving ones record their list index with the reporter under their source type.
    for (int i = 0; i < adsData.size(); i++) {
      AdData adData = adsData.get(i);
      int orderType = AdTypeResolver.getSourceType(adData);

      AbstractSplashAd ad = createAd(orderType);

      if (ad == null) {
        splashReporter.onSkipped();
        continue;
      }

      splashReporter.setTypeOrder(orderType, i);

      adsByType.put(orderType, ad);
      ad.setCallback(splashReporter);
      ad.setPositionId(adParams.getPositionId());
      ad.setRequestId(requestId);
      ad.setRequestToken(requestId);
      ad.setPreload(super.preload);
      // Loading starts only after the reporter, ids and preload flag are set, so callbacks from
      // loadAd already see them.
      ad.loadAd(adData, sdkInitTime);
    }

    // Reached when entries existed but createAd returned null for all of them; unlike the empty
    // case, this error carries the current adToken, and the reporter's timeout is cancelled.
    if (adsByType.size() == 0) {
      AdReportSender.removeCallbacks(splashReporter);
      onAdError(new AdError(40218, "没有广告，建议过一会儿重试", super.requestId, super.adToken, null));
    }
  }

  /**
   * Receives results from the AdResponseAggregator that loadAds wires it into; it is not called
   * directly by this class.
   */
  private AdLoadCallback loadCallback = new AdLoadCallback() {
    @Override
    public void onReport(AdResponseData adResponseData) {
      // An empty token in the response leaves the earlier adToken in place.
      if (!TextUtils.isEmpty(adResponseData.token)) {
        adToken = adResponseData.token;
      }
      AdEventReporter.reportAggregationResult("3",
          adResponseData.sourceStatus,
          String.valueOf(adResponseData.expectedType),
          adResponseData.selectedType,
          adResponseData.price,
          adResponseData.token,
          adResponseData.positionId,
          adResponseData.requestId,
          adResponseData.errorCodes,
          true);
    }

    @Override
    public void onFailed(int originErrCode, String originErrMsg) {
      if (listener != null) {
        listener.onAdFailed(new VivoAdError(originErrCode, originErrMsg));
      }
      // Passes a null selection to AdRequestTracker, along with all the ads that were built.
      AdRequestTracker.destroyOthers(null, adsByType);
    }

    @Override
    public void onSelected(Integer orderType) {
      // A type with no built ad leaves currentAd null, so the price getters fall back to their
      // defaults; the tracker is still told which type was selected.
      currentAd = adsByType.get(orderType);

      if (currentAd != null) {
        currentAd.setToken(adToken);
        // The bid listener is cleared and the app's listeners are attached before notifyAdReady,
        // so the ready event reaches the app and not the bidding flow.
        currentAd.setCallback(null);
        currentAd.setListener(listener);
        currentAd.setProListener(proListener);
        currentAd.setLoadTime(System.currentTimeMillis());
        currentAd.notifyAdReady();
        reportShownAdType();
      }
      AdRequestTracker.destroyOthers(orderType, adsByType);
    }
  };

  @Override
  public void onAdError(AdError adError) {
    super.onAdError(adError);
  }

  @Override
  protected boolean supportsPreload() {
    return true;
  }

  @Override
  protected void notifyAdFailed(AdError adError) {
    // A second failure after the first one is dropped.
    if (listener != null && !adFailedNotified) {
      adFailedNotified = true;
      listener.onAdFailed(new VivoAdError(adError.getErrorCode(), adError.getErrorMsg()));
    }
  }

  @Override
  public void sendWinNotification(int secondPrice) {
    if (currentAd != null) {
      currentAd.sendWinNotification(secondPrice);
    }
  }

  @Override
  public void sendLossNotification(int winPrice, int lossReason, int adnId, String adnName) {
    if (currentAd != null) {
      currentAd.sendLossNotification(winPrice, lossReason, adnId, adnName);
    }
  }

  @Override
  public int getPrice() {
    if (currentAd != null) {
      return currentAd.getPrice();
    }
    // This value and the empty price level below are returned while no ad is selected.
    return -1001;
  }

  @Override
  public String getPriceLevel() {
    if (currentAd != null) {
      return currentAd.getPriceLevel();
    }
    return "";
  }

  @Override
  public void destroy() {
    // Only the selected ad is destroyed here; other ads in adsByType are not touched by this
    // method.
    super.destroy();

    if (currentAd != null) {
      currentAd.destroy();
    }
  }

  /**
   * Any ad that is not VIVO, CSJ or GDT, including KS, is tracked with the KS token.
   */
  private void reportShownAdType() {
    if (currentAd instanceof VivoSplashAd) {
      AdShowTracker.track(adTokens.get(AdSource.VIVO));
    } else if (currentAd instanceof CsjSplashAd) {
      AdShowTracker.track(adTokens.get(AdSource.CSJ));
    } else if (currentAd instanceof GdtSplashAd) {
      AdShowTracker.track(adTokens.get(AdSource.GDT));
    } else {
      AdShowTracker.track(adTokens.get(AdSource.KS));
    }
  }
}
