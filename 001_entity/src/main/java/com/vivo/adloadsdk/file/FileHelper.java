package com.vivo.adloadsdk.file;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.manager.entity.PluginInfo;

import java.io.File;

public class FileHelper {

    /**
     * The plug-in's apk in the app's private files directory, named after its url; null when the
     * url names no apk.
     */
    public static String getPluginFilePath(Context context, PluginInfo info) {
        String apkName = info.getApkName();
        if(TextUtils.isEmpty(apkName)) {
            return null;
        }
        return new File(context.getFilesDir(), apkName + ".apk").getAbsolutePath();
    }
}
