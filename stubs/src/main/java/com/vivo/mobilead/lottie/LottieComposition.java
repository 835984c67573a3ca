/* Stand-in for the Lottie renderer's LottieComposition: the size, frame rate and frame range of an animation. */
package com.vivo.mobilead.lottie;

public final class LottieComposition {
    private final int width;
    private final int height;
    private final float frameRate;
    private final float startFrame;
    private final float endFrame;

    LottieComposition(int width, int height, float frameRate, float startFrame, float endFrame) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /** "w" */
    public int getWidth() {
        return width;
    }

    /** "h" */
    public int getHeight() {
        return height;
    }

    /** "fr", frames per second. */
    public float getFrameRate() {
        return frameRate;
    }

    /** "ip", the in point. */
    public float getStartFrame() {
        return startFrame;
    }

    /** "op", the out point. */
    public float getEndFrame() {
        return endFrame;
    }

    @Override
    public String toString() {
        return "LottieComposition(" + width + "x" + height + ", fr=" + frameRate + ", ip=" + startFrame + ", op=" + endFrame + ")";
    }
}
