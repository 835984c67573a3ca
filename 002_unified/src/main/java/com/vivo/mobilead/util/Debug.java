package com.vivo.mobilead.util;

public class Debug {

    /**
     * The text to log for a plug-in's description, as given.
     */
    public static String pluginInfo(String info) {
        return info;
    }
}
