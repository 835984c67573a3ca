package com.vivo.mobilead.model;

import org.json.JSONObject;

/**
 * Where to send the user back after the ad, as the app passes it in JSON text.
 */
public class BackUrlInfo {
    public String backUrl;
    public String btnName;

    /**
     * Null for text that is not a JSON object.
     */
    public static BackUrlInfo toJsonObj(String json) {
        try {
            JSONObject object = new JSONObject(json);
            BackUrlInfo info = new BackUrlInfo();
            info.backUrl = object.optString("backUrl");
            info.btnName = object.optString("btnName");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
