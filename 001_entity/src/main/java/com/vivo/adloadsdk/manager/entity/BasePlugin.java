package com.vivo.adloadsdk.manager.entity;

import com.vivo.adloadsdk.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base plug-in a plug-in version builds on, read like PluginInfo.fromJson reads its own keys.
 */
public class BasePlugin {
    //插件版本号
    public int pluginSv;
    //插件API版本号
    public int pluginApiVersion;
    //插件版本的下载链接
    public String url;
    //插件版本下载文件MD5
    public String md5;

    public BasePlugin(JSONObject obj) throws JSONException {
        this.pluginSv = JsonUtils.getInt("pluginSv", obj, 0);
        this.pluginApiVersion = JsonUtils.getInt("pluginApiVersion", obj, 0);
        this.url = JsonUtils.getString("url", obj);
        this.md5 = JsonUtils.getString("md5", obj);
    }
}
