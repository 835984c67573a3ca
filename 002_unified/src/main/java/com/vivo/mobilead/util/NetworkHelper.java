/*
 * Exchanges JSON with paths under the server url setting and returns null on any failure. It also
 * fetches bitmaps and reports the network type. get and post share exchange, which picks the
 * method by whether a body is given. Calls block the current thread until the response arrives or
 * a timeout fires.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.mobilead.manager.SettingManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON exchanges with the ad server (the server_url setting), and the network type.
 */
public class NetworkHelper {
    /**
     * Distinct from the 1 and 0 that getNetworkType returns for other networks and for no network.
     */
    public static final int NETWORK_WIFI = 100;
    /**
     * Applied separately to connecting and to each read wait, so a slow body can take longer than
     * 5 s in total.
     */
    private static final int TIMEOUT_MS = 5000;

    public static JSONObject get(String path) {
        return exchange(path, null);
    }

    public static JSONObject post(String path, JSONObject body) {
        return exchange(path, body);
    }

    /**
     * Null when the server cannot be reached or answers no JSON.
     */
    private static JSONObject exchange(String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // The path is appended to the configured base url as plain text, with no separator
            // handling.
            connection = (HttpURLConnection) new URL(SettingManager.getServerUrl() + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null body leaves the default GET method. A body switches to POST and is written as
            // UTF-8 before the response is read.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // For error statuses getInputStream throws, which lands in the catch and yields null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Reads 4 KB chunks until end of stream, so the whole body is held in memory
                // before parsing.
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // An empty or non-JSON body throws here and also yields null.
                return new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            VADLog.e("NetworkHelper", path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    /**
     * The image at url (an ad's material), or null when it cannot be fetched or decoded.
     */
    public static Bitmap loadBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data it cannot decode, so a null result can also mean
            // the bytes were not an image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            VADLog.e("NetworkHelper", "image " + url + " not loaded: " + e);
            return null;
        }
    }

    /**
     * 100 on wifi, 1 on another connected network, 0 with none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // 0 covers both no active network and a network that is not connected.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, such as mobile, gives 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : 1;
    }
}
