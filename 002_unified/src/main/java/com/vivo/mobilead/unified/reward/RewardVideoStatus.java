package com.vivo.mobilead.unified.reward;

/**
 * Process-wide state of reward video: whether its player works (a show that threw marks it
 * unavailable) and when a reward video was last loaded.
 */
public class RewardVideoStatus {
    private static final RewardVideoStatus INSTANCE = new RewardVideoStatus();
    private volatile boolean available = true;
    private volatile long loadTime;

    public static RewardVideoStatus getInstance() {
        return INSTANCE;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }
}
