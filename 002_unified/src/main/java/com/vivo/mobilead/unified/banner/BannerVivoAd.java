/*
 * Banner ad for the AdSource.VIVO source. It loads from a response the loader has already fetched,
 * and reports success or failure as a SplashReportBuilder through dispatchResult. Once chosen,
 * notifyAdReady wraps its view for the caller's listener.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdData;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.constant.AggregationConstants.AdSource;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.NetworkHelper;
import com.vivo.mobilead.util.SplashReportBuilder;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

public class BannerVivoAd extends BaseBannerAd {
    /**
     * The ad's view (image, title, description), built by prepareAd on the main thread.
     */
    private View adView;

    public BannerVivoAd(Activity activity, AdParams adParams) {
        super(activity, adParams);
    }

    @Override
    public void loadAd(AdData response, long bidTime) {
        // No request of its own is made; the fetched response goes straight to prepareAd.
        prepareAd(response, bidTime);
    }

    @Override
    protected void reportFailure(AdError error) {
        // On failure the ad id, token and show priority come from the error rather than from
        // adData.
        dispatchResult(new SplashReportBuilder()
                .setSourceType(AdSource.VIVO)
                .setSuccess(false)
                .setAdId(error.getADID())
                .setToken(error.getToken())
                .setShowPriority(error.getShowPriority())
                .setErrorCode(error.getErrorCode())
                .setErrorMsg(error.getErrorMsg()));
    }

    @Override
    protected void reportSuccess() {
        // Only the success report carries a price, taken from adData along with id, token and
        // priority.
        dispatchResult(new SplashReportBuilder()
                .setSourceType(AdSource.VIVO)
                .setSuccess(true)
                .setAdId(adData.getAdId())
                .setToken(adData.getToken())
                .setShowPriority(adData.getShowPriority())
                .setPrice(adData.getPrice()));
    }

    @Override
    public void notifyAdReady() {
        if (userListener != null) {
            // A null adView at selection time is reported to the listener as 40218 instead of an
            // empty container.
            if (adView != null) {
                // The listener receives a fresh RelativeLayout holding adView, not adView itself.
                RelativeLayout container = new RelativeLayout(context);
                container.addView(adView);
                userListener.onAdReady(container);
            } else {
                userListener.onAdFailed(new VivoAdError(40218, "没有广告，建议过一会儿重试"));
            }
        }
    }

    /**
     * Loads the ad's image off the main thread, then builds adView on the main thread and reports
     * success; an ad whose image cannot be loaded has nothing to show and reports 40218.
     */
    @Override
    protected void prepareAd(final AdData ad, long bidTime) {
        this.adData = ad;
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                final Bitmap image = NetworkHelper.loadBitmap(ad.getImageUrl());
                ThreadUtils.runOnMain(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        if (image == null) {
                            AdError error = new AdError(40218, "没有广告，建议过一会儿重试", requestId, ad.getToken(), ad.getAdId());
                            error.setShowPriority(ad.getShowPriority());
                            reportFailure(error);
                            return;
                        }
                        adView = buildView(ad, image);
                        reportSuccess();
                    }
                });
            }
        });
    }

    private View buildView(AdData ad, Bitmap image) {
        LinearLayout layout = new LinearLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(image);
        layout.addView(imageView, new LinearLayout.LayoutParams(DensityUtils.dip2px(activity, 96), DensityUtils.dip2px(activity, 48)));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        texts.addView(title);
        TextView description = new TextView(activity);
        description.setText(ad.getDescription());
        texts.addView(description);
        layout.addView(texts);
        return layout;
    }

    /**
     * Takes the ad's view off the screen; a destroyed ad has nothing left to show.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
