package com.vivo.mobilead.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app context and the SDK's settings. The ad server's address is the server_url
 * setting; an app (or a test) points it at its server before ConfigManager.init.
 */
public class SettingManager {
    public static final String PREFS_NAME = "vivo_mobilead_settings";
    public static final String SERVER_URL = "server_url";
    /**
     * Names no real host: the SDK reaches no server until server_url is set.
     */
    public static final String DEFAULT_SERVER_URL = "http://adserver.invalid";

    private static volatile Context appContext;

    static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getServerUrl() {
        if (appContext == null) {
            return DEFAULT_SERVER_URL;
        }
        return getPreferences().getString(SERVER_URL, DEFAULT_SERVER_URL);
    }
}
