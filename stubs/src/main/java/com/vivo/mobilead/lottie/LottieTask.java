/* Stand-in for the Lottie renderer's LottieTask: holds either a parsed result or the failure. */
package com.vivo.mobilead.lottie;

public final class LottieTask<T> {
    private final T result;
    private final Throwable exception;

    LottieTask(T result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The parsed value, or null when parsing failed. */
    public T getResult() {
        return result;
    }

    /** Why parsing failed, or null on success. */
    public Throwable getException() {
        return exception;
    }
}
