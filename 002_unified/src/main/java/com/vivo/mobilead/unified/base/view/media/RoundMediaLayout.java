package com.vivo.mobilead.unified.base.view.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * A layer whose children are clipped to rounded corners.
 */
public class RoundMediaLayout extends RelativeLayout {
    private final Path path = new Path();
    private float[] radii;

    public RoundMediaLayout(Context context) {
        super(context);
    }

    /**
     * Eight values, x and y of each corner: top-left, top-right, bottom-right, bottom-left.
     */
    public void setRadius(float[] radii) {
        this.radii = radii;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radii == null) {
            super.dispatchDraw(canvas);
            return;
        }
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        int count = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }
}
