/*
 * Bridges a Unity game to the SDKAgent ad SDK, a purchase helper, analytics managers and Android
 * features, all through static methods that Unity calls. onCreate must run first: it stores the
 * activity that most other methods dereference, starts SDK initialization, requests ads and
 * registers the ad listener. Rewarded-video outcomes are tracked in two static ints that showVideo
 * resets to -1 and the listener callbacks set to 1. Results go back to Unity through
 * androidToUnity. onDestroy clears the stored activity, so methods that use it belong between
 * onCreate and onDestroy.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.ExitListener;
import com.yifants.sdk.IconClickListener;
import com.yifants.sdk.InitCallback;
import com.yifants.sdk.SDKAgent;

import java.util.Locale;

public class YFSdkManger {
    /**
     * Log tag used by most log calls in this class; the listener callbacks use their own tags.
     */
    public static String TAG = "Gardern2";


    /**
     * Set by onCreate and set to null by onDestroy. Every method that reads resources, shows UI or
     * starts an activity dereferences it.
     */
    private static UnityPlayerActivity unityActivity;
    /**
     * Fetched on the first SetVibrator call and reused after that.
     */
    private static Vibrator vibrator;

    /**
     * Message code that resetTime schedules on mHandler.
     */
    private final int SHOW_ANOTHER_ACTIVITY = 1;

    public final String NO_ACTION = "noaction";
    /**
     * Set to true both by the init callback onEnd and by the runnable posted in showOnLoadAds;
     * nothing in this class reads it.
     */
    private static boolean yifansdkCreateSuccess = false;

    /**
     * Set to true by onAdLoadSucceeded and never reset in this class.
     */
    private static boolean AdLoadSucceeded = false;

    public static void onCreate(UnityPlayerActivity someActivity) {
        unityActivity = someActivity;
        SDKAgent.setDebug(false);
        // Initialization is asynchronous: onEnd requests ads only once the SDK reports that init
        // has finished.
        SDKAgent.onCreate(unityActivity, new InitCallback() {
            @Override
            public void onStart() {
                Log.d(TAG, "===>sdk初始化");
            }

            @Override
            public void onEnd() {
                SDKAgent.onLoadAds(unityActivity);

                yifansdkCreateSuccess = true;
                Log.d(TAG, "===>sdk初始化完成");
            }
        });

        // Posts a second ad request to the UI thread without waiting for onEnd, so ads are
        // requested both here and from onEnd.
        showOnLoadAds();

        // Initializes the purchase helper with the same activity that purchase() later runs on.
        MyPurchaseUtil.initPurchase(unityActivity);

        SDKAgent.setAdListener(new AdListener() {
            @Override
            public void onAdShow(AdBase ad) {
                super.onAdShow(ad);
                // Each shown ad is passed on as an LTV event, keyed by the literal string given
                // here.
                AdJust_TrackLTVEvent("ADJUST_EVENT_TOKEN", ad);
                Log.d("onAdShow", "onAdShow");

            }

            @Override
            public void onAdClicked(AdBase ad) {
                super.onAdClicked(ad);
                Log.d("onAdClicked", "onAdClicked");

            }

            @Override
            public void onAdClosed(AdBase ad) {
                super.onAdClosed(ad);
                Log.d("onAdClosed", "onAdClosed");
                // Marks that an ad closed; Unity can poll the value through getAdClosedState.
                adClosedState = 1;

                // Trace: showVideo sets both states to -1; onRewarded sets the reward state to 1
                // and sends "0"; the close then sees 1 and also sends "1". If the video closes
                // before onRewarded, the state stays -1 and nothing is sent.
                if (ad.type.equals("video") && adRewardedState == 1) {
                    androidToUnity("onRewardedCb", "1");
                }
            }

            @Override
            public void onAdNoFound(AdBase ad) {
                Log.d("onAdNoFound", "onAdNoFound");

            }

            @Override
            public void onAdLoadSucceeded(AdBase ad) {
                AdLoadSucceeded = true;


                Log.d("onAdLoadSucceeded is ", "AdLoadSucceeded");
            }

            @Override
            public void onAdError(AdBase ad, String error, Exception e) {
                Log.d("onAdError", "onAdError");

                // Same rule on error: an error after the reward sends "1", and an error before it
                // sends nothing.
                if (ad.type.equals("video") && adRewardedState == 1) {
                    androidToUnity("onRewardedCb", "1");
                }
            }

            @Override
            public void onRewarded(AdBase ad) {
                super.onRewarded(ad);
                Log.d("onRewarded", "onRewarded");
                // Set before notifying Unity, so a later close or error callback sees the reward.
                adRewardedState = 1;
                androidToUnity("onRewardedCb", "0");  //0 表示看完了 触发onRewarded

            }
        });
    }


    public static void onResume(Activity activity) {
        SDKAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        SDKAgent.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        SDKAgent.onDestroy(activity);
        unityActivity = null;
    }


    /**
     * 展示插屏广告
     */
    public static void showInterstitial(String place) {
        Log.d(TAG, "===>showInterstitial");
        // The place is passed through with a fixed second argument of 1.
        SDKAgent.showInterstitial(place, 1);
    }

    /**
     * 视频是否加载完成
     */
    public static boolean hasVideo() {
        Log.d(TAG, "===>hasVideo");
        // Always checks the "main" placement.
        return SDKAgent.hasVideo("main");
    }

    /**
     * 插屏广告是否加载完成
     */
    public static boolean hasInterstitial(String place) {
        return SDKAgent.hasInterstitial(place);
    }

    /**
     * 展示视频广告
     */
    public static void showVideo(String place) {
        Log.d(TAG, "===>showVideo");
        // Both states are reset before each show, so a reward from an earlier video cannot make
        // this video's close send "1". The place argument is ignored and "main" is always used.
        adRewardedState = -1;
        adClosedState = -1;
        SDKAgent.showVideo("main");
    }


    /**
     * 展现横幅
     */
    public static void showBanner() {
        Log.d(TAG, "===>showBanner");
        SDKAgent.showBanner(unityActivity, Gravity.BOTTOM);
    }

    /**
     * 隐藏横幅
     */
    public static void hideBanner() {
        SDKAgent.hideBanner(unityActivity);
    }

    /**
     * 展现Offer
     */
    public static void showOffer() {
        SDKAgent.showOffer(1);
    }

    public static void hasOffer() {
        SDKAgent.hasOffer(1);
    }

    public static boolean hasIcon() {
        return SDKAgent.hasIcon();
    }

    /**
     * Only the caller's screenW and screenH reach the SDK, together with iconType and dip. The
     * click callback takes no action.
     */
    public static void showIcon(final int iconType, final int dip, final int screenW, final int screenH) {
        DisplayMetrics dm = unityActivity.getResources().getDisplayMetrics();
        float density = dm.density;
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        SDKAgent.showIcon(unityActivity, screenW, screenH, iconType, dip, new IconClickListener() {
            @Override
            public void onIconClick() {

            }
        });
    }


    /**
     * 点击返回键的回调事件
     */
    public static void onBackPressed() {
        // Any exception thrown while showing the exit dialog is swallowed, so the back press does
        // not propagate it.
        try {
            SDKAgent.showExit(unityActivity, new ExitListener() {
                @Override
                public void onNo() {

                }

                @Override
                public void onExit() {
                    // Only the confirm path ends the game; onNo leaves it running.
                    SDKAgent.exit(unityActivity);
                }
            });
        } catch (Exception excp) {
        }
    }


    /**
     * 原生广告是否加载完毕
     */
    public static boolean isNativeLoaded() {

        return SDKAgent.hasNative(1, "main");
    }

    /**
     * 显示原生广告
     */
    public static void showNativeAd(final int type, final int x, final int y, final int w) {
        DisplayMetrics dm = unityActivity.getResources().getDisplayMetrics();
        int phoneKuan = dm.widthPixels;
        int phoneGao = dm.heightPixels;
        float density = unityActivity.getResources().getDisplayMetrics().density;
        Log.d(TAG, "-----java----showNativeAd--heightPixels-" + phoneGao);
        Log.d(TAG, "-----java----showNativeAd--density-" + density);
        // The height equals the width, so the ad area is square. For w=300 the call becomes
        // showNative(activity, y, 300, -1, x, "main").
        int h = w;
        Log.d(TAG, "-----java----showNativeAd--h-" + h);
        SDKAgent.showNative(unityActivity, y, h, -1, x, "main");

    }

    public static void showNativeAdForLoading() {
        // 加载屏用
        DisplayMetrics dm = unityActivity.getResources().getDisplayMetrics();
        int phoneKuan = dm.widthPixels;
        int phoneGao = dm.heightPixels;
        float density = unityActivity.getResources().getDisplayMetrics().density;
        // Half the screen height: 1920 px gives 960, which is passed as both the second and the
        // fourth argument.
        int h = (int) (phoneGao * 0.5f);
        SDKAgent.showNative(unityActivity, -1, h, 0, h, "main");
    }

    /**
     * 设置手机震动
     */
    public static void SetVibrator(String shockTime) {
        try {
            // Looks the service up through UnityPlayer.currentActivity, not through the stored
            // activity. If the lookup returns null, the resulting exception ends in the catch
            // below and is only logged.
            if (vibrator == null)
                vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            //判断手机是否有振动功能
            if (vibrator.hasVibrator()) {
                //停止震动
                vibrator.cancel();
                // 结果未使用，任何值都会震动
                shockTime.equals("0");
                // API 26 and higher use a VibrationEffect with amplitude 100; older builds use the
                // milliseconds-only overload. Both last a fixed 100 ms, whatever shockTime holds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 第一个参数 int milliseconds 这个是振动的时长，单位是毫秒
                    // 第二个参数 int amplitude 振动的强度，这个参数是 1-255 之间的数字，这个数字代表了震动的强度大小，也可以说是振幅的大小。
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(100, 100);
                    vibrator.vibrate(vibrationEffect);
                } else
                    vibrator.vibrate(100);

            }
        } catch (Exception ex) {
            Log.i(TAG, "手机震动异常：=====> " + ex.getMessage());
        }
    }


    public static boolean checkPlayServices() {
        // Only SUCCESS counts. Any other status, such as missing or outdated services, yields
        // false.
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(unityActivity);
        return result == ConnectionResult.SUCCESS;
    }


    /*
     * 支付
     * */
    public static void purchase(final String sdkId) {
        // The purchase flow runs on the UI thread. Without Play services, Unity instead gets
        // PurchaseFail with the argument "error".
        if (checkPlayServices()) {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyPurchaseUtil.purchaseInApp(sdkId);
                }
            });
        } else {
            try {
                androidToUnity("PurchaseFail", "error");
            } catch (Exception e) {
                Log.d("PurchaseFail", "error: " + e.getMessage());
            }
        }
    }

    public static void queryPurchaseApp() {
        // Goes through the helper's instance, while purchase uses the helper's static entry point.
        MyPurchaseUtil.getInstance().queryPurchase();
    }


    public static void gotoEmail() {
        try {
            String emailSubject = "标题";

            String emailBody = "内容";

            Intent intent = new Intent(Intent.ACTION_SENDTO);

            intent.setData(Uri.parse(""));

            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);//作为邮件的标题，在intent中以Extra进行传递

            intent.putExtra(Intent.EXTRA_TEXT, emailBody); //传递邮件的内容

            // Wrapped in a chooser; an ActivityNotFoundException only shows a toast.
            unityActivity.startActivity(Intent.createChooser(intent, "发送邮件..."));

        } catch (ActivityNotFoundException ex) {

            Log.d("Tips", "玩家没有安装邮箱----------------->");
            Toast.makeText(unityActivity, "检查到您手机没有安装邮箱，不能跳转", Toast.LENGTH_SHORT).show();
        }
    }

    public static void getWechatApi() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Targets a fixed package and launcher class with NEW_TASK. If that app is not
            // installed, the ActivityNotFoundException is caught and a toast is shown.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            unityActivity.startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            Log.d("Tips", "玩家没有安装微信----------------->");
            Toast.makeText(unityActivity, "检查到您手机没有安装微信，不能跳转", Toast.LENGTH_SHORT).show();
        }
    }


    public static void showDialogTitle() {
        AlertDialog.Builder build = new AlertDialog.Builder(unityActivity);
        build.setTitle("广告加载成功");
        build.setMessage("成功");
        // A null listener means tapping the button just dismisses the dialog.
        build.setPositiveButton("知道了", null);
        build.show();
    }

    public static void androidToUnity(String funcName, String parMeter) {
        // Every callback goes to the Unity GameObject named "sdkMangerObj", and funcName must
        // match a method on one of its scripts.
        UnityPlayer.UnitySendMessage("sdkMangerObj", funcName, parMeter);
    }


    /**
     * 还原游戏的启动方向
     */
    public static void adjustPortrait() {
        int orientation = unityActivity.getResources().getConfiguration().orientation;
        // Checks the current configuration, then the requested orientation. Example: the display
        // is portrait but the request is landscape, so only the second branch fires.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            unityActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (unityActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            unityActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * A Handler built without a Looper binds to the thread that creates this instance. Only
     * instance members use it, and receiving the message does nothing.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW_ANOTHER_ACTIVITY:

                    break;
            }
        }
    };

    public void resetTime() {
        // Removing first keeps at most one pending message, so each call restarts the 30 000 ms
        // countdown.
        mHandler.removeMessages(SHOW_ANOTHER_ACTIVITY);

        Message message = mHandler.obtainMessage(SHOW_ANOTHER_ACTIVITY);
        mHandler.sendMessageDelayed(message, 30 * 1000);
    }

    /**
     * These wrappers and the ones below pass their arguments unchanged to AdjustDataManger or
     * EADataManger.
     */
    public static void Adjust_TrackEventToken(String token) {

        AdjustDataManger.TrackEventToken(token);
    }

    public static void Adjust_TrackEvents(String key, String value) {

        AdjustDataManger.TrackEvent(key, value);
    }

    public static void EAS_TrackEvents(String key, String value) {

        EADataManger.TrackEvent(key, value);
    }

    public static void EAS_TrackUser(String token, String value, boolean userSetOnce, boolean userAdd) {

        EADataManger.TrackUser(token, value, userSetOnce, userAdd);
    }


    public static void Adjust_TrackRevenue(String key, String value){

        AdjustDataManger.TrackRevenue(key, value);
    }

    public static void AdJust_TrackLTVEvent(String key, AdBase adBase){

        AdjustDataManger.AdJustLTVEvent(key, adBase);
    }

    /**
     * 拿到当前游戏的语言
     **/
    public static String GetLanguage() {

        String currentLanguage = "";
        try {
            Locale locale;
            // API 24 and higher take the first entry of the locale list; older builds read the
            // single locale field. The result looks like "en_US", and an empty country gives
            // "en_". On failure it returns an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = unityActivity.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = unityActivity.getResources().getConfiguration().locale;
            }
            String language = locale.getLanguage();
            String country = locale.getCountry();
            currentLanguage = language + "_" + country;
        } catch (Exception ex) {
            Log.e(TAG, "获得系统语言失败===> msg=" + ex.getMessage());
            return "";
        }
        return currentLanguage;
    }


    /**
     * 拿到当前游戏的隐私协议
     **/
    public static void StartPrivacyPolicy() {

        // Opens the fixed address in a viewer app from the UI thread.
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://privacy.example/policy");
                intent.setData(content_url);
                unityActivity.startActivity(intent);
            }
        });


    }

    public static void StartTermsUse() {

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://privacy.example/terms");
                intent.setData(content_url);
                unityActivity.startActivity(intent);
            }
        });
    }


    /**
     * 去应用商店评分
     **/
    public static void RateGame() {

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.app"));
                // Opens the store app if one resolves the market URI; otherwise it falls back to
                // the web page for the same package id.
                if (intent.resolveActivity(unityActivity.getPackageManager()) != null) {
                    unityActivity.startActivity(intent);
                } else {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    unityActivity.startActivity(it);
                }
            }
        });
    }

    public static void showOnLoadAds() {
        // Posts the work to the UI thread, so this method returns before ads are requested.
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKAgent.onLoadAds(unityActivity);
                yifansdkCreateSuccess = true;
            }
        });
    }

    /**
     * -1 until onRewarded sets it to 1; showVideo resets it to -1.
     */
    private static int adRewardedState = -1;
    public static int getAdRewardedState() {
        return adRewardedState;
    }

    /**
     * -1 until onAdClosed sets it to 1, for any ad type; showVideo resets it to -1.
     */
    private static int adClosedState = -1;
    public static int getAdClosedState() {
        return adClosedState;
    }
}
