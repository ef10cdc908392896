package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * 替身：Unity 引擎的视图（引擎画面），只有本项目调用的成员。
 * 引擎不在这里运行，发给 Unity 的消息只写进日志。
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Only logs here, unlike Unity, where this calls the named method on the named GameObject.
     */
    public static void UnitySendMessage(String obj, String method, String value) {
        Log.i("Unity", "UnitySendMessage ===> " + obj + "." + method + "(" + value + ")");
    }
}
