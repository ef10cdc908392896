/*
 * Parses a JSON object string with fastjson, keeping keys in source order, and on any parse
 * failure logs the input and returns null instead of throwing.
 */
package com.unity3d.player;

import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class JsonSdkTool {
    public static JSONObject conVerStringToJson(String str) throws JSONException {
        try {
            return JSONObject.parseObject(str, Feature.OrderedField);
        }catch (Exception e){
            Log.e("Gardern2", "Json转换失败 ====> json="+str+" ===> msg="+e.getMessage());
            return null;
        }
    }
}
