package com.vivo.mobilead.util.thread;

import com.vivo.mobilead.util.VADLog;

/**
 * A Runnable whose failures are logged instead of killing the thread that runs it.
 */
public abstract class SafeRunnable implements Runnable {

    public abstract void safelyRun();

    @Override
    public final void run() {
        try {
            safelyRun();
        } catch (Throwable t) {
            VADLog.print(t);
        }
    }
}
