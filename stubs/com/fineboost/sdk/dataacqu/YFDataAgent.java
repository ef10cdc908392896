package com.fineboost.sdk.dataacqu;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身：用户行为分析 SDK 的小型实现。保存登录帐号和用户属性，事件和每次属性变化都写进日志，不上报。
 */
public class YFDataAgent {
    private static final String TAG = "YFDataAgent";

    private static String accountId;
    private static final HashMap<String, Object> userProperties = new HashMap<>();

    public static void onCreate() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static void setLoginAccount(String id, String type) {
        accountId = id;
        Log.i(TAG, "登录帐号 ===> " + accountId + " type=" + type);
    }

    public static void trackEvents(String event, Map<String, Object> properties) {
        Log.i(TAG, "事件 ===> " + event + " " + properties);
    }

    /**
     * 属性不存在时才设置
     */
    public static void trackUserSetOnce(Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!userProperties.containsKey(entry.getKey())) {
                userProperties.put(entry.getKey(), entry.getValue());
            }
        }
        Log.i(TAG, "用户属性 setOnce ===> " + userProperties);
    }

    /**
     * 数值累加，属性不存在或不是数值时从 0 开始
     */
    public static void trackUserAdd(Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Object old = userProperties.get(entry.getKey());
            long sum = ((Number) entry.getValue()).longValue();
            try {
                sum += Long.parseLong(String.valueOf(old));
            } catch (NumberFormatException e) {
            }
            userProperties.put(entry.getKey(), sum);
        }
        Log.i(TAG, "用户属性 add ===> " + userProperties);
    }

    public static void trackUserSet(Map<String, Object> properties) {
        userProperties.putAll(properties);
        Log.i(TAG, "用户属性 set ===> " + userProperties);
    }
}
