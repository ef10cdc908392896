package com.yifants.ads.model;

import java.util.HashMap;

/**
 * 替身：广告 SDK 的广告信息，只有本项目用到的字段。
 */
public class AdBase {
    public String type;
    public String page;
    public String name;
    public String adId;

    private final HashMap<String, String> ext = new HashMap<>();

    public AdBase(String type, String page) {
        this.type = type;
        this.page = page;
    }

    public boolean existExt(String key) {
        return ext.containsKey(key);
    }

    public String getExt(String key) {
        return ext.get(key);
    }

    public void putExt(String key, String value) {
        ext.put(key, value);
    }
}
