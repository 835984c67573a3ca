/* Stand-in for the Lottie renderer's LottieTask: holds the parsed result, if any. */
package com.vivo.mobilead.lottie;

public final class LottieTask<T> {
    private final T result;

    LottieTask(T result) {
        this.result = result;
    }

    /** The parsed value, or null when parsing failed. */
    public T getResult() {
        return result;
    }
}
