/*
 * Stand-in for the CSJ (Pangle) ad SDK's CSJSplashAd: a placeholder splash view that raises show
 * (on the main loop's next turn after attach, as a first draw would), click (on the view), and
 * close (Skip = 1, 5 s countdown over = 2).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class CSJSplashAd {
    private static final int CLOSE_SKIP = 1;
    private static final int CLOSE_TIME_OVER = 2;
    private static final long COUNTDOWN_MS = 5000;

    private final Context context;
    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeOver = () -> close(CLOSE_TIME_OVER);
    private SplashAdListener listener;
    private FrameLayout view;
    private boolean shown;
    private boolean closed;

    CSJSplashAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (view == null) {
            view = new FrameLayout(context);
            view.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
            view.setContentDescription("CSJ splash " + codeId);
            TextView label = new TextView(context);
            label.setText("CSJ Ad");
            label.setTextColor(Color.WHITE);
            label.setTextSize(32);
            view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView skip = new TextView(context);
            skip.setText("Skip");
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
            skip.setPadding(24, 12, 24, 12);
            skip.setOnClickListener(v -> close(CLOSE_SKIP));
            view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // Only the listener hears about the click here; the real SDK also opens the ad's
            // landing page or target app, which this placeholder never does.
            view.setOnClickListener(v -> {
                if (!closed && listener != null) {
                    listener.onSplashAdClick(this);
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.post(() -> show());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    private void show() {
        if (shown || closed) {
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
        handler.postDelayed(timeOver, COUNTDOWN_MS);
    }

    private void close(int closeType) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(timeOver);
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }

    public interface SplashAdListener {
        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);

        void onSplashAdShow(CSJSplashAd ad);
    }
}
