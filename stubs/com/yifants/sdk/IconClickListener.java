package com.yifants.sdk;

/**
 * 替身：广告 SDK 图标广告的点击回调。
 */
public interface IconClickListener {
    void onIconClick();
}
