package com.google.android.gms.common;

/**
 * 替身：设备上 Google Play 服务的检查结果。
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
