/*
 * Forwards game analytics to the Adjust SDK. Each static method builds an AdjustEvent keyed by the
 * caller's event token, adds either a USD revenue amount or string callback parameters, and passes
 * it to Adjust.trackEvent. JSON payloads are parsed through JsonSdkTool, which returns null
 * instead of throwing. Three of the four methods catch any Exception and log it, so a bad call
 * drops only that one event.
 */
package com.unity3d.player;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alibaba.fastjson.JSONObject;
import com.yifants.ads.model.AdBase;

import java.util.Map;

public class AdjustDataManger {
    //统计广告
    public static void AdJustLTVEvent(String token, AdBase adBase) {
        // Null ad fields are replaced with "" on the passed AdBase itself, so the caller's object
        // changes and every callback parameter below gets a non-null string.
        try {
            if(adBase.type == null){
                adBase.type = "";
            }
            if(adBase.page == null){
                adBase.page = "";
            }
            if(adBase.name == null){
                adBase.name = "";
            }
            if(adBase.adId == null){
                adBase.adId = "";
            }
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.addCallbackParameter("ad_pid", adBase.adId);
            adjustEvent.addCallbackParameter("ad_adtype", adBase.type);
            adjustEvent.addCallbackParameter("ad_adnet", adBase.name);
            adjustEvent.addCallbackParameter("ad_page", adBase.page);
            // ad_event is always the fixed text "1" for this call.
            adjustEvent.addCallbackParameter("ad_event", "1");
            // Unix time in whole seconds, sent as text: for example, a clock of 1234567 ms gives
            // 1234567/1000 = 1234 and is sent as "1234".
            adjustEvent.addCallbackParameter("ad_date", (int)((System.currentTimeMillis()/1000))+"");
            // These extras are added only when the AdBase carries them, so events without them
            // have no enc_ecpm or ecpm parameter.
            if(adBase.existExt("fb_encryption_cpm")) adjustEvent.addCallbackParameter("enc_ecpm", adBase.getExt("fb_encryption_cpm"));
            if(adBase.existExt("ecpm")) adjustEvent.addCallbackParameter("ecpm", adBase.getExt("ecpm"));
            Adjust.trackEvent(adjustEvent);
        } catch (NumberFormatException e) {
            Log.e("AdjustDataManger", "Adjust广告统计失败===> "+e.getMessage()+ "token===> "+token);
        }
    }
    //设置付费
    public static void TrackRevenue(String token, String value){
        // value must be a decimal string: "0.99" becomes a revenue of 0.99 USD. Null or
        // non-numeric text throws, is logged below, and no event is sent.
        try {
            //生成事件对象
            double revenue = Double.parseDouble(value);
            AdjustEvent adjustEvent = new AdjustEvent(token);
            adjustEvent.setRevenue(revenue, "USD");
            Adjust.trackEvent(adjustEvent);
        }catch (Exception e){
            Log.e("AdjustDataManger", "Adjust事件打点失败===> key="+token+"===> value="+value+"===> mag="+e.getMessage());
        }
    }
    //无参数TOKEN
    public static void TrackEventToken(String token)
    {
        // Sends an event that carries only the token, with no parameters.
        try {
            //生成事件对象
            AdjustEvent adjustEvent = new AdjustEvent(token);
            Adjust.trackEvent(adjustEvent);
        }catch (Exception e){
            Log.e("AdjustDataManger", "Adjust事件打点失败===> key="+token+"===> mag="+e.getMessage());
        }
    }
    //带参数的TOKEN
    public static void TrackEvent(String token, String value)
    {
        try {
            //分析Json
            if(value==null || value.length() == 0 || value.equals("")){ //判断有没有传枚值
                Log.e("AdjustDataManger", "value值为null===> key="+token);
                return;
            }
            JSONObject json=JsonSdkTool.conVerStringToJson(value);
            // Null here means the string was not a parseable JSON object; JsonSdkTool has already
            // logged the cause.
            if(json==null){
                Log.e("AdjustDataManger", "字符串转json失败===> key="+token+"   value="+value);
                return;
            }
            //解析出来
            AdjustEvent adjustEvent = new AdjustEvent(token);
            // Parsing with OrderedField keeps the keys in source order, so parameters are added as
            // they appear. Every value is sent as its String.valueOf text.
            for (Map.Entry<String, Object> next : json.entrySet()) {
                String key = next.getKey();
                // For example, {"level":3,"win":true} adds level="3" and win="true", and a JSON
                // null is sent as the text "null".
                String valueJson = String.valueOf(next.getValue());
                adjustEvent.addCallbackParameter(key, valueJson);
            }
            Adjust.trackEvent(adjustEvent);
        }catch (Exception e){
            Log.e("AdjustDataManger", "Adjust事件打点失败===> key="+token+"===> value="+value+"===> mag="+e.getMessage());
        }
    }
}
