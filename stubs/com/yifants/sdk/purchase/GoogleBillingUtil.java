/*
 * Simulates the billing wrapper with static in-memory state shared by all callers: listItem stocks
 * storePrices, pay marks a SKU paid or settles its pending order, and purchaseInApp turns a paid
 * SKU into an owned purchase. Listeners must be set before build, because the task it posts calls
 * them directly. Consuming removes an owned order, so that SKU can be bought again.
 */
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 替身：Google Play 计费的封装和它的商店。这里没有商店，它回答“未付款”：商店一开始是空的，
 * 只有测试自己的调用（listItem、pay、addUnconsumedOrder）才会上架商品或付款。
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";

    private static final GoogleBillingUtil instance = new GoogleBillingUtil();

    private static final HashMap<String, String> storePrices = new HashMap<>();
    private static final HashSet<String> paidSkus = new HashSet<>();
    private static final ArrayList<Purchase> ownedPurchases = new ArrayList<>();
    /**
     * Nothing resets this state, so order ids keep rising across tests that run in one process.
     */
    private static int orderCount = 0;

    private String[] inAppSKUS = new String[]{};
    private boolean autoConsumeAsync;
    private VerifyPurchaseUtil autoVerifyPurchase;
    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener;

    public interface OnStartSetupFinishedListener {
        void onSetupError();

        void onSetupFail(int responseCode);

        void onSetupSuccess();
    }

    public interface OnQueryFinishedListener {
        void onQueryError();

        void onQueryFail(int responseCode, String skuType, List<SkuDetails> list);

        void onQuerySuccess(String skuType, List<SkuDetails> list);
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeFail(int responseCode, String msg);

        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> list);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCanceled();

        void onPurchaseCompleted(int responseCode, Purchase purchases);

        void onPurchaseError(String msg);

        void onPurchaseFailed(int responseCode);

        void onPurchasePending(int responseCode, Purchase purchases);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFail(int responseCode, String purchaseToken);

        void onConsumeSuccess(String purchaseToken);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> purchasesList);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchasesList);
    }

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    /**
     * 测试用：商店上架 sku，价格为 price
     */
    public static void listItem(String sku, String price) {
        storePrices.put(sku, price);
    }

    /**
     * 测试用：玩家为 sku 付了款。sku 有待付款的订单时，那张订单变成已付款；否则下一次购买它会成功
     */
    public static void pay(String sku) {
        Purchase owned = findOwned(sku);
        if (owned != null && owned.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            try {
                ownedPurchases.set(ownedPurchases.indexOf(owned),
                        withState(new JSONObject(owned.getOriginalJson()), Purchase.PurchaseState.PURCHASED));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        paidSkus.add(sku);
    }

    /**
     * 测试用：商店里留下一张没有消耗的订单（Purchase.PurchaseState.PURCHASED 或 PENDING）
     */
    public static void addUnconsumedOrder(String sku, int purchaseState) {
        ownedPurchases.add(newPurchase(sku, purchaseState));
    }

    private static Purchase newPurchase(String sku, int purchaseState) {
        orderCount++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STUB-" + orderCount);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", "token-" + orderCount + "-" + sku);
            return withState(json, purchaseState);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase withState(JSONObject json, int purchaseState) throws JSONException {
        // Play 的原始状态：0 已付款，4 待付款
        json.put("purchaseState", purchaseState == Purchase.PurchaseState.PENDING ? 4 : 0);
        return new Purchase(json.toString(), "");
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        this.autoConsumeAsync = autoConsumeAsync;
        return this;
    }

    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifyPurchaseUtil) {
        autoVerifyPurchase = verifyPurchaseUtil;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] inAppSKUS) {
        this.inAppSKUS = inAppSKUS;
        return this;
    }

    /**
     * 商店只有应用内商品，订阅不查询
     */
    public GoogleBillingUtil setSubsSKUS(String[] subsSKUS) {
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        onQueryFinishedListener = listener;
        return this;
    }

    /**
     * 未消耗的订单由 queryPurchasesInApp 回答
     */
    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        onConsumeFinishedListener = listener;
        return this;
    }

    /**
     * 商店没有购买历史
     */
    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
        onQueryPurchasesAsyncListener = listener;
        return this;
    }

    /**
     * 连接商店：和真实的连接一样稍后回答，先报告连接成功，再查询商品详情和未消耗的订单
     */
    public GoogleBillingUtil build(Activity activity) {
        // The activity is unused and no Play connection is made: setup always succeeds one
        // main-looper turn later, and SKUs never listed are left out of the details.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onStartSetupFinishedListener.onSetupSuccess();
                ArrayList<SkuDetails> list = new ArrayList<>();
                for (String sku : inAppSKUS) {
                    if (storePrices.containsKey(sku)) {
                        list.add(newSkuDetails(sku, storePrices.get(sku)));
                    }
                }
                onQueryFinishedListener.onQuerySuccess(BillingClient.SkuType.INAPP, list);
                queryPurchasesInApp();
            }
        });
        return this;
    }

    private static SkuDetails newSkuDetails(String sku, String price) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", BillingClient.SkuType.INAPP);
            json.put("title", sku);
            json.put("price", price);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * No Play purchase screen opens: an owned SKU fails, an unpaid one reports canceled, and a
     * paid one uses up its single pay credit and completes immediately.
     */
    public void purchaseInApp(Activity activity, String sku) {
        if (findOwned(sku) != null) {
            Log.i(TAG, "已拥有 ===> " + sku);
            onPurchaseFinishedListener.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
            return;
        }
        if (!paidSkus.remove(sku)) {
            Log.i(TAG, "未付款 ===> " + sku);
            onPurchaseFinishedListener.onPurchaseCanceled();
            return;
        }
        Purchase purchase = newPurchase(sku, Purchase.PurchaseState.PURCHASED);
        ownedPurchases.add(purchase);
        if (autoVerifyPurchase != null) {
            autoVerifyPurchase.verifyPurchase(BillingClient.BillingResponseCode.OK, purchase);
        }
        onPurchaseFinishedListener.onPurchaseCompleted(BillingClient.BillingResponseCode.OK, purchase);
        if (autoConsumeAsync) {
            consumeAsync(purchase.getPurchaseToken());
        }
    }

    /**
     * 只有已付款的订单能消耗，待付款的不能
     */
    public void consumeAsync(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ownedPurchases.remove(purchase);
                onConsumeFinishedListener.onConsumeSuccess(purchaseToken);
                return;
            }
        }
        onConsumeFinishedListener.onConsumeFail(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, purchaseToken);
    }

    public void queryPurchasesInApp() {
        onQueryPurchasesAsyncListener.onQueryPurchasesAsyncCallback(BillingClient.SkuType.INAPP, new ArrayList<>(ownedPurchases));
    }
}
