/*
 * Robolectric tests that parse one full plug-in description into a fresh PluginInfo, then check
 * how later fromJson calls on that same object treat missing, null, malformed and wrongly typed
 * input. A last test checks how the apk name and file path follow the url.
 */
package com.vivo.adloadsdk.manager.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

    /**
     * Covers every key the tests read, including a nested basePlugin and an applyNetType array
     * with one non-numeric element.
     */
    private static final String FULL = "{\"pluginSv\":12,\"pluginApiVersion\":3,"
            + "\"url\":\"https://cdn.example.com/p/ad_plugin.apk\",\"md5\":\"abc\","
            + "\"applyNetType\":[1,2,\"x\"],\"pushType\":2,\"pushId\":\"push-9\",\"nextRequestTime\":5000,"
            + "\"basePlugin\":{\"pluginSv\":4,\"pluginApiVersion\":1,\"url\":\"https://cdn.example.com/base.apk\",\"md5\":\"def\"}}";

    /**
     * Each call builds a new PluginInfo, so values carried between parses come only from calls
     * made within one test.
     */
    private static PluginInfo parse(String json) {
        PluginInfo info = new PluginInfo();
        info.fromJson(json);
        return info;
    }

    @Test
    public void readsFullDescriptionWithBasePlugin() {
        PluginInfo info = parse(FULL);
        assertEquals(12, info.getPluginSv());
        assertEquals(3, info.getPluginApiVersion());
        assertEquals("https://cdn.example.com/p/ad_plugin.apk", info.getUrl());
        assertEquals("abc", info.getMd5());
        // The string element is expected to become 0 rather than fail the whole parse.
        assertEquals(Arrays.asList(1, 2, 0), info.getApplyNetType());
        assertEquals(2, info.pushType);
        assertEquals("push-9", info.pushId);
        assertEquals(5000L, info.getNextRequestTime());
        assertEquals(4, info.basePlugin.pluginSv);
        assertEquals(1, info.basePlugin.pluginApiVersion);
        assertEquals("https://cdn.example.com/base.apk", info.basePlugin.url);
        assertEquals("def", info.basePlugin.md5);
    }

    @Test
    public void missingKeysResetScalarsAndKeepListsAndSchedule() {
        PluginInfo info = parse(FULL);
        // A key that is present but null is expected to act like a missing one, so
        // pluginApiVersion falls back to 0.
        info.fromJson("{\"pluginApiVersion\":null}");
        assertEquals(0, info.getPluginSv());
        assertEquals(0, info.getPluginApiVersion());
        assertEquals(0, info.pushType);
        assertNull(info.getUrl());
        assertNull(info.getMd5());
        assertNull(info.pushId);
        // Lists, the base plug-in and the next request time are expected to keep their first-parse
        // values when their keys are absent.
        assertEquals(Arrays.asList(1, 2, 0), info.getApplyNetType());
        assertEquals(4, info.basePlugin.pluginSv);
        assertEquals(5000L, info.getNextRequestTime());
    }

    @Test
    public void brokenTextKeepsEarlierValues() {
        PluginInfo info = parse(FULL);
        // Text that cannot be parsed at all must leave every field as it was, not half-updated.
        info.fromJson("{\"pluginSv\":13,");
        assertEquals(12, info.getPluginSv());
        assertEquals("abc", info.getMd5());

        // A wrongly typed key stops the parse there: keys before it are taken, the rest kept.
        info.fromJson("{\"pluginSv\":14,\"pluginApiVersion\":\"new\",\"url\":\"https://x/y.apk\"}");
        assertEquals(14, info.getPluginSv());
        assertEquals(3, info.getPluginApiVersion());
        assertEquals("https://cdn.example.com/p/ad_plugin.apk", info.getUrl());
    }

    @Test
    public void apkNameAndFilePathComeFromUrl() {
        Context context = RuntimeEnvironment.getApplication();
        PluginInfo info = parse(FULL);
        // The name is the url's last path segment without its .apk suffix.
        assertEquals("ad_plugin", info.getApkName());
        assertEquals(new File(context.getFilesDir(), "ad_plugin.apk").getAbsolutePath(),
                info.getFilePath(context));

        info.setUrl("https://cdn.example.com/p/ad_plugin.zip");
        // A url that does not end in .apk gives an empty name, and the file path is then null, as
        // FileHelper returns for an empty name.
        assertEquals("", info.getApkName());
        assertNull(info.getFilePath(context));
    }
}
