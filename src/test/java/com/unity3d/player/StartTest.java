package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Checks YFSdkManger's start-up and device helpers after startGame: the Unity view and current
 * activity, the language, vibration, links, the email and wechat intents, the dialog, the
 * orientation, and a timer. Results are read from Robolectric shadows, which record started
 * intents, toasts, dialogs and vibrator state instead of acting on them.
 */
public class StartTest extends GameTest {
    @Test
    public void startSetsUpTheGameAndDestroyForwards() {
        startGame();
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
        assertEquals(activity, UnityPlayer.currentActivity);
        assertTrue(YFSdkManger.hasVideo());
        // This GooglePurchase log line shows that billing setup succeeded during start.
        assertTrue(logs("GooglePurchase").contains("[onSetupSuccess]"));
        assertEquals("en_US", YFSdkManger.GetLanguage());

        // After the full teardown, GetLanguage is expected to return an empty string instead of
        // the old locale.
        controller.pause().stop().destroy();
        assertEquals("", YFSdkManger.GetLanguage());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void languageFollowsTheLocale() {
        startGame();
        assertEquals("fr_CA", YFSdkManger.GetLanguage());
    }

    @Test
    public void vibratesFor100msAndNotForANullTime() {
        startGame();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Any non-null time string, here "0", is expected to vibrate for a fixed 100 ms; null must
        // not start a vibration.
        YFSdkManger.SetVibrator("0");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        YFSdkManger.SetVibrator(null);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void opensPoliciesAndTheStoreAsWebPages() {
        startGame();
        YFSdkManger.StartPrivacyPolicy();
        assertEquals("https://privacy.example/policy", shadowOf(activity).getNextStartedActivity().getDataString());
        YFSdkManger.StartTermsUse();
        assertEquals("https://privacy.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        YFSdkManger.RateGame();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Until an activity handles the market scheme, RateGame is expected to open the web store
        // page. After one is registered, the market form is used.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "Store"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.vending", "Store"),
                new IntentFilter(Intent.ACTION_VIEW) {{
                    addCategory(Intent.CATEGORY_DEFAULT);
                    addDataScheme("market");
                }});
        YFSdkManger.RateGame();
        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void opensEmailAndWechatOrSaysWechatIsMissing() {
        startGame();
        YFSdkManger.gotoEmail();
        // The email is sent through a chooser that wraps an ACTION_SENDTO intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("标题", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // with no wechat package installed getWechatApi must show the toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        YFSdkManger.getWechatApi();
        assertEquals("检查到您手机没有安装微信，不能跳转", ShadowToast.getTextOfLatestToast());

        // Registering a launcher activity for the package lets the launch resolve and start that
        // component.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wechat);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wechat, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        YFSdkManger.getWechatApi();
        assertEquals(wechat, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void showsTheLoadedDialogLocksPortraitAndSendsToUnity() {
        startGame();
        YFSdkManger.showDialogTitle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("广告加载成功", shadowOf(dialog).getTitle());

        // Setting SENSOR first means a portrait result can only come from adjustPortrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        YFSdkManger.adjustPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        YFSdkManger.androidToUnity("onGameEvent", "ready");
        assertEquals(Collections.singletonList("onGameEvent(ready)"), unityMessages());
    }

    @Test
    public void resetTimeRestartsThe30sTimer() {
        YFSdkManger manger = new YFSdkManger();
        manger.resetTime();
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        // Worked timing: the second resetTime at 20 s restarts the 30 s delay, so message 1 is
        // still pending at 40 s and is gone at 50 s, 30 s after the restart. Without the restart
        // it would have fired at 30 s.
        manger.resetTime();
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertTrue(manger.mHandler.hasMessages(1));
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertFalse(manger.mHandler.hasMessages(1));
    }
}
