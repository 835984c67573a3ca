/*
 * Adapts the CSJ splash SDK to the shared splash source contract. loadAd takes a bid result and
 * calls loadSplash with its token, while load() calls loadSplash with no token. Results come back
 * through two anonymous listeners. csjLoadListener reports load and render outcomes through
 * report() and AdEventReporter. On render success it also attaches csjShowListener and adds the
 * SDK's splash view to the inherited container. csjShowListener then forwards click, close and
 * show events to the unified and pro listeners and to the event and monitor reporters. hasBid is
 * set only in loadAd; it changes what getPrice returns and travels with every report.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.vivo.ad.model.AdData;
import com.vivo.mobilead.constants.platform.PlatformId;
import com.vivo.mobilead.manager.SettingManager;
import com.vivo.mobilead.model.event.AdEvent;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.error.ErrorCodeConverter;
import com.vivo.mobilead.util.AdConfigLoader;
import com.vivo.mobilead.util.AdEventReporter;
import com.vivo.mobilead.util.AdMonitorUtil;
import com.vivo.mobilead.util.CsjSdkChecker;
import com.vivo.mobilead.util.ScreenUtils;
import com.vivo.mobilead.util.SplashReportBuilder;

public class CsjSplashAd extends AbstractSplashAd {

    public CsjSplashAd(Context context, AdParams adParams) {
        super(context, adParams);
    }

    /**
     * Bidding entry point. A missing ad or missing bid info fails at once with 402114 through
     * report(). Otherwise it marks hasBid, stores the ad, passes it to adReporter with the source
     * append (empty when adParams is null) and loads with the bid token. Any exception in those
     * steps becomes the same 402114 failure report.
     */
    @Override
    public void loadAd(AdData ad, long startTime) {
        if (ad == null || ad.getBidInfo() == null) {
            report(new SplashReportBuilder().setPlatform(PlatformId.CSJ)
                    .setCode(402114)
                    .setMessage("暂无广告，请重试")
                    .setSuccess(false));
            return;
        }
        try {
            // hasBid is set before the request, so getPrice and every later event carry the bid
            // flag even if loading then fails.
            super.hasBid = true;
            adData = ad;
            if (adReporter != null) {
                String sourceAppend;
                if (adParams == null) {
                    sourceAppend = "";
                } else {
                    sourceAppend = adParams.getSourceAppend();
                }
                adReporter.setAdData(ad, sourceAppend);
            }
            loadSplash(ad.getBidInfo().getBidToken());
        } catch (Exception e) {
            report(new SplashReportBuilder()
                    .setPlatform(PlatformId.CSJ)
                    .setCode(402114)
                    .setMessage("暂无广告，请重试")
                    .setSuccess(false));
        }
    }

    /**
     * Issues one CSJ splash request. bidToken is null when the call comes from load(), and withBid
     * receives it unchanged. If CsjSdkChecker says the SDK is not ready, it reports 402114 and
     * returns before any request event is sent.
     */
    public void loadSplash(String bidToken) {
        if (!CsjSdkChecker.isReady()) {
            report(new SplashReportBuilder().setMessage("暂无广告，请重试")
                    .setCode(402114)
                    .setSuccess(false)
                    .setPlatform(PlatformId.CSJ));
            return;
        }
        // Request-event reporting is best-effort: any exception it throws is swallowed so the ad
        // request still goes ahead. Bidding mode is sent as 2, else 1, and the orientation comes
        // from the saved preference, defaulting to 1.
        try {
            AdEventReporter.reportRequest(adParams.getPositionId(), requestToken,
                    "3", 1, isBiddingMode ? 2 : 1, 1,
                    PlatformId.CSJ, 1,
                    SettingManager.getPreferences().getInt("splash_orientation_key", 1), super.hasBid);
        } catch (Exception e) {
        }
        int splashOrientation;
        // Only 1 passes through unchanged; any other value, for example 0 or 3, becomes 2.
        if (adParams.getSplashOrientation() == 1) {
            splashOrientation = 1;
        } else {
            splashOrientation = 2;
        }
        // The accepted image size is the full screen width and height, and deep links are allowed.
        AdSlot adslot = new AdSlot.Builder()
                .setCodeId(adParams.getPositionId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                .setOrientation(splashOrientation)
                .withBid(bidToken)
                .build();
        TTAdNative ttAdNative = CsjSdkChecker.getAdManager().createAdNative(super.appContext);
        // The timeout comes from AdConfigLoader.getTimeout(2). Nothing is returned; every
        // outcome arrives on csjLoadListener.
        ttAdNative.loadSplashAd(adslot, csjLoadListener, AdConfigLoader.getTimeout(2).intValue());
    }

    /**
     * Without a bid it returns -3001 instead of the base price, so a source started only through
     * load() always reports -3001.
     */
    @Override
    public int getPrice() {
        if (!super.hasBid) {
            return -3001;
        }
        return super.getPrice();
    }

    /**
     * Non-bidding path: requests without a bid token and leaves hasBid untouched, so it stays
     * false unless loadAd ran.
     */
    @Override
    public void load() {
        loadSplash(null);
    }

    /**
     * Every failure path sends a failure report through report() and a load-result event with
     * result 2. The success path sends result 1 with code -10000 and an empty message.
     */
    private TTAdNative.CSJSplashAdListener csjLoadListener = new TTAdNative.CSJSplashAdListener() {
        @Override
        public void onSplashLoadSuccess(CSJSplashAd splashAd) {
        }

        @Override
        public void onSplashLoadFail(CSJAdError csjAdError) {
            // A null error is reported through report() as a request timeout.
            if (csjAdError == null) {
                report(new SplashReportBuilder()
                        .setPlatform(PlatformId.CSJ)
                        .setCode(402117)
                        .setMessage("广告请求超时，请检查网络")
                        .setSuccess(false));
                AdEventReporter.reportLoadResult(adParams.getPositionId(), requestToken, "3",
                        sourceId, (isBiddingMode ? 2 : 1), 1, 2, 402117, "广告请求超时，请检查网络",
                        PlatformId.CSJ, hasBid);
                return;
            }
            // SDK code 23 maps to the 402117 timeout code. Every other code goes through
            // ErrorCodeConverter.convertCsjCode, and the SDK's own message is passed on.
            if (csjAdError.getCode() == 23) {
                report(new SplashReportBuilder()
                        .setPlatform(PlatformId.CSJ)
                        .setCode(402117)
                        .setMessage("广告请求超时，请检查网络")
                        .setSuccess(false));
                AdEventReporter.reportLoadResult(adParams.getPositionId(), requestToken, "3",
                        sourceId, (isBiddingMode ? 2 : 1), 1, 2, 402117, "广告请求超时，请检查网络",
                        PlatformId.CSJ, hasBid);
            } else {
                report(new SplashReportBuilder()
                        .setPlatform(PlatformId.CSJ)
                        .setMessage(csjAdError.getMsg())
                        .setCode(ErrorCodeConverter.convertCsjCode(csjAdError.getCode()))
                        .setSuccess(false));
                AdEventReporter.reportLoadResult(adParams.getPositionId(), requestToken, "3",
                        sourceId, (isBiddingMode ? 2 : 1), 1, 2, ErrorCodeConverter.convertCsjCode(csjAdError.getCode()),
                        csjAdError.getMsg(), PlatformId.CSJ, hasBid);
            }

        }

        // Success is reported here, after render, rather than on load, because only a rendered ad
        // has a view to place. A null ad counts as a 402114 failure.
        @Override
        public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
            if (csjSplashAd == null) {
                report(new SplashReportBuilder()
                        .setPlatform(PlatformId.CSJ)
                        .setCode(402114)
                        .setMessage("暂无广告，请重试")
                        .setSuccess(false));
                AdEventReporter.reportLoadResult(adParams.getPositionId(), requestToken, "3",
                        sourceId, (isBiddingMode ? 2 : 1), 1, 2, 402114,
                        "暂无广告，请重试", PlatformId.CSJ, hasBid);
                return;
            }
            // The show listener is attached before the view is added and success is reported, so
            // show, click and close events from this ad reach csjShowListener.
            csjSplashAd.setSplashAdListener(csjShowListener);
            // This is the container built in AbstractSplashAd's constructor; notifyAdReady later
            // hands the same container to the app.
            if (container != null) {
                container.addView(csjSplashAd.getSplashView());
            }
            report(new SplashReportBuilder()
                    .setPlatform(PlatformId.CSJ)
                    .setSuccess(true));
            AdEventReporter.reportLoadResult(adParams.getPositionId(), requestToken, "3",
                    sourceId, (isBiddingMode ? 2 : 1), 1, 1, -10000, "",
                    PlatformId.CSJ, hasBid);
        }

        // The error code is converted the same way as a non-timeout load failure, and the SDK
        // message is passed on.
        @Override
        public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
            report(new SplashReportBuilder()
                    .setPlatform(PlatformId.CSJ)
                    .setMessage(csjAdError.getMsg())
                    .setCode(ErrorCodeConverter.convertCsjCode(csjAdError.getCode()))
                    .setSuccess(false));
            AdEventReporter.reportLoadResult(adParams.getPositionId(), requestToken, "3",
                    sourceId, (isBiddingMode ? 2 : 1), 1, 2, ErrorCodeConverter.convertCsjCode(csjAdError.getCode()),
                    csjAdError.getMsg(), PlatformId.CSJ, hasBid);
        }
    };

    /**
     * Each listener is null-checked because the manager attaches the unified and pro listeners
     * only to the source it selects.
     */
    private CSJSplashAd.SplashAdListener csjShowListener = new CSJSplashAd.SplashAdListener() {
        @Override
        public void onSplashAdClick(CSJSplashAd splashAd) {
            if (unifiedListener != null) {
                unifiedListener.onAdClick();
            }
            if (proController != null) {
                proController.notifyClick();
            }
            // The click event carries the source id, request token and session id. The ad-event
            // and monitor calls use adData, which in this class is set only by loadAd.
            AdEventReporter.reportClick("3", String.valueOf(PlatformId.CSJ),
                    sourceId, requestToken, sessionId, (isBiddingMode ? 2 : 1), false, hasBid);
            AdEventReporter.reportAdEvent(adData, AdEvent.CLICK, null, null);
            AdMonitorUtil.trackClick(adData);
        }

        @Override
        public void onSplashAdClose(CSJSplashAd splashAd, int closeType) {
            // Type 1 is the skip path. Types 2 and 4 fall through to the same time-over path. Any
            // other close type is ignored.
            switch (closeType) {
                case 1:
                    //跳过
                    if (unifiedListener != null) {
                        unifiedListener.onAdSkip();
                    }
                    if (proController != null) {
                        proController.notifySkip();
                    }
                    break;
                case 2:
                    //计时结束
                case 4:
                    if (unifiedListener != null) {
                        unifiedListener.onAdTimeOver();
                    }
                    if (proController != null) {
                        proController.notifyTimeOver();
                    }
                    break;
            }
        }

        @Override
        public void onSplashAdShow(CSJSplashAd splashAd) {
            if (unifiedListener != null) {
                unifiedListener.onAdShow();
            }
            if (proController != null) {
                proController.notifyShow();
            }
            // The show duration is now minus showStartTime, which notifyAdReady sets when it hands
            // the container out. For example, a start of 1000 ms and a show at 1350 ms gives 350.
            AdEventReporter.reportShow("3", String.valueOf(PlatformId.CSJ),
                    sourceId, requestToken, sessionId, System.currentTimeMillis() - showStartTime,
                    (isBiddingMode ? 2 : 1), hasBid);

            AdEventReporter.reportAdEvent(adData, AdEvent.SHOW, null, null);
            AdMonitorUtil.trackShow(adData);
        }
    };
}
