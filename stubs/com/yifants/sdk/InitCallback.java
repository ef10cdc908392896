package com.yifants.sdk;

/**
 * 替身：广告 SDK 的初始化回调。
 */
public interface InitCallback {
    void onStart();

    void onEnd();
}
