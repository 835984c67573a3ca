/* Stand-in for the Lottie renderer's LottieComposition: an animation whose header parsed. */
package com.vivo.mobilead.lottie;

public final class LottieComposition {
    LottieComposition() {
    }
}
