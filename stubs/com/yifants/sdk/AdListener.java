package com.yifants.sdk;

import com.yifants.ads.model.AdBase;

/**
 * 替身：广告 SDK 的广告回调，使用方只覆盖需要的方法。
 */
public class AdListener {
    public void onAdShow(AdBase ad) {
    }

    public void onAdClicked(AdBase ad) {
    }

    public void onAdClosed(AdBase ad) {
    }

    public void onAdNoFound(AdBase ad) {
    }

    public void onAdLoadSucceeded(AdBase ad) {
    }

    public void onAdError(AdBase ad, String error, Exception e) {
    }

    public void onRewarded(AdBase ad) {
    }
}
