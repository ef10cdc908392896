package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.SDKAgent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * Drives the ad paths of YFSdkManger against the SDKAgent stub and checks what reaches Unity, the
 * SDKAgent log and the Adjust queue. Each test first calls startGame, which the tests expect to
 * leave every ad type loaded. Reflection on SDKAgent's private statics lets one test unload an ad
 * and fire the registered callbacks by hand.
 */
public class AdsTest extends GameTest {
    @Test
    public void videoRewardsThenClosesAndReportsToUnity() {
        startGame();
        assertTrue(YFSdkManger.hasVideo());
        YFSdkManger.showVideo("main");
        // The stub calls onRewarded and then onAdClosed, so the test expects exactly these two
        // Unity messages in this order, with both states set to 1.
        assertEquals(Arrays.asList("onRewardedCb(0)", "onRewardedCb(1)"), unityMessages());
        assertEquals(1, YFSdkManger.getAdRewardedState());
        assertEquals(1, YFSdkManger.getAdClosedState());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoClosedOrFailedBeforeItsRewardSendsNothing() throws Exception {
        startGame();
        // loadedAds and adListener are private statics of SDKAgent. Removing video makes showVideo
        // report onAdNoFound instead of showing, and the test then fires callbacks itself through
        // the listener that YFSdkManger registered.
        Field loaded = SDKAgent.class.getDeclaredField("loadedAds");
        Field listener = SDKAgent.class.getDeclaredField("adListener");
        loaded.setAccessible(true);
        listener.setAccessible(true);
        ((Set<String>) loaded.get(null)).remove("video");
        AdListener adListener = (AdListener) listener.get(null);
        AdBase video = new AdBase("video", "main");

        YFSdkManger.showVideo("main");
        // An error and then a close, with no reward before them, must leave the rewarded state at
        // -1 and send Unity nothing.
        adListener.onAdError(video, "no fill", null);
        adListener.onAdClosed(video);
        assertEquals(-1, YFSdkManger.getAdRewardedState());
        assertEquals(Collections.emptyList(), unityMessages());

        // Once onRewarded has fired, a later error is expected to give the same two messages as a
        // normal reward followed by a close.
        adListener.onRewarded(video);
        adListener.onAdError(video, "playback", null);
        assertEquals(Arrays.asList("onRewardedCb(0)", "onRewardedCb(1)"), unityMessages());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void otherAdsReachTheSdkWithTheComputedValues() {
        startGame();
        YFSdkManger.showInterstitial("pause");
        YFSdkManger.showBanner();
        YFSdkManger.showNativeAd(1, 100, 200, 300);
        YFSdkManger.showNativeAdForLoading();
        YFSdkManger.showOffer();
        YFSdkManger.showIcon(2, 60, 1080, 1920);
        // The stub logs each shown ad under SDKAgent in call order, so this list checks both the
        // values passed and that nothing else was shown.
        assertEquals(Arrays.asList(
                "展示广告 ===> interstitial place=pause type=1",
                "展示广告 ===> banner place=null gravity=80",
                "展示广告 ===> native place=main y=200 h=300 w=-1 x=100",
                "展示广告 ===> native place=main y=-1 h=960 w=0 x=960",
                "展示广告 ===> offer place=null type=1",
                "展示广告 ===> icon place=null screenW=1080 screenH=1920 iconType=2 dip=60"), logs("SDKAgent"));
        assertTrue(YFSdkManger.isNativeLoaded());
        assertTrue(YFSdkManger.hasIcon());
    }

    @Test
    public void everyShownAdIsAnAdjustEvent() throws Exception {
        startGame();
        YFSdkManger.showVideo("main");
        // adjustEvent waits for Adjust's own thread to queue the package. The video has no ecpm
        // keys because the stub's AdBase carries no ext entries.
        JSONObject video = callbackParameters(adjustEvent("ADJUST_EVENT_TOKEN"));
        assertEquals("video", video.get("ad_adtype"));
        assertEquals("main", video.get("ad_page"));
        assertEquals("1", video.get("ad_event"));
        assertNotNull(video.get("ad_date"));
        assertFalse(video.containsKey("ecpm"));
        assertFalse(video.containsKey("enc_ecpm"));

        // Calls AdJustLTVEvent directly with a null page and both ext keys. The page is expected
        // to be replaced by an empty string on the passed object, and fb_encryption_cpm is
        // expected to arrive as enc_ecpm.
        AdBase banner = new AdBase("banner", null);
        banner.putExt("ecpm", "2.5");
        banner.putExt("fb_encryption_cpm", "x9");
        AdjustDataManger.AdJustLTVEvent("LTV_BANNER", banner);
        assertEquals("", banner.page);
        JSONObject params = callbackParameters(adjustEvent("LTV_BANNER"));
        assertEquals("2.5", params.get("ecpm"));
        assertEquals("x9", params.get("enc_ecpm"));
    }

    @Test
    public void backPressAsksAndExitLeavesTheGame() {
        startGame();
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must keep the game running; idle runs the queued main-looper work,
        // so any finish would already be visible.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        // A second back press must open a new prompt, and its positive button must finish the
        // activity.
        activity.onBackPressed();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
