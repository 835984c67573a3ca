/*
 * Builds the content area of a big-card interstitial: an ad info card bound to the ad data, with a
 * square press animation view over its bottom-right corner. buildContent creates both views, fixes
 * their layout by screen orientation and then starts loadAnimation. loadAnimation reads a Lottie
 * JSON asset on a worker thread and hands the resulting task to the animation view on the main
 * thread. Card clicks are tagged and passed on to the shared adClickListener from the base class.
 */
package com.vivo.mobilead.unified.interstitial.newstyle;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.InputStream;

import com.vivo.ad.view.AnimationView;
import com.vivo.mobilead.lottie.LottieComposition;
import com.vivo.mobilead.lottie.LottieCompositionFactory;
import com.vivo.mobilead.lottie.LottieTask;
import com.vivo.mobilead.model.report.ReportEvent;
import com.vivo.mobilead.unified.base.callback.AdWidgetClickListener;
import com.vivo.mobilead.unified.base.view.AdInfoCardView;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.util.AssetUtils;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.ScreenUtils;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

public class BigCardInterstitial extends NewStyleBaseInterstitial {
    /**
     * Created in buildContent.
     */
    private AdInfoCardView cardView;
    /**
     * Created in buildContent and read later on the main thread by loadAnimation, so it must be
     * assigned before loadAnimation runs.
     */
    private AnimationView animView;

    public BigCardInterstitial(Activity activity, com.vivo.ad.model.AdData adMaterial, String posId, AdWidgetClickListener clickListener, com.vivo.mobilead.unified.base.AdParams interstitialParams, UnifiedVivoInterstitialAdListener interstitialAdListener) {
        super(activity, adMaterial, posId, clickListener, interstitialParams, interstitialAdListener);
    }

    // Loads the press animation off the main thread, then applies it on the main thread.
    private void loadAnimation() {
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                LottieTask<LottieComposition> task;

                InputStream inputStream = AssetUtils.openStream(getContext(), "vivo_module_anim_press_big_card.json");
                task = LottieCompositionFactory.fromJsonInputStream(inputStream, "vivo_module_anim_press_big_card.json");

                ThreadUtils.runOnMain(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        // The composition task is built on the worker thread, but the view is only
                        // touched here, on the main thread.
                        animView.setCompositionTask(task);
                    }
                });
            }
        });
    }

    @Override
    protected void buildContent() {
        cardView = new AdInfoCardView(getContext());
        cardView.bindData(adData, false);
        cardView.setOnADWidgetClickListener(new AdWidgetClickListener() {
            @Override
            public void onClick(View view, com.vivo.mobilead.model.AdClickEvent event) {
                // The source is set on every click, before the null check, so it is set even when
                // no listener is attached.
                event.setSource(1005);
                if (adClickListener != null) {
                    // The event is marked as a click only when a listener will receive it.
                    event.setClicked(true).setEventType(ReportEvent.CLICK);
                    adClickListener.onClick(view, event);
                }
            }
        });

        RelativeLayout.LayoutParams lp;

        // In landscape the card is a fixed 267x115 dp box pinned to the bottom-right corner. In
        // portrait it spans the full width at 103.3 dp tall and keeps the default top-left
        // placement.
        if (ScreenUtils.isLandscape(getContext())) {
            lp = new RelativeLayout.LayoutParams(DensityUtils.dip2px(getContext(), 267), DensityUtils.dip2px(getContext(), 115));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 103.3f));
        }

        contentLayout.addView(cardView, lp);

        // The 93 dp square shares the card's bottom-right anchoring, so in landscape it sits over
        // the card's corner.
        int animSize = DensityUtils.dip2px(getContext(), 93);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(animSize, animSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        animView = new AnimationView(getContext());
        contentLayout.addView(animView, params);

        // Must come after animView is assigned above, because the main-thread callback
        // dereferences animView.
        loadAnimation();
    }
}
