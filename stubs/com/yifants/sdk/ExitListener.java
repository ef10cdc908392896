package com.yifants.sdk;

/**
 * 替身：广告 SDK 退出框的回调。
 */
public interface ExitListener {
    void onNo();

    void onExit();
}
