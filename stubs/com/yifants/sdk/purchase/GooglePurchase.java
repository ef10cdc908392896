/*
 * Holds the first SKU, state and token of a Play purchase.
 */
package com.yifants.sdk.purchase;

import com.android.billingclient.api.Purchase;

/**
 * 替身：计费封装里的订单信息，商品 id、购买状态和购买凭证。
 */
public class GooglePurchase {
    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;

    public GooglePurchase(Purchase purchase) {
        productId = purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0);
        purchaseState = purchase.getPurchaseState();
        purchaseToken = purchase.getPurchaseToken();
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
