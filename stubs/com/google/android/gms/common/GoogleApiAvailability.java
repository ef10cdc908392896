package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 替身：设备上的 Google Play 服务，只看设备是否装有 com.google.android.gms。
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Google's class also reports outdated or disabled services; this stub never does.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
