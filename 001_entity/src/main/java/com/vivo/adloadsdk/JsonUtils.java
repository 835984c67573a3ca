package com.vivo.adloadsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A missing (or null) key gives the default; a present key of the wrong type throws, so the
 * caller's parse stops there.
 */
public class JsonUtils {

    public static int getInt(String key, JSONObject obj, int def) throws JSONException {
        return obj.isNull(key) ? def : obj.getInt(key);
    }

    public static long getLong(String key, JSONObject obj, long def) throws JSONException {
        return obj.isNull(key) ? def : obj.getLong(key);
    }

    /**
     * Missing gives null, the value a field has before any parse.
     */
    public static String getString(String key, JSONObject obj) throws JSONException {
        return obj.isNull(key) ? null : obj.getString(key);
    }

    public static JSONArray getJSONArray(String key, JSONObject obj) throws JSONException {
        return obj.isNull(key) ? null : obj.getJSONArray(key);
    }

    public static JSONObject getJSONObject(String key, JSONObject obj) throws JSONException {
        return obj.isNull(key) ? null : obj.getJSONObject(key);
    }
}
