/*
 * Wraps the YFDataAgent behaviour-analytics SDK. The lifecycle methods forward activity events to
 * the agent, TrackEvent turns a JSON string into a parameter map for a named event, and TrackUser
 * writes user properties. onCreate also keeps the activity in a static field. Failures are caught
 * and logged under the YFDataAgentManger tag instead of being thrown.
 */
package com.unity3d.player;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;

public class EADataManger {
    /**
     * Assigned only in onCreate and shared by every caller through this static field.
     */
    private static UnityPlayerActivity unityActivity;
    //是否是正式的,
    public static boolean IsRelease = true;

    public static void onCreate(UnityPlayerActivity activity)
    {
        unityActivity=activity;
        YFDataAgent.onCreate();
    }

    public static void onDestroy() {
        YFDataAgent.onDestroy();
    }

    public static void onPause()
    {
        YFDataAgent.onPause();
    }
    public static void onResume()
    {
        YFDataAgent.onResume();
    }
    /**
     * 登陆帐号
     * @param accountId
     * @param accountType
     */
    public void SetLoginAccount(String accountId, String accountType)
    {
        YFDataAgent.setLoginAccount(accountId, accountType);
    }

    //统计自定义事件
    public static void TrackEvent(String token, String value)
    {
        try {
            // A HashMap keeps no key order, so the source order preserved by the OrderedField
            // parse is lost here.
            HashMap<String,Object> params=new HashMap<>();

            //分析Json
            if(value==null || value.length() == 0 || value.equals("")){ //判断有没有传枚值
                Log.e("YFDataAgentManger", "用户行为分析  value值为null===> key="+token);
                return;
            }
            JSONObject json=JsonSdkTool.conVerStringToJson(value);
            if(json==null){
                Log.e("YFDataAgentManger", "用户行为分析  字符串转json失败===> key="+token+"   value="+value);
                return;
            }
            //解析出来
            for (Map.Entry<String, Object> next : json.entrySet()) {
                String key = next.getKey();
                String valueJson = String.valueOf(next.getValue());
                // Entries whose text is "null" are dropped, whether they were a JSON null or the
                // string "null". For example, {"a":1,"b":null} sends only a="1".
                if(!valueJson.equals("null")){
                    params.put(key, valueJson);
                }
            }
            // An empty JSON object still sends the event, with an empty parameter map.
            YFDataAgent.trackEvents(token, params);
        }catch (Exception e){
            Log.e("YFDataAgentManger", "设置自定义事件失败===> key="+token+"===> value="+value+"===> mag="+e.getMessage());
        }
    }


    /**
     *  开发者可以使用trackUserSet、trackUserAdd接口分别设置自定义的用户属性和累加自定义用户属性的数值
     * @param token
     * @param value
     * @param userSetOnce 是否先只在属性不存在时设置一次
     */
    public static void TrackUser(String token, String value, boolean userSetOnce, boolean userAdd)
    {
        // A single map is reused, so the calls run in the fixed order set-once, add, set, and each
        // step replaces the same key. The plain set always runs last with the string value, unless
        // parsing for the add step throws first.
        try {
            HashMap<String,Object> params=new HashMap<>();

            if(userSetOnce)
            {
                params.put(token, value);
                //用于设置用户属性，如果该属性已经存在，则不更新此属性值。
                YFDataAgent.trackUserSetOnce(params);
            }

            //用于对已有的用户属性进行数值累加，只能针对数值类型的属性进行操作。
            if(userAdd){
                // value must be integer text: "5" adds 5. "1.5" throws NumberFormatException,
                // which is caught below, so trackUserSet is also skipped.
                params.put(token, Integer.parseInt(value));
                YFDataAgent.trackUserAdd(params);
            }
            //用于设置或更新用户属性，支持多次设置。
            params.put(token, value);
            YFDataAgent.trackUserSet(params);
        }catch (Exception e){
            Log.e("YFDataAgentManger", "设置用户属性失败===> key="+token+"===> value="+value+"===> mag="+e.getMessage());
        }
    }
}
