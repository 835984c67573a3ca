package com.vivo.mobilead.util;

import com.vivo.mobilead.util.thread.ThreadUtils;

/**
 * Runs tasks on the main thread, where the winner's view reaches the app.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        ThreadUtils.runOnMain(runnable);
    }
}
