package com.vivo.mobilead.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.SparseArray;

import com.vivo.mobilead.core.BaseAd;

import java.util.List;

/**
 * Helpers around one request: ending a round, and names the reports use.
 */
public class AdRequestTracker {

    /**
     * Destroys every ad of the round whose key is not keptType; a null keptType destroys all.
     */
    public static void destroyOthers(Integer keptType, SparseArray<? extends BaseAd> ads) {
        if (ads == null) {
            return;
        }
        for (int i = 0; i < ads.size(); i++) {
            BaseAd ad = ads.valueAt(i);
            if (ad != null && (keptType == null || ads.keyAt(i) != keptType)) {
                ad.destroy();
            }
        }
    }

    /**
     * The report name of an ad kind: 2 splash, 3 banner, 4 interstitial, 5 reward video.
     */
    public static String getTypeName(int kind) {
        switch (kind) {
            case 2:
                return "splash";
            case 3:
                return "banner";
            case 4:
                return "interstitial";
            case 5:
                return "reward_video";
            default:
                return "unknown";
        }
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }
}
