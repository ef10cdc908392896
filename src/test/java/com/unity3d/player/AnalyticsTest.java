package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adjust.sdk.ActivityPackage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checks that YFSdkManger's Adjust calls end up in the package queue recorded by GameTest and that
 * its analytics calls end up in the YFDataAgent stub log. Bad input must be logged and must not be
 * tracked.
 */
public class AnalyticsTest extends GameTest {
    @Test
    public void adjustEventsReachAdjustWithTheirValues() throws Exception {
        startGame();
        YFSdkManger.Adjust_TrackEventToken("tok901");
        YFSdkManger.Adjust_TrackEvents("tok902", "{\"level\":3,\"mode\":\"hard\",\"a\":\"1\"}");
        YFSdkManger.Adjust_TrackRevenue("tok903", "1.99");
        assertNotNull(adjustEvent("tok901"));
        // callbackParameters keeps insertion order, so the keys must arrive in the JSON's own
        // order, with a last.
        assertEquals(Arrays.asList("level", "mode", "a"),
                new ArrayList<>(callbackParameters(adjustEvent("tok902")).keySet()));
        assertEquals("hard", callbackParameters(adjustEvent("tok902")).get("mode"));
        ActivityPackage revenue = adjustEvent("tok903");
        // Adjust stores revenue with five decimals, so 1.99 reads back as 1.99000.
        assertEquals("1.99000", revenue.getParameters().get("revenue"));
        assertEquals("USD", revenue.getParameters().get("currency"));
    }

    @Test
    public void badAdjustValuesAreLoggedAndTrackNothing() throws Exception {
        startGame();
        // The empty JSON, the malformed JSON and the non-number revenue must each log once under
        // AdjustDataManger and queue nothing. Waiting for tok912 proves that Adjust's queue has
        // caught up before the absence of tok911 is checked without waiting.
        YFSdkManger.Adjust_TrackEvents("tok911", "");
        YFSdkManger.Adjust_TrackEvents("tok911", "{level");
        YFSdkManger.Adjust_TrackRevenue("tok911", "free");
        YFSdkManger.Adjust_TrackEventToken("tok912");
        assertNotNull(adjustEvent("tok912"));
        assertNull(queuedAdjustEvent("tok911"));
        assertEquals(3, logs("AdjustDataManger").size());
    }

    @Test
    public void analyticsEventsUserPropertiesAndAccount() {
        startGame();
        // The coin value "null" is expected to be dropped from the one event that is logged; the
        // empty and malformed calls reach no event.
        YFSdkManger.EAS_TrackEvents("level_end", "{\"level\":3,\"coin\":\"null\"}");
        YFSdkManger.EAS_TrackEvents("level_end", "");
        YFSdkManger.EAS_TrackEvents("level_end", "{level");
        // Trace of the expected log: the first call logs setOnce 5, then add to 5+5=10, then set
        // back to 5. The true/false call logs setOnce, which keeps 5, and then sets 2. For title,
        // which is not a number, only setOnce runs, and it stores the value because the key is
        // new.
        YFSdkManger.EAS_TrackUser("stars", "5", true, true);
        YFSdkManger.EAS_TrackUser("stars", "2", true, false);
        YFSdkManger.EAS_TrackUser("title", "hero", true, true);
        new EADataManger().SetLoginAccount("u1001", "google");
        assertEquals(Arrays.asList(
                "事件 ===> level_end {level=3}",
                "用户属性 setOnce ===> {stars=5}",
                "用户属性 add ===> {stars=10}",
                "用户属性 set ===> {stars=5}",
                "用户属性 setOnce ===> {stars=5}",
                "用户属性 set ===> {stars=2}",
                "用户属性 setOnce ===> {stars=2, title=hero}",
                "登录帐号 ===> u1001 type=google"), logs("YFDataAgent"));
        assertEquals(3, logs("YFDataAgentManger").size());
    }
}
