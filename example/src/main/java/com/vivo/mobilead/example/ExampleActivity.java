/*
 * onCreate builds a vertical layout with a banner box and a splash box, stores the server URL from
 * the intent in SettingManager's preferences, and initialises the CSJ SDK and ConfigManager. It
 * then polls on the main handler every 50 ms until PositionManager knows "banner_mix" and only
 * then requests the ads. The interstitial and the reward video show themselves from their own
 * onAdReady callbacks, while the banner and splash views are added to their boxes. Each callback
 * goes through log, which writes to Logcat under TAG and to standard output.
 */
package com.vivo.mobilead.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.manager.PositionManager;
import com.vivo.mobilead.manager.SettingManager;
import com.vivo.mobilead.unified.banner.BannerAdLoader;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.InterstitialAdDispatcher;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.reward.UnifiedRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.unified.splash.UnifiedSplashAdLoader;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;
import com.vivo.mobilead.unified.splash.pro.ProSplashAdController;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;

/**
 * An app that uses the SDK: it starts the SDK (and the CSJ SDK it integrates) against the ad
 * server named by the "server_url" extra, requests one ad of each kind, puts the banner and splash
 * views on screen, shows the interstitial and the reward video, and logs every listener call.
 */
public class ExampleActivity extends Activity {
    /**
     * The intent extra that carries the base URL of the ad server.
     */
    public static final String EXTRA_SERVER_URL = "server_url";
    /**
     * Tests read the callback lines back from Logcat by this tag.
     */
    private static final String TAG = "AdExample";

    /**
     * Bound to the main looper, so the polling below runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The banner box wraps its content and the splash box fills the rest of the column.
     */
    private FrameLayout bannerBox;
    private FrameLayout splashBox;
    /**
     * Kept in fields because the listeners call getPrice and show on them; the callbacks arrive
     * after the request starts, which is after the field is set.
     */
    private InterstitialAdDispatcher interstitialAd;
    private UnifiedRewardVideoAd rewardVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bannerBox = new FrameLayout(this);
        splashBox = new FrameLayout(this);
        root.addView(bannerBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(splashBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // commit writes synchronously, so the URL is stored before ConfigManager.init runs below.
        getSharedPreferences(SettingManager.PREFS_NAME, MODE_PRIVATE).edit()
                .putString(SettingManager.SERVER_URL, getIntent().getStringExtra(EXTRA_SERVER_URL)).commit();
        // The CSJ SDK gets a config before any request; the splash tests show CSJ loads fail when
        // the SDK has a null config.
        TTAdSdk.init(this, new TTAdConfig.Builder().appId("example-app").build());
        ConfigManager.getInstance().init(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Asks for ads once the SDK config has arrived.
                if (PositionManager.getInstance().getPosition("banner_mix") == null) {
                    handler.postDelayed(this, 50);
                } else {
                    requestAds();
                }
            }
        });
    }

    /**
     * The tests read Logcat through the tag, and standard output shows the same lines in the build
     * output.
     */
    static void log(String message) {
        Log.i(TAG, message);
        System.out.println("[example] " + message);
    }

    private void requestAds() {
        // The banner listener only handles ready and failure; the ready view goes straight into
        // bannerBox.
        new BannerAdLoader(this, new AdParams.Builder("banner_mix").build(), new UnifiedVivoBannerAdListener() {
            @Override
            public void onAdReady(View view) {
                log("banner onAdReady " + view.getClass().getSimpleName());
                bannerBox.addView(view);
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                log("banner onAdFailed " + error);
            }
        }).requestAd();

        interstitialAd = new InterstitialAdDispatcher(this, new AdParams.Builder("interstitial_video").build(),
                new UnifiedVivoInterstitialAdListener() {
                    @Override
                    public void onAdReady() {
                        log("interstitial onAdReady price=" + interstitialAd.getPrice());
                        // The interstitial is shown over this activity as soon as it is ready.
                        interstitialAd.showAd(ExampleActivity.this);
                    }

                    @Override
                    public void onAdFailed(VivoAdError error) {
                        log("interstitial onAdFailed " + error);
                    }

                    @Override
                    public void onAdClick() {
                        log("interstitial onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        log("interstitial onAdShow");
                    }

                    @Override
                    public void onAdClose() {
                        log("interstitial onAdClose");
                    }
                });
        // The media listener only logs when the interstitial video is cached.
        interstitialAd.setMediaListener(mediaListener("interstitial"));
        interstitialAd.loadAd();

        rewardVideoAd = new UnifiedRewardVideoAd(this, new AdParams.Builder("reward_vivo").build(),
                new UnifiedVivoRewardVideoAdListener() {
                    @Override
                    public void onAdReady() {
                        log("reward onAdReady price=" + rewardVideoAd.getPrice());
                        // The reward video is shown over this activity as soon as it is ready.
                        rewardVideoAd.show(ExampleActivity.this);
                    }

                    @Override
                    public void onAdFailed(VivoAdError error) {
                        log("reward onAdFailed " + error);
                    }

                    @Override
                    public void onAdClick() {
                        log("reward onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        log("reward onAdShow");
                    }

                    @Override
                    public void onAdClose() {
                        log("reward onAdClose");
                    }

                    @Override
                    public void onRewardVerify() {
                        log("reward onRewardVerify");
                    }
                });
        rewardVideoAd.setMediaListener(mediaListener("reward"));
        rewardVideoAd.requestAd();

        // Orientation 1 is the one where, in the splash tests, "splash_mix" requests both sources.
        new UnifiedSplashAdLoader(this, new AdParams.Builder("splash_mix").setSplashOrientation(1).build(),
                new UnifiedVivoSplashAdListener() {
                    @Override
                    public void onAdReady(View view) {
                        log("splash onAdReady " + view.getClass().getSimpleName());
                        // The ready view goes into splashBox; the show callback follows once the
                        // view is attached.
                        splashBox.addView(view);
                    }

                    @Override
                    public void onAdFailed(VivoAdError error) {
                        log("splash onAdFailed " + error);
                    }

                    @Override
                    public void onAdClick() {
                        log("splash onAdClick");
                    }

                    @Override
                    public void onAdSkip() {
                        log("splash onAdSkip");
                    }

                    @Override
                    public void onAdTimeOver() {
                        log("splash onAdTimeOver");
                    }

                    @Override
                    public void onAdShow() {
                        log("splash onAdShow");
                    }
                }, new ProVivoSplashAdListener() {
                    @Override
                    public void onAdLoadSuccess(ProSplashAdController controller) {
                        log("splash pro onAdLoadSuccess");
                    }

                    @Override
                    public void onAdFailed(VivoAdError error) {
                        log("splash pro onAdFailed " + error);
                    }
                }).requestSplashAd();
    }

    /**
     * Makes a MediaListener whose log line starts with the given kind, such as "reward
     * onVideoCached".
     */
    private static MediaListener mediaListener(final String kind) {
        return new MediaListener() {
            @Override
            public void onVideoCached() {
                log(kind + " onVideoCached");
            }
        };
    }
}
