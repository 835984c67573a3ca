/*
 * Builds a side-by-side interstitial: the media pane sits on the left and a fixed-width info card
 * on the right, inside a horizontal root layout. The class overrides the base hooks for the image
 * layer, content, close button, corner rounding and root width. The two panes round complementary
 * corners so that together they form one card. A press animation is loaded off the main thread and
 * applied to a view centred at the bottom of the content pane. The close button is attached to the
 * info card, so buildContent must run before addCloseButton.
 */
package com.vivo.mobilead.unified.interstitial.newstyle;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

import com.vivo.ad.view.AnimationView;
import com.vivo.mobilead.widget.CloseButton;
import com.vivo.mobilead.lottie.LottieComposition;
import com.vivo.mobilead.lottie.LottieCompositionFactory;
import com.vivo.mobilead.lottie.LottieTask;
import com.vivo.mobilead.model.report.ReportEvent;
import com.vivo.mobilead.unified.base.callback.AdWidgetClickListener;
import com.vivo.mobilead.unified.base.view.media.RoundMediaLayout;
import com.vivo.mobilead.unified.base.view.AdInfoCardView;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.util.AssetUtils;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.ReportUtils;
import com.vivo.mobilead.util.ViewIdUtils;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

public class HorizontalCardInterstitial extends NewStyleBaseInterstitial {
    /**
     * Created in buildContent; addCloseButton adds its button to this view, so it must already
     * exist when that method runs.
     */
    private AdInfoCardView cardView;
    /**
     * Assigned in buildContent before loadAnimation is called, because the main-thread callback
     * reads it.
     */
    private AnimationView animView;

    public HorizontalCardInterstitial(Activity activity, com.vivo.ad.model.AdData adMaterial, String posId, AdWidgetClickListener clickListener, com.vivo.mobilead.unified.base.AdParams interstitialParams, UnifiedVivoInterstitialAdListener interstitialAdListener) {
        super(activity, adMaterial, posId, clickListener, interstitialParams, interstitialAdListener);
        // The media layer and content layer are laid out side by side rather than stacked.
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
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
                        animView.setCompositionTask(task);
                    }
                });
            }
        });
    }

    @Override
    protected void adjustLayout(int orientation) {
        // The orientation passed in is ignored and -1 is sent up instead, so the base class gets
        // the same value whatever the device orientation.
        super.adjustLayout(-1);

        float radius = DensityUtils.dip2px(getContext(), 16);
        // The nonzero entries are the reverse of those in addImageLayer, so only the corners not
        // rounded by the media pane are rounded here.
        contentLayout.setRadius(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
    }

    @Override
    protected void buildContent() {

        cardView = new AdInfoCardView(getContext());
        cardView.bindData(adData, true);
        cardView.setOnADWidgetClickListener(new AdWidgetClickListener() {
            @Override
            public void onClick(View view, com.vivo.mobilead.model.AdClickEvent event) {
                // The source is set before the null check, so it is set even when no listener is
                // attached.
                event.setSource(1005);
                if (adClickListener != null) {
                    // A click report with the event's click area is sent only when a listener
                    // exists, just before the event is marked as a click and forwarded.
                    ReportUtils.reportClick(getContext(), adData, 6, event.clickArea);
                    event.setClicked(true).setEventType(ReportEvent.CLICK);
                    adClickListener.onClick(view, event);
                }
            }
        });
        // The card is a fixed 201.6 dp wide and as tall as its parent. LinearLayout's MATCH_PARENT
        // is the constant inherited from ViewGroup.LayoutParams, so it works the same in these
        // RelativeLayout params.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dip2px(getContext(), 201.6f), LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(cardView, lp);

        int animSize = DensityUtils.dip2px(getContext(), 93);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(animSize, animSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Unlike the big-card layout, the animation is centred horizontally along the bottom edge
        // of the content pane.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        animView = new AnimationView(getContext());
        contentLayout.addView(animView, params);

        loadAnimation();
    }

    @Override
    protected void addCloseButton() {
        // The button is typed as a plain Button but built as a CloseButton, and it uses the shared
        // closeClickListener from the base class.
        Button imageButton = new CloseButton(getContext());
        imageButton.setBackgroundDrawable(AssetUtils.loadDrawable(getContext(), "vivo_module_insert_new_close.png"));
        imageButton.setAlpha(0.75f);
        int size = DensityUtils.dip2px(getContext(), 18);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageButton.setOnClickListener(closeClickListener);
        imageButton.setLayoutParams(params);
        // The button goes inside the info card rather than the root, so it sits at the card's
        // top-right corner, 18 dp square and 75% opaque.
        cardView.addView(imageButton);

    }

    @Override
    protected void addImageLayer() {
        float radius = DensityUtils.dip2px(getContext(), 16);
        (imageLayout = new RoundMediaLayout(getContext())).setId(ViewIdUtils.generateId());

        // The nonzero entries are the mirror image of those set on contentLayout in adjustLayout.
        imageLayout.setRadius(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});

        // Video ads get video content, and every other ad falls back to image content. Either way
        // the content is added before the layer itself is attached to the root.
        if (isVideoAd()) {
            addVideoContent();
        } else {
            addImageContent();
        }

        // The media pane is a fixed 302.3 dp wide, and its height follows its content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 302.3f), LinearLayout.LayoutParams.WRAP_CONTENT);

        rootLayout.addView(imageLayout, lp);
    }

    @Override
    protected int getRootWidth() {
        // For example, a 2340px-wide landscape screen gives 1638px, and a
        // 1080px portrait screen gives 918px.
        if (DensityUtils.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape screens get 70% of the screen width. Portrait and any other orientation
            // value get 85%, truncated to an int.
            return (int) (DensityUtils.getScreenWidth(getContext()) * 0.7f);
        } else {
            return (int) (DensityUtils.getScreenWidth(getContext()) * 0.85f);
        }
    }
}
