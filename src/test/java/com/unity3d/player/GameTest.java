/*
 * Base for the Robolectric tests. prepareDevice resets shared static state before each test, and
 * startGame then builds the activity. The helpers read results back: log lines by tag from
 * ShadowLog, Unity messages stripped of their prefix, and Adjust events found by event_token,
 * waiting because Adjust queues them on its own thread.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.SessionParameters;
import com.adjust.sdk.network.IActivityPackageSender;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试的共同部分：像设备一样给 INTERNET 权限，让 Adjust 离线并记下它排队的每个包，再启动 UnityPlayerActivity。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Static because the static packageRecorder adds to it from Adjust's thread. Every access
     * synchronizes on the list, and prepareDevice clears it so that packages never carry over
     * between tests.
     */
    private static final List<ActivityPackage> adjustPackages = new ArrayList<>();

    /**
     * Set as Adjust's package handler, so packages are kept here and never sent. Only addPackage
     * acts.
     */
    private static final IPackageHandler packageRecorder = new IPackageHandler() {
        @Override
        public void init(IActivityHandler activityHandler, Context context, boolean startsSending, IActivityPackageSender sender) {
        }

        @Override
        public void addPackage(ActivityPackage activityPackage) {
            synchronized (adjustPackages) {
                adjustPackages.add(activityPackage);
            }
        }

        @Override
        public void sendFirstPackage() {
        }

        @Override
        public void pauseSending() {
        }

        @Override
        public void resumeSending() {
        }

        @Override
        public void updatePackages(SessionParameters sessionParameters) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void teardown() {
        }
    };

    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void prepareDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Adjust.setOfflineMode(true);
        // The handler has to be in place before startGame, because the activity's onCreate is
        // where Adjust gets configured.
        AdjustFactory.setPackageHandler(packageRecorder);
        synchronized (adjustPackages) {
            adjustPackages.clear();
        }
    }

    protected UnityPlayerActivity startGame() {
        // setup runs create, start, postCreate, resume and visible, so the activity's onCreate and
        // onResume hooks have run when this returns.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        // Runs all tasks already due on the main looper, such as dialog button clicks or
        // SDKAgent's posted ad loading.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 发给 Unity 的消息，形如 "PurchaseFail(error)"
     */
    protected static List<String> unityMessages() {
        // logs builds a fresh list, so rewriting it in place leaves ShadowLog untouched. The
        // prefix is the one the UnityPlayer stub writes for sdkMangerObj.
        List<String> messages = logs("Unity");
        for (int i = 0; i < messages.size(); i++) {
            messages.set(i, messages.get(i).replace("UnitySendMessage ===> sdkMangerObj.", ""));
        }
        return messages;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Adjust 已经排队的事件，没有返回 null
     */
    protected static ActivityPackage queuedAdjustEvent(String eventToken) {
        synchronized (adjustPackages) {
            for (ActivityPackage activityPackage : adjustPackages) {
                // Session and other packages have no event_token, so the lookup compares them with
                // null and skips them.
                if (eventToken.equals(activityPackage.getParameters().get("event_token"))) {
                    return activityPackage;
                }
            }
        }
        return null;
    }

    /**
     * Adjust 在自己的线程里排队：最多等 10 秒
     */
    protected static ActivityPackage adjustEvent(String eventToken) throws InterruptedException {
        // Polls every 20 ms. After 10 s it returns the last lookup, which is null if the event
        // never queued.
        long end = System.currentTimeMillis() + 10000;
        while (queuedAdjustEvent(eventToken) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return queuedAdjustEvent(eventToken);
    }

    /**
     * 事件的回调参数，按加入的顺序
     */
    protected static JSONObject callbackParameters(ActivityPackage event) {
        // Feature.OrderedField is what keeps that order; a plain parse would store the keys
        // unordered.
        return JSON.parseObject(event.getParameters().get("callback_params"), Feature.OrderedField);
    }
}
