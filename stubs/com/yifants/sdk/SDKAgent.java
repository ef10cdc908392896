package com.yifants.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yifants.ads.model.AdBase;

import java.util.HashSet;

/**
 * 替身：广告 SDK，只有本项目调用的成员。没有广告网络，广告在主线程的下一轮“加载完成”，
 * 展示时按真实 SDK 的顺序回调监听器。
 */
public class SDKAgent {
    private static final String TAG = "SDKAgent";
    private static final String[] AD_TYPES = {"video", "interstitial", "banner", "native", "offer", "icon"};

    private static AdListener adListener = new AdListener();
    private static final HashSet<String> loadedAds = new HashSet<>();

    public static void setDebug(boolean debug) {
    }

    public static void onCreate(Activity activity, InitCallback callback) {
        callback.onStart();
        callback.onEnd();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void onLoadAds(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String type : AD_TYPES) {
                    loadedAds.add(type);
                    adListener.onAdLoadSucceeded(new AdBase(type, null));
                }
            }
        });
    }

    public static boolean hasVideo(String place) {
        return loadedAds.contains("video");
    }

    public static boolean hasInterstitial(String place) {
        return loadedAds.contains("interstitial");
    }

    public static boolean hasNative(int type, String place) {
        return loadedAds.contains("native");
    }

    public static boolean hasOffer(int type) {
        return loadedAds.contains("offer");
    }

    public static boolean hasIcon() {
        return loadedAds.contains("icon");
    }

    public static void showVideo(String place) {
        AdBase ad = show("video", place, "");
        if (ad != null) {
            adListener.onRewarded(ad);
            adListener.onAdClosed(ad);
        }
    }

    public static void showInterstitial(String place, int type) {
        AdBase ad = show("interstitial", place, "type=" + type);
        if (ad != null) {
            adListener.onAdClosed(ad);
        }
    }

    public static void showBanner(Activity activity, int gravity) {
        show("banner", null, "gravity=" + gravity);
    }

    public static void hideBanner(Activity activity) {
        Log.d(TAG, "隐藏横幅");
    }

    public static void showNative(Activity activity, int y, int height, int width, int x, String place) {
        show("native", place, "y=" + y + " h=" + height + " w=" + width + " x=" + x);
    }

    public static void showOffer(int type) {
        show("offer", null, "type=" + type);
    }

    public static void showIcon(Activity activity, int screenW, int screenH, int iconType, int dip, IconClickListener listener) {
        show("icon", null, "screenW=" + screenW + " screenH=" + screenH + " iconType=" + iconType + " dip=" + dip);
    }

    /**
     * 已加载的广告回调 onAdShow 并返回它，没有加载的回调 onAdNoFound 并返回 null
     */
    private static AdBase show(String type, String place, String values) {
        AdBase ad = new AdBase(type, place);
        if (!loadedAds.contains(type)) {
            Log.d(TAG, "广告未加载 ===> " + type);
            adListener.onAdNoFound(ad);
            return null;
        }
        Log.d(TAG, "展示广告 ===> " + type + " place=" + place + " " + values);
        adListener.onAdShow(ad);
        return ad;
    }

    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .show();
    }

    public static void exit(Activity activity) {
        activity.finish();
    }
}
