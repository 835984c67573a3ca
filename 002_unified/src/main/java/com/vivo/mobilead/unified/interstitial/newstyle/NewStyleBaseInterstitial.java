package com.vivo.mobilead.unified.interstitial.newstyle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.vivo.ad.model.AdData;
import com.vivo.mobilead.model.AdClickEvent;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.AdWidgetClickListener;
import com.vivo.mobilead.unified.base.view.media.RoundMediaLayout;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.util.AssetUtils;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.NetworkHelper;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;
import com.vivo.mobilead.widget.CloseButton;

/**
 * A new-style interstitial card: rootLayout (a LinearLayout, vertical unless the card turns it)
 * holds the media layer imageLayout and the content layer contentLayout, centred in this view.
 * The constructor builds them through the hooks the cards override: addImageLayer, then
 * buildContent, addCloseButton (which may place the close control on the content) and
 * adjustLayout with the screen's orientation.
 */
public class NewStyleBaseInterstitial extends FrameLayout {
    protected final AdData adData;
    protected final AdWidgetClickListener adClickListener;
    protected final View.OnClickListener closeClickListener;
    protected LinearLayout rootLayout;
    protected RoundMediaLayout imageLayout;
    protected RoundMediaLayout contentLayout;
    private Dialog dialog;

    public NewStyleBaseInterstitial(Activity activity, AdData adData, String positionId, AdWidgetClickListener adClickListener, AdParams adParams, UnifiedVivoInterstitialAdListener adListener) {
        super(activity);
        this.adData = adData;
        this.adClickListener = adClickListener;
        // Dismissing the dialog tells the app the ad closed (see show).
        closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        addView(rootLayout, new LayoutParams(getRootWidth(), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addImageLayer();
        contentLayout = new RoundMediaLayout(activity);
        // As wide as its content: a card of fixed width, or the whole root for a card that fills or
        // aligns right in it.
        rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        buildContent();
        addCloseButton();
        adjustLayout(DensityUtils.getOrientation(activity));
    }

    /**
     * Shows the card the ad's style names (2 the horizontal card, else the big card) in a dialog over
     * the activity: shown -> onAdShow, a click on the card -> onAdClick, closed -> onAdClose.
     */
    public static Dialog show(Activity activity, AdData adData, String positionId, AdParams adParams, final UnifiedVivoInterstitialAdListener listener) {
        AdWidgetClickListener clickListener = new AdWidgetClickListener() {
            @Override
            public void onClick(View view, AdClickEvent event) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        };
        NewStyleBaseInterstitial card = adData.getStyle() == 2
                ? new HorizontalCardInterstitial(activity, adData, positionId, clickListener, adParams, listener)
                : new BigCardInterstitial(activity, adData, positionId, clickListener, adParams, listener);
        Dialog dialog = card.dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(card);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card takes its own height: under an at-most height, a wrap-content RelativeLayout with
        // bottom-aligned children would grow to fill it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    protected boolean isVideoAd() {
        return adData.getVideo() != null && !TextUtils.isEmpty(adData.getVideo().getVideoUrl());
    }

    /**
     * The media layer on top, rounded at its top corners.
     */
    protected void addImageLayer() {
        float radius = DensityUtils.dip2px(getContext(), 16);
        imageLayout = new RoundMediaLayout(getContext());
        imageLayout.setRadius(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        if (isVideoAd()) {
            addVideoContent();
        } else {
            addImageContent();
        }
        rootLayout.addView(imageLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected void addVideoContent() {
        VideoView videoView = new VideoView(getContext());
        videoView.setVideoPath(adData.getVideo().getVideoUrl());
        videoView.start();
        imageLayout.addView(videoView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The ad's image, loaded off the main thread.
     */
    protected void addImageContent() {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.LTGRAY);
        imageLayout.addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                final Bitmap bitmap = NetworkHelper.loadBitmap(adData.getImageUrl());
                ThreadUtils.runOnMain(new SafeRunnable() {
                    @Override
                    public void safelyRun() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    protected void buildContent() {
    }

    /**
     * The close control at the top right of the media layer.
     */
    protected void addCloseButton() {
        CloseButton closeButton = new CloseButton(getContext());
        closeButton.setBackgroundDrawable(AssetUtils.loadDrawable(getContext(), "vivo_module_insert_new_close.png"));
        int size = DensityUtils.dip2px(getContext(), 18);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = params.rightMargin = size / 2;
        closeButton.setOnClickListener(closeClickListener);
        imageLayout.addView(closeButton, params);
    }

    /**
     * Sizes the media layer at 16:9 of its width and rounds the content layer's bottom corners. In
     * landscape (2) the content layer lies over the whole media layer, so the content floats on it.
     */
    protected void adjustLayout(int orientation) {
        LinearLayout.LayoutParams media = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
        media.height = (media.width > 0 ? media.width : getRootWidth()) * 9 / 16;
        float radius = DensityUtils.dip2px(getContext(), 16);
        contentLayout.setRadius(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams content = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            content.height = media.height;
            content.topMargin = -media.height;
            imageLayout.setRadius(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        }
    }

    /**
     * 0.6 of the screen width in landscape, 0.9 in portrait.
     */
    protected int getRootWidth() {
        return (int) (DensityUtils.getScreenWidth(getContext()) * (DensityUtils.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE ? 0.6f : 0.9f));
    }
}
