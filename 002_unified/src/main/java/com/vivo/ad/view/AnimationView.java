package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.vivo.mobilead.lottie.LottieComposition;
import com.vivo.mobilead.lottie.LottieTask;

/**
 * Shows an animation's composition as a plain placeholder: a press mark (a dot in a ring) over the
 * view's area. Nothing shows until a composition is set.
 */
public class AnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LottieComposition composition;

    public AnimationView(Context context) {
        super(context);
        paint.setColor(0xCCFFFFFF);
        paint.setStrokeWidth(4);
    }

    public void setCompositionTask(LottieTask<LottieComposition> task) {
        composition = task.getResult();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (composition == null) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.3f, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.6f, paint);
    }
}
