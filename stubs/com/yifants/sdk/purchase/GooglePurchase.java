package com.yifants.sdk.purchase;

import com.android.billingclient.api.Purchase;

/**
 * 替身：计费封装里的订单信息，商品 id 和购买状态。
 */
public class GooglePurchase {
    private final String productId;
    private final int purchaseState;

    public GooglePurchase(Purchase purchase) {
        productId = purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0);
        purchaseState = purchase.getPurchaseState();
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
