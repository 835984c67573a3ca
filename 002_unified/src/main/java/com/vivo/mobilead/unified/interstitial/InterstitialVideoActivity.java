/*
 * Shows an interstitial video ad full screen by reusing a reward video view, then forwards that
 * view's callbacks to the interstitial listener. The intent carries only a request id, and the ad
 * data, interstitial listener and media listener are fetched from AdCacheManager under it.
 * Lifecycle events are passed on to the view, and the cache entry is removed on destroy. When the
 * ad config turns off top slide-down clicks, touch dispatch swallows the release of vertical
 * swipes that start in a band at the top of the screen.
 */
package com.vivo.mobilead.unified.interstitial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdData;
import com.vivo.mobilead.cache.AdCacheManager;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.BasePluginActivity;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.reward.RewardVideoAdView;
import com.vivo.mobilead.unified.base.view.reward.RewardVideoAdViewFactory;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.util.AdRequestTracker;
import com.vivo.mobilead.util.AudioFocusUtils;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.VADLog;

import java.io.Serializable;

public class InterstitialVideoActivity extends BasePluginActivity {

    private RewardVideoAdView rewardVideoAdView;
    private AdData adItemData;
    private boolean isStart = false;
    private UnifiedVivoInterstitialAdListener interstitialListener;
    private String requestId;
    private String sourceAppend;
    private String adType;
    private BackUrlInfo backUrlInfo;
    private MediaListener mediaListener;

    /**
     * Defaults to true, which leaves all touches untouched unless the ad config turns it off.
     */
    private boolean isTopSlideDownToClick = true;
    /**
     * Holds pixels despite the name: the configured dp converted, or the status bar height as a
     * fallback.
     */
    private int topSlideDownDp;
    private float downY;

    /**
     * 是否请求音频焦点
     */
    private boolean isAudioFocus = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setOrientation();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String processName = intent.getStringExtra("process_name");
        // A missing or empty process name skips the check, and a mismatched one closes the
        // activity before any ad is shown.
        if (!TextUtils.isEmpty(processName) && !processName.equals(AdRequestTracker.getProcessName(this))) {
            finish();
            return;
        }
        requestId = intent.getStringExtra("ad_request_id");
        adItemData = AdCacheManager.getInstance().getAdItemData(requestId);
        sourceAppend = intent.getStringExtra("ad_source_append");
        adType = intent.getStringExtra("AD_TYPE");

        Serializable serializable = intent.getSerializableExtra("ad_backup_info");
        // Only a String form is parsed, and any other type leaves backUrlInfo null.
        if (serializable instanceof String) {
            backUrlInfo = BackUrlInfo.toJsonObj((String) serializable);
        }

        interstitialListener = AdCacheManager.getInstance().getInterstitialListener(requestId);
        mediaListener = AdCacheManager.getInstance().getMediaListener(requestId);
        isAudioFocus = intent.getBooleanExtra("ad_audio_focus", true);
        // The view is built before the slide-down settings are read, and initData keeps running
        // even if showAd has already called finish.
        showAd();
        if (adItemData != null && adItemData.getAdConfig() != null) {
            AdConfig ad = adItemData.getAdConfig();
            isTopSlideDownToClick = ad.isTopSlideDownToClick();
            topSlideDownDp = DensityUtils.dip2px(this, ad.getTopSlideDownDp());
        }
        // Falls back to the status bar height only when slide-down clicks are off and no positive
        // size is configured. For example, false with 0 dp gives a top band as tall as the status
        // bar.
        if (isTopSlideDownToClick || topSlideDownDp > 0) {
            return;
        }
        topSlideDownDp = DensityUtils.getStatusHeight(this);
    }


    private void setOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        // Every other value, including undefined, locks portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rewardVideoAdView != null) {
            rewardVideoAdView.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardVideoAdView != null) {
            rewardVideoAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rewardVideoAdView != null) {
            rewardVideoAdView.destroy();
        }
        // Paired with the request in showAd through the same flag, so focus is released only if it
        // was taken.
        if(isAudioFocus) {
            AudioFocusUtils.abandonAudioFocus(this);
        }
        // Drops the cached ad and listeners for this request, so they cannot be looked up again
        // after the activity ends.
        AdCacheManager.getInstance().remove(requestId);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back does not close the activity unless the view itself does.
        if (rewardVideoAdView != null) {
            rewardVideoAdView.handleBackPressed();
        }
    }


    public void showAd() {
        rewardVideoAdView = RewardVideoAdViewFactory.create(this, adItemData, backUrlInfo, sourceAppend, 1, 1, null,false);
        // A null view is reported as error 402140 and the activity closes before any content is
        // set.
        if (rewardVideoAdView == null) {
            if (interstitialListener != null) {
                interstitialListener.onAdFailed(new VivoAdError(402140, "激励视频渲染异常"));
            }
            finish();
            return;
        }
        rewardVideoAdView.setMediaListener(mediaListener);
        rewardVideoAdView.setRewardVideoAdListener(new UnifiedVivoRewardVideoAdListener() {

            @Override
            public void onAdReady() {
                if (interstitialListener != null) {
                    interstitialListener.onAdReady();
                }
            }

            @Override
            public void onAdClose() {
                if (interstitialListener != null) {
                    interstitialListener.onAdClose();
                }
            }

            @Override
            public void onAdClick() {
                if (interstitialListener != null) {
                    interstitialListener.onAdClick();
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                if (interstitialListener != null) {
                    interstitialListener.onAdFailed(vivoAdError);
                }
            }

            @Override
            public void onAdShow() {
                if (interstitialListener != null) {
                    interstitialListener.onAdShow();
                }
            }

            // Left empty because an interstitial grants no reward.
            @Override
            public void onRewardVerify() {

            }
        });
        setContentView(rewardVideoAdView);
        if (isAudioFocus) {
            AudioFocusUtils.requestAudioFocus(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any throwable is logged and the event is reported as consumed, so a touch failure cannot
        // crash the activity.
        try {
            return processDispatchTouchEvent(event);
        } catch (Throwable e) {
            VADLog.print(e);
        }
        return true;
    }

    /**
     * 处理 dispatchTouchEvent：禁止顶部下滑点击时，拦截从顶部区域开始的滑动
     */
    private boolean processDispatchTouchEvent(MotionEvent event) {
        if (isTopSlideDownToClick) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture began, so the release can be measured against it.
                downY = event.getY();
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                float y = event.getY();
                // Consumes the release when the finger travelled more than 5dp vertically and the
                // press began inside the top band. For example, with a 72px band, a press at y=30
                // released at y=200 never reaches the views, so no click fires.
                if (Math.abs(y - downY) > DensityUtils.dip2px(this, 5f) && downY < topSlideDownDp) {
                    return true;
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }
}
