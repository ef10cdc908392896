/*
 * Runs Google Play in-app purchases for the Unity game through the GoogleBillingUtil and
 * VerifyPurchaseUtil wrappers, and reports results to Unity with YFSdkManger.androidToUnity.
 * initPurchase creates the single instance and registers every callback; purchaseInApp and
 * getStoreItemPrice then work through that instance. The callbacks share state: cached SKU details
 * for prices, the list from the last purchases query, the SKU being bought, and a token-to-SKU map
 * for already-owned items being consumed. A completed purchase is reported and then consumed. A
 * purchases query consumes any remaining purchased items and reports each with the LouDanCall
 * message.
 */
package com.unity3d.player;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPurchaseUtil {
    private UnityPlayerActivity unityActivity;
    /**
     * Null until initPurchase runs. The static entry points dereference it, so initPurchase has to
     * be called before them or they throw NullPointerException.
     */
    private static MyPurchaseUtil instance;
    public static MyPurchaseUtil getInstance() {
        return instance;
    }

    private GoogleBillingUtil googleBillingUtil = null;

    private VerifyPurchaseUtil verifyPurchaseUtil = null;

    private List<Purchase> inappPurchaseList;

    /**
     * These three flags are read when the billing wrapper is built and again inside the callbacks.
     * With the defaults, the SDK verifies purchases automatically and this class consumes each
     * completed purchase itself.
     */
    boolean debugEnable = false;

    boolean mAutoConsumeEnabled = false;

    boolean autoVerifyAble = true;

    /**
     * Holds only the last product id seen by the unconsumed-order or purchases-query callbacks;
     * each item overwrites it.
     */
    private static String _purchases;
    /**
     * Set by purchaseInApp and read by onPurchaseFailed to find an already-owned item. Only one
     * purchase is tracked at a time: a second purchaseInApp before the first ends overwrites it.
     * initSDK resets it to "".
     */
    private static String currentPaurchseSKU = "";

    /**
     * Maps purchase token to SKU, only for owned items consumed after a code 7 failure. The
     * consume callbacks remove entries on success or failure, and they message Unity only for
     * tokens found here.
     */
    private HashMap<String, String> mapUnConsume = new HashMap<>();
    /**
     * Filled by onQuerySuccess, keyed by SKU, and read by getStoreItemPrice.
     */
    private HashMap<String, SkuDetails> mapDetail = new HashMap<>();

    /**
     * Product ids registered with the billing wrapper as in-app items. subsSKUS is empty, so no
     * subscription products are registered.
     */
    private String[] inAppSKUS = new String[]{
            "com.plantdressup.gardenscapes.gem1",
            "com.plantdressup.gardenscapes.gem2",
            "com.plantdressup.gardenscapes.gem3",
            "com.plantdressup.gardenscapes.gem4",
            "com.plantdressup.gardenscapes.gem5",
            "com.plantdressup.gardenscapes.gem6",
            "com.plantdressup.gardenscapes.gem7",
            "com.plantdressup.gardenscapes.gem8"
    };

    private String[] subsSKUS = new String[]{};

    private String waitPurchaseToken = null;

    public static void initPurchase(UnityPlayerActivity unityActivity) {
        instance = new MyPurchaseUtil();
        instance.initSDK(unityActivity);
    }

    /**
     * The verify utility is built first because, when autoVerifyAble is true, the billing builder
     * takes it as the automatic verifier.
     */
    private void initSDK(UnityPlayerActivity unityActivity) {
        this.unityActivity = unityActivity;

        currentPaurchseSKU = "";

        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15).setOnVerifyPurchaseListener(new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
                    @Override
                    public void onVerifyError(int resCode, GooglePurchase purchase) {
                        log("[onVerifyError]  sku: " + purchase.getProductId() + "resCode" + resCode);
                    }

                    @Override
                    public void onVerifyFinish(GooglePurchase purchase) {
                        log("[onVerifyFinish]  sku: " + purchase.getProductId() + "  getPurchaseState  " + purchase.getPurchaseState());
                    }


                }).build(unityActivity);
        googleBillingUtil = GoogleBillingUtil.getInstance().setDebugAble(debugEnable)

                .setAutoConsumeAsync(mAutoConsumeEnabled).setAutoVerifyPurchase(autoVerifyAble ? verifyPurchaseUtil : null)
                .setInAppSKUS(inAppSKUS).setSubsSKUS(subsSKUS).setOnStartSetupFinishedListener(new GoogleBillingUtil.OnStartSetupFinishedListener() {
                    @Override
                    public void onSetupError() {
                        log("[onSetupError]");
                    }

                    @Override
                    public void onSetupFail(int responseCode) {
                        log("[onSetupFail]  responseCode\uff1a" + responseCode);
                    }

                    @Override
                    public void onSetupSuccess() {
                        log("[onSetupSuccess]");
                    }
                }).setOnQueryFinishedListener(new GoogleBillingUtil.OnQueryFinishedListener() {
                    @Override
                    public void onQueryError() {
                        log("[onQueryError] OnQueryFinishedListener ");
                    }

                    @Override
                    public void onQueryFail(int responseCode, String skuType, List<SkuDetails> list) {
                        log("[onQueryFail] OnQueryFinishedListener  skuType: " + skuType + "; responseCode: " + responseCode);
                    }

                    @Override
                    public void onQuerySuccess(String skuType, List<SkuDetails> list) {
                        log("[onQuerySuccess] \u67e5\u8be2\u5546\u54c1\u8be6\u60c5\u6210\u529f skuType: " + skuType);
                        // An empty result leaves the cache as it was, so prices stay at their
                        // earlier values or "".
                        if (list == null || list.isEmpty()) {
                            log("[onQuerySuccess] OnQueryFinishedListener  list null ");
                            return;
                        }

                        // 缓存商品详情，供查询价格使用
                        for (SkuDetails skuDetails : list) {
                            log("[onQuerySuccess] toString: " + skuDetails.toString());
                            log("[onQuerySuccess] getTitle: " + skuDetails.getTitle());
                            log("[onQuerySuccess] getSku: " + skuDetails.getSku());
                            log("[onQuerySuccess] getPrice: " + skuDetails.getPrice());
                            // A later query for the same SKU replaces its earlier entry.
                            mapDetail.put(skuDetails.getSku(), skuDetails);
                        }
                    }

                })
                .setOnQueryUnConsumeOrderListener(new GoogleBillingUtil.OnQueryUnConsumeOrderListener() {
                    @Override
                    public void onQueryUnConsumeFail(int responseCode, String msg) {
                        log("[onQueryUnConsumeFail]onQueryUnConsumeFail responseCode: " + responseCode + "; msg: " + msg);

                    }

                    @Override
                    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> list) {
                        if (list == null || list.isEmpty()) {
                            log("[onQueryUnConsumeSuccess] \u672a\u67e5\u8be2\u5230\u76f8\u5173\u5546\u54c1");
                        } else {
                            StringBuffer stringBuffer = new StringBuffer();

                            // Each unconsumed purchase is consumed without a Unity message. Its
                            // token is not in mapUnConsume, so the consume callbacks stay silent
                            // for it.
                            for (GooglePurchase googlePurchase : list) {
                                stringBuffer.append(googlePurchase.getProductId() + "\n");
                                _purchases=googlePurchase.getProductId();
                                googleBillingUtil.consumeAsync(googlePurchase.getPurchaseToken());
                            }
                            log("[onQueryUnConsumeSuccess] \u672a\u6d88\u8017\u7684\u4ea7\u54c1\u6570\u91cf\uff1a" + list.size() + "\n" + stringBuffer.toString());
                        }
                    }
                }).setOnPurchaseFinishedListener(new GoogleBillingUtil.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseCanceled() {
                        log("[onPurchaseCanceled] ");
                        // After Unity gets "canceled", the purchases query refreshes
                        // inappPurchaseList; through onQueryPurchasesAsyncCallback it also
                        // consumes and reports any purchased items.
                        purchaseFailToUnity("canceled");
                        googleBillingUtil.queryPurchasesInApp();
                    }

                    @Override
                    public void onPurchaseCompleted(int responseCode, Purchase purchases) {
                        log("[onPurchaseSuccess] responseCode: " + responseCode);

                        // With manual verification, nothing reaches Unity from this branch. With
                        // auto-verify, each SKU in the purchase is reported.
                        if (!autoVerifyAble) {
                            verifyPurchaseUtil.verifyPurchase(responseCode, purchases, "test----");
                        } else {
                            ArrayList<String> skus = purchases.getSkus();
                            if (skus != null && !skus.isEmpty()) {
                                for (String sku : skus) {
                                    purchaseItemToUnity(sku);

                                    // Consumption starts only after Unity has been told. With
                                    // auto-consume enabled, the wrapper consumes the purchase
                                    // instead; a purchase with several SKUs passes the same token
                                    // once per SKU.
                                    if (!mAutoConsumeEnabled) {
                                        googleBillingUtil.consumeAsync(purchases.getPurchaseToken());
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onPurchaseError(String msg) {
                        log("[onPurchaseError] " + msg);
                        purchaseFailToUnity("error");
                    }

                    @Override
                    public void onPurchaseFailed(int responseCode) {
                        log("[onPurchaseFailed]  responseCode: " + responseCode);
                        // 7: ITEM_ALREADY_OWNED，已拥有的商品先消耗掉
                        if (responseCode == 7) {
                            // hasBuyInApp only sees the list from the last purchases query. Before
                            // any query it returns null, nothing is consumed and Unity gets
                            // PurchaseFail.
                            Purchase purchases = hasBuyInApp(currentPaurchseSKU);
                            if (purchases != null) {
                                log("sku will consumeAsync " + currentPaurchseSKU);
                                // The token is stored before consumeAsync so onConsumeSuccess can
                                // map it back. For example, buying gem3 returns code 7, the owned
                                // purchase's token T is stored as T to gem3, and a successful
                                // consume then sends PurchaseSuccess for gem3.
                                mapUnConsume.put(purchases.getPurchaseToken(), currentPaurchseSKU);

                                googleBillingUtil.consumeAsync(purchases.getPurchaseToken());
                                return;
                            }
                        }
                        // Reached for every other failure code, and for code 7 when no owned
                        // purchase matches.
                        purchaseFailToUnity("error");
                    }

                    @Override
                    public void onPurchasePending(int responseCode, Purchase purchases) {
                        log("[onPurchasePending]");
                        // Pending purchases send no message to Unity here.
                        if (!autoVerifyAble) {
                            verifyPurchaseUtil.verifyPurchase(responseCode, purchases);
                        }
                    }

                }).setOnConsumeFinishedListener(new GoogleBillingUtil.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFail(int responseCode, String purchaseToken) {
                        log("[onConsumeFail] responseCode\uff1a" + responseCode + "+ purchaseToken\uff1a" + purchaseToken);
                        // 已拥有的商品没有消耗掉，告诉 Unity 购买失败
                        if (mapUnConsume.remove(purchaseToken) != null) {
                            purchaseFailToUnity("error");
                        }
                    }

                    @Override
                    public void onConsumeSuccess(String purchaseToken) {
                        // 已拥有的商品消耗成功，发放给玩家
                        String sku = mapUnConsume.remove(purchaseToken);
                        if (sku != null) {
                            purchaseItemToUnity(sku);
                        }
                    }

                    @Override
                    public void onRepeatConsume(String purchaseToken) {
                        // Repeated consumes are only logged.
                        log("[onRepeatConsume]  purchaseToken\uff1a" + purchaseToken);
                    }
                }).setOnQueryHistoryQurchaseListener(new GoogleBillingUtil.OnQueryHistoryQurchaseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> purchasesList) {

                    }
                }).setOnQueryPurchasesAsyncListener(new GoogleBillingUtil.OnQueryPurchasesAsyncListener() {
                    @Override
                    public void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchasesList) {

                        // Replaces the list hasBuyInApp searches; a null list leaves the previous
                        // one in place.
                        if (googleBillingUtil != null && purchasesList != null) {
                            inappPurchaseList = purchasesList;

                            // 补单：消耗已购买但未发放的商品并通知 Unity
                            for (Purchase purchase : purchasesList) {

                                // Only purchases in the PURCHASED state that have a token and at
                                // least one SKU are processed; pending ones are skipped.
                                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.getPurchaseToken() != null && purchase.getSkus() != null && !purchase.getSkus().isEmpty()) {
                                    for (String sku : purchase.getSkus()) {
                                        _purchases=sku;
                                        // LouDanCall is sent right after the consume starts,
                                        // without waiting for its result. The token is not in
                                        // mapUnConsume, so the consume callbacks send nothing for
                                        // it.
                                        googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                                        LouDanCallToUnity(_purchases);
                                    }
                                }
                            }
                        }
                    }
                }).build(unityActivity);
    }

    /**
     * Linear scan that returns the first purchase listing the SKU. It returns null when no query
     * has run yet, when the list is empty, or when no purchase matches.
     */
    private Purchase hasBuyInApp(String sku) {
        if (inappPurchaseList != null && inappPurchaseList.size() > 0) {
            for (Purchase p : inappPurchaseList) {
                if (p.getSkus() != null && p.getSkus().contains(sku)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static void log(String msg) {
        Log.i("GooglePurchase", msg);
    }

    /**
     * The SKU is recorded before the purchase flow starts so that a code 7 failure can find the
     * owned item.
     */
    public static void purchaseInApp(String item)
    {
        log("purchaseInApp "+item);

        currentPaurchseSKU = item;
        getInstance().googleBillingUtil.purchaseInApp(instance.unityActivity, item);
    }

    /**
     * Returns SkuDetails.getPrice for the SKU, or "" when details have not been queried or the SKU
     * is unknown.
     */
    public static String getStoreItemPrice(String item)
    {
        String price = "";
        if(instance.mapDetail.size() > 0){
            SkuDetails skuDetails = instance.mapDetail.get(item);
            if(skuDetails != null){
                price = skuDetails.getPrice();
            }
        }
        return price;
    }

    /**
     * Does nothing before initialization. Results arrive in onQueryPurchasesAsyncCallback.
     */
    public void queryPurchase()
    {
        if(googleBillingUtil != null){
            googleBillingUtil.queryPurchasesInApp();
        }
    }
    //------To unity-------------
    public void LouDanCallToUnity(String pruduct) {
        log("purchaseItemToUnity=======>   " + pruduct);
        try {
            YFSdkManger.androidToUnity("LouDanCall", pruduct);
        }catch (Exception ex){}
    }
    /**
     * Sends PurchaseFail with "canceled" or "error" as the argument.
     */
    public void purchaseFailToUnity( String product) {
        log("purchaseFailToUnity=======>   " + product);
        try {
            YFSdkManger.androidToUnity("PurchaseFail", product);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends PurchaseSuccess with the SKU as the argument.
     */
    public void purchaseItemToUnity( String product) {
        log("purchaseItemToUnity=======>   " + product);
        try {
            YFSdkManger.androidToUnity("PurchaseSuccess", product);
        }catch (Exception ex){}
    }
}
