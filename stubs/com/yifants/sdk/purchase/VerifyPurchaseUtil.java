/*
 * Verification is answered at once on the caller's thread; setMaxVerifyTime, build and the payload
 * are ignored, and onVerifyFinish never fires.
 */
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;

/**
 * 替身：订单验证。这里没有验证服务器，每次验证都回调 onVerifyError。
 */
public class VerifyPurchaseUtil {
    private static final int VERIFY_ERROR_NO_SERVER = -1;

    private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();

    private OnVerifyPurchaseListener onVerifyPurchaseListener;

    public interface OnVerifyPurchaseListener {
        void onVerifyError(int resCode, GooglePurchase purchase);

        void onVerifyFinish(GooglePurchase purchase);
    }

    public static VerifyPurchaseUtil getInstance() {
        return instance;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        onVerifyPurchaseListener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        return this;
    }

    public void verifyPurchase(int responseCode, Purchase purchase) {
        verifyPurchase(responseCode, purchase, null);
    }

    public void verifyPurchase(int responseCode, Purchase purchase, String payload) {
        Log.i("VerifyPurchaseUtil", "没有验证服务器，验证失败 ===> " + purchase.getSkus());
        onVerifyPurchaseListener.onVerifyError(VERIFY_ERROR_NO_SERVER, new GooglePurchase(purchase));
    }
}
