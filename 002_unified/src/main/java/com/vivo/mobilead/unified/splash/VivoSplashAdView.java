/*
 * The VIVO source's splash view: the ad's image with its title and description, and a skip control
 * that counts the seconds down. Once prepared and attached, it raises show on the next turn of the
 * main loop and starts the countdown; a tap raises click, the skip control skip, and the
 * countdown's end time over.
 */
package com.vivo.mobilead.unified.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdData;

public class VivoSplashAdView extends FrameLayout {
    private static final int COUNTDOWN_SECONDS = 5;

    private final Listener listener;
    private final ImageView imageView;
    private final TextView skipView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = COUNTDOWN_SECONDS;
    private boolean prepared;
    private boolean shown;
    private boolean closed;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            close(false);
        }
    };
    private final Runnable show = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 1) {
                skipView.setText("跳过 " + --secondsLeft);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public VivoSplashAdView(Context context, AdData adData, Listener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.WHITE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        texts.setPadding(24, 24, 24, 24);
        TextView title = new TextView(context);
        title.setText(adData.getTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        texts.addView(title);
        TextView description = new TextView(context);
        description.setText(adData.getDescription());
        description.setTextColor(Color.WHITE);
        texts.addView(description);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        skipView = new TextView(context);
        skipView.setText("跳过 " + COUNTDOWN_SECONDS);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        addView(skipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown && !closed) {
                    listener.onClick();
                }
            }
        });
    }

    public void setImage(Bitmap image) {
        imageView.setImageBitmap(image);
    }

    /**
     * Arms the view for the app: show and the countdown start once it is attached.
     */
    public void prepare() {
        prepared = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (prepared) {
            // Show is raised on the next turn of the main loop, as a first draw would be, so the
            // app has returned from onAdReady.
            handler.post(show);
        }
    }

    private void show() {
        if (shown || closed) {
            return;
        }
        shown = true;
        listener.onShow();
        handler.postDelayed(timeOver, COUNTDOWN_SECONDS * 1000L);
        handler.postDelayed(tick, 1000);
    }

    private void close(boolean skipped) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (skipped) {
            listener.onSkip();
        } else {
            listener.onTimeOver();
        }
    }

    /**
     * Stops the countdown; the view raises nothing after this.
     */
    public void destroy() {
        closed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * What the view raises, to its source.
     */
    public interface Listener {
        void onShow();

        void onClick();

        void onSkip();

        void onTimeOver();
    }
}
