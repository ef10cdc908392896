package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.Purchase;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * Runs YFSdkManger.purchase and queryPurchaseApp against the GoogleBillingUtil stub and reads
 * Unity's replies. addUnconsumedOrder and pay set what the next purchase or query finds.
 * installPlayServices adds the package that the availability check looks for; without it a
 * purchase is expected to fail with error. GEM + n concatenates, so for example GEM + 1 is the
 * item id ending in gem1.
 */
public class PurchaseTest extends GameTest {
    private static final String GEM = "com.plantdressup.gardenscapes.gem";

    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    @Test
    public void purchaseFailsWithoutPlayServices() {
        startGame();
        YFSdkManger.purchase(GEM + 1);
        assertEquals(Collections.singletonList("PurchaseFail(error)"), unityMessages());
    }

    @Test
    public void paidItemSucceedsAndIsConsumedUnpaidIsCanceled() {
        startGame();
        installPlayServices();
        GoogleBillingUtil.addUnconsumedOrder(GEM + 4, Purchase.PurchaseState.PURCHASED);
        // Expected trace: gem2 is unpaid, so it is canceled, and the paid unconsumed gem4 is
        // reported right after that. gem3 is paid and then bought, which succeeds; paying and
        // buying it again succeeds too, which shows the first purchase was consumed.
        YFSdkManger.purchase(GEM + 2);
        GoogleBillingUtil.pay(GEM + 3);
        YFSdkManger.purchase(GEM + 3);
        GoogleBillingUtil.pay(GEM + 3);
        YFSdkManger.purchase(GEM + 3);
        assertEquals(Arrays.asList("PurchaseFail(canceled)", "LouDanCall(" + GEM + 4 + ")",
                "PurchaseSuccess(" + GEM + 3 + ")", "PurchaseSuccess(" + GEM + 3 + ")"), unityMessages());
    }

    @Test
    public void ownedItemFailsWhilePendingThenIsGrantedAndConsumedSoItCanBeBoughtAgain() {
        // The pending order exists before startGame. While it is pending, buying the item must
        // fail with error; once paid, the purchase succeeds and the item can be bought again.
        GoogleBillingUtil.addUnconsumedOrder(GEM + 5, Purchase.PurchaseState.PENDING);
        startGame();
        installPlayServices();
        YFSdkManger.purchase(GEM + 5);
        GoogleBillingUtil.pay(GEM + 5);
        YFSdkManger.purchase(GEM + 5);
        GoogleBillingUtil.pay(GEM + 5);
        YFSdkManger.purchase(GEM + 5);
        assertEquals(Arrays.asList("PurchaseFail(error)", "PurchaseSuccess(" + GEM + 5 + ")",
                "PurchaseSuccess(" + GEM + 5 + ")"), unityMessages());
    }

    @Test
    public void paidUnconsumedOrdersAreRestoredAtStartAndOnQuery() {
        // gem6 is restored at start. Of the orders added later, the pending gem7 is never reported
        // and gem8 is reported only once, although the query runs twice.
        GoogleBillingUtil.addUnconsumedOrder(GEM + 6, Purchase.PurchaseState.PURCHASED);
        startGame();
        GoogleBillingUtil.addUnconsumedOrder(GEM + 7, Purchase.PurchaseState.PENDING);
        GoogleBillingUtil.addUnconsumedOrder(GEM + 8, Purchase.PurchaseState.PURCHASED);
        YFSdkManger.queryPurchaseApp();
        YFSdkManger.queryPurchaseApp();
        assertEquals(Arrays.asList("LouDanCall(" + GEM + 6 + ")", "LouDanCall(" + GEM + 8 + ")"), unityMessages());
    }

    @Test
    public void storePriceOfAnItem() {
        // The price is listed before startGame; an item that is not listed must give an empty
        // string, not null.
        GoogleBillingUtil.listItem(GEM + 1, "$0.99");
        startGame();
        assertEquals("$0.99", MyPurchaseUtil.getStoreItemPrice(GEM + 1));
        assertEquals("", MyPurchaseUtil.getStoreItemPrice(GEM + 2));
    }
}
