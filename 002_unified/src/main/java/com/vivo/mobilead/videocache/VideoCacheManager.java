/*
 * preload records the url's listener and downloads on a worker thread. download writes to a
 * ".part" file, renames it to the cache file, then notifies the listener currently mapped to the
 * url. release removes the listener and deletes the file. The listener map is the state shared
 * across threads, and a listener's presence when the download ends decides whether the file is
 * kept.
 */
package com.vivo.mobilead.videocache;

import com.vivo.mobilead.cachelistener.CacheError;
import com.vivo.mobilead.cachelistener.CacheListener;
import com.vivo.mobilead.manager.SettingManager;
import com.vivo.mobilead.util.thread.SafeRunnable;
import com.vivo.mobilead.util.thread.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads ad videos into the app's cache (cache dir/video/<hash of the url>) on a worker thread
 * and tells the url's listener, which it holds until the url is released.
 */
public class VideoCacheManager {
    private static final VideoCacheManager INSTANCE = new VideoCacheManager();
    /**
     * Synchronized because preload and release run on caller threads while download reads and
     * removes entries on worker threads.
     */
    private final Map<String, CacheListener> listeners = Collections.synchronizedMap(new HashMap<String, CacheListener>());

    public static VideoCacheManager getInstance() {
        return INSTANCE;
    }

    public File getCacheFile(String url) {
        // The name is the hex of String.hashCode, so a url hashing to -1 maps to "ffffffff". Two
        // urls with the same hash share one file.
        return new File(new File(SettingManager.getContext().getCacheDir(), "video"), Integer.toHexString(url.hashCode()));
    }

    public void preload(final String url, CacheListener listener) {
        // A second preload of the same url replaces the listener. Both downloads run, and the
        // latest listener hears the results.
        listeners.put(url, listener);
        ThreadUtils.runOnWorker(new SafeRunnable() {
            @Override
            public void safelyRun() {
                download(url);
            }
        });
    }

    private void download(String url) {
        HttpURLConnection connection = null;
        // Stays -1 when the failure happens before a response, such as a bad url or no connection,
        // so the error carries -1.
        int code = -1;
        try {
            File file = getCacheFile(url);
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            code = connection.getResponseCode();
            // Only 200 counts as success: 404 or 206 throws and reports that status.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
            }
            part.renameTo(file);
            // A null listener means release ran during the download, so the finished file is
            // deleted rather than left behind.
            CacheListener listener = listeners.get(url);
            if (listener == null) {
                // Released while downloading.
                file.delete();
            } else {
                // On success the listener stays in the map until release removes it.
                listener.onCacheAvailable(file, url, 100);
            }
        } catch (Exception e) {
            // On failure the listener is removed, so it hears that error once. Any ".part" file is
            // left in place.
            CacheListener listener = listeners.remove(url);
            if (listener != null) {
                listener.onCacheError(new CacheError(code, String.valueOf(e)));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Forgets the url's listener and deletes its cached video.
     */
    public void release(String url) {
        // A null url returns early because getCacheFile would call hashCode on it.
        if (url == null) {
            return;
        }
        listeners.remove(url);
        getCacheFile(url).delete();
    }
}
