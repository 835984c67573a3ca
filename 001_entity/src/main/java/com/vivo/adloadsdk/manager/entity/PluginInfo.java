/*
 * Holds the metadata for one plugin package: version numbers, download url and md5, supported
 * network types, push settings and local paths for the installed apk. fromJson fills the
 * server-side fields from a JSON string and leaves status, paths, name, loadType, extractSo,
 * needPreLoad and the receiver and activity lists alone. getFilePath asks FileHelper for the
 * storage location, getApkName takes a file stem from the url, and toString passes a field summary
 * through Debug.pluginInfo.
 */
package com.vivo.adloadsdk.manager.entity;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.JsonUtils;
import com.vivo.adloadsdk.LogUtil;
import com.vivo.adloadsdk.file.FileHelper;
import com.vivo.adloadsdk.loader.ActivityInfo;
import com.vivo.adloadsdk.loader.ReceiverInfo;
import com.vivo.mobilead.util.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugin 是关联 apk 位置路径与APK信息文件路径
 */
public class PluginInfo {
    //插件版本号
    public int pluginSv;
    //插件API版本号
    public int pluginApiVersion;
    //和插件绑定的订阅Id
    public String pushId;
    //该版本支持的网络类型
    public List<Integer> applyNetType; //适应网络
    //基础插件配置
    public BasePlugin basePlugin;
    //插件版本类型(推送版本)
    public int pushType;


    //插件版本的下载链接
    public String url;
    //插件加载是否需要解压so
    public boolean extractSo;
    //插件版本下载文件MD5
    public String md5;
    //自定义一个状态，不从服务器解析获取
    public int status;
    //对应的apk文件在sdcard的位置路径
    public String apkFilePath;
    //插件所在包名
    public String name;
    //对应的接口类文件位置路径
    public String classPaths;
    //下次update请求时间
    public long nextRequestTime;

    /**
     * Neither list is set by any method here, so toString prints null for them until they are
     * assigned.
     */
    public List<ReceiverInfo> receiverInfos;
    public List<ActivityInfo> activityInfos;

    public boolean needPreLoad; //默认为true表示需要预加载；
    public int loadType;

    /**
     * Without this, needPreLoad would start as false, the Java default for a boolean field.
     */
    public PluginInfo() {
        needPreLoad = true;
    }

    /**
     * Calls this() first so objects built here also start with needPreLoad true; basePlugin,
     * extractSo and nextRequestTime keep their defaults.
     */
    public PluginInfo(int pluginSv, int pluginApiVersion, List<Integer> applyNetType, String pushId, String url, String md5, int pushType) {
        this();
        this.pluginSv = pluginSv;
        this.pluginApiVersion = pluginApiVersion;
        this.applyNetType = applyNetType;
        this.pushId = pushId;
        this.url = url;
        this.md5 = md5;
        this.pushType = pushType;
    }


    public String getApkFilePath() {
        return apkFilePath;
    }

    public void setApkFilePath(String apkFilePath) {
        this.apkFilePath = apkFilePath;
    }

    /**
     * The path is worked out by FileHelper on each call and is not stored in apkFilePath.
     */
    public String getFilePath(Context context) {
        return FileHelper.getPluginFilePath(context, this);
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setPluginSv(int pluginSv) {
        this.pluginSv = pluginSv;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExtractSo() {
        return extractSo;
    }

    public void setExtractSo(boolean extractSo) {
        this.extractSo = extractSo;
    }

    public String getClassPaths() {
        return classPaths;
    }

    /**
     * Any parse failure is logged and stops the method, so fields assigned before the failure keep
     * their new values and later fields keep their old ones.
     */
    public void fromJson(String printJSon) {
        try {
            JSONObject obj = new JSONObject(printJSon);
            // A missing int key resets the field to 0 rather than keeping its earlier value.
            this.pluginSv = JsonUtils.getInt("pluginSv", obj, 0);
            this.pluginApiVersion = JsonUtils.getInt("pluginApiVersion", obj, 0);
            this.url = JsonUtils.getString("url", obj);
            this.md5 = JsonUtils.getString("md5", obj);

            JSONArray applyNetType = JsonUtils.getJSONArray("applyNetType", obj);
            // The list is replaced only when the array is present; otherwise the previous list
            // stays. optInt yields 0 for a non-numeric entry, so ["a", 2] becomes [0, 2].
            if(applyNetType != null) {
                this.applyNetType = new ArrayList<Integer>();
                for(int i = 0; i < applyNetType.length(); i++) {
                    this.applyNetType.add(applyNetType.optInt(i));
                }
            }


            JSONObject basePlugin = JsonUtils.getJSONObject("basePlugin", obj);
            // As with applyNetType, an absent object leaves the earlier basePlugin in place.
            if(basePlugin != null) {
                this.basePlugin = new BasePlugin(basePlugin);
            }
            this.pushType = JsonUtils.getInt("pushType", obj, 0);

            this.pushId = JsonUtils.getString("pushId", obj);
            // Unlike the int fields, a missing key falls back to the current value, so an earlier
            // scheduled time survives a reply without it.
            this.nextRequestTime = JsonUtils.getLong("nextRequestTime", obj, this.nextRequestTime);
        } catch (Exception e) {
            LogUtil.error("Plugin", "toJson error ", e);
        }
    }

    public String getMd5() {
        return md5;
    }

    public List<Integer> getApplyNetType() {
        return this.applyNetType;
    }

    public long getNextRequestTime() {
        return this.nextRequestTime;
    }

    public int getPluginApiVersion() {
        return pluginApiVersion;
    }

    public int getPluginSv() {
        return pluginSv;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the same flag as isExtractSo.
     */
    public boolean shouldExtractSo() {
        return extractSo;
    }

    public boolean isNeedPreLoad() {
        return needPreLoad;
    }

    @Override
    public String toString() {
        return Debug.pluginInfo("Plugin{" +
                ", pluginSv=" + pluginSv +
                ", apkFilePath='" + apkFilePath + '\'' +
                ", classPaths='" + classPaths + '\'' +
                ", url='" + url + '\'' +
                ", needPreLoad=" + needPreLoad +
                ", md5='" + md5 + '\'' +
                ", activityInfos=" + activityInfos +
                ", receiverInfos=" + receiverInfos +
                ", extractSo=" + extractSo +
                '}');
    }
    /**
     * Returns an empty string when url is empty or does not end in ".apk".
     */
    public String getApkName() {
        if(!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            int lastIndex = url.lastIndexOf("/");
            // A lastIndex of -1 means there is no slash, and 0 means only a leading one, so both
            // "plugin.apk" and "/plugin.apk" return an empty string.
            if(lastIndex > 0) {
                // The name starts after the slash: ".../plugin.apk" gives "plugin".
                return url.substring(lastIndex + 1, url.length() - ".apk".length());
            }
        }
        return "";
    }
}
