/*
 * Drives IapBridge against PlayStore: before each test the game starts with two one-time products
 * and a VIP subscription listed. Each test sets up billing with a product JSON or an empty string,
 * logs in, runs the billing client's posted answers by idling, then checks the bridge's getters
 * and the [IapSDK] messages Unity received. Those messages pile up across dispose and a later
 * login, so later checks index further into one list.
 */
package com.skykak.puzzle.pdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;

import app.ads.IapBridge;
import app.config.GameConfig;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IapTest extends GameTest {
    /**
     * How the bridge lists a product: price in micros, 990000, beside the formatted $0.99.
     */
    private static final String COINS = "{\"itemId\":\"iap_coins\",\"itemType\":\"inapp\",\"price\":990000,\"currency\":\"USD\","
            + "\"formattedPrice\":\"$0.99\",\"formattedOriginalPrice\":\"$0.99\"}";
    private static final String VIP = "{\"itemId\":\"subs_vip\",\"itemType\":\"subs\",\"price\":4990000,\"currency\":\"USD\","
            + "\"formattedPrice\":\"$4.99\",\"formattedOriginalPrice\":\"$4.99\"}";
    private static final String SHOP_READY = "[IapSDK].OnReceiveShowQueryToIapItems()";
    private IapBridge iap;

    @Before
    public void openShop() {
        PlayStore.addProduct("iap_coins", BillingClient.SkuType.INAPP, 990000, "USD");
        PlayStore.addProduct("iap_gems", BillingClient.SkuType.INAPP, 1990000, "USD");
        PlayStore.addProduct("subs_vip", BillingClient.SkuType.SUBS, 4990000, "USD");
        iap = start().iapBridge;
    }

    /**
     * The idling matters: every billing answer is posted to the main looper, so nothing connects
     * or reports before it.
     */
    private void login(String json) {
        iap.pdiceu3d_InitIAP(json);
        iap.pdiceu3d_UserLogin();
        idle(0);
    }

    private static List<String> shop() {
        return unity("[IapSDK]");
    }

    @Test
    public void productsComeFromTheJsonOrTheConfig() {
        // Only gems is named, with no subscriptions, so Unity hears one shop message.
        login("{\"IAPItemList\":[\"iap_gems\"],\"SubsItemList\":[]}");
        assertTrue(iap.pdiceu3d_GetIapItems_Json().startsWith("[{\"itemId\":\"iap_gems\""));
        assertEquals(Collections.singletonList(SHOP_READY), shop());
        // A second set-up keeps the first client and its products.
        iap.pdiceu3d_InitIAP("");
        iap.pdiceu3d_AsyncQueryIapItems();
        idle(0);
        // Neither the second set-up nor the query told Unity again.
        assertEquals(1, shop().size());
        iap.dispose();
        login("");
        // An empty JSON yields coins then VIP, leaving gems out though it is listed.
        assertEquals("[" + COINS + "," + VIP + "]", iap.pdiceu3d_GetIapItems_Json());
    }

    @Test
    public void loginConnectsAndLoadsTheShop() {
        iap.pdiceu3d_InitIAP("");
        iap.pdiceu3d_UserLogin();
        assertFalse(iap.pdiceu3d_IsUserLogin());
        idle(0);
        assertTrue(iap.pdiceu3d_IsUserLogin());
        assertTrue(iap.pdiceu3d_HasIapItems());
        assertTrue(iap.pdiceu3d_IsCanIAP());
        assertEquals(Arrays.asList(SHOP_READY, "[IapSDK].OnReceiveShowQueryToSubscriptions()"), shop());
    }

    @Test
    public void anEmptyShopGivesNullUntilAQueryFindsItems() {
        PlayStore.clear();
        login("");
        assertTrue(iap.pdiceu3d_IsUserLogin());
        assertNull(iap.pdiceu3d_GetIapItems_Json());
        // Connected, yet with nothing to sell, buying is refused.
        assertFalse(iap.pdiceu3d_IsCanIAP());
        PlayStore.addProduct("iap_coins", BillingClient.SkuType.INAPP, 990000, "USD");
        iap.pdiceu3d_AsyncQueryIapItems();
        idle(0);
        assertEquals("[" + COINS + "]", iap.pdiceu3d_GetIapItems_Json());
    }

    @Test
    public void aConsumableIsShippedOnlyWhenPaid() {
        login("");
        iap.pdiceu3d_UserInAppPayment("iap_coins");
        idle(0);
        iap.pdiceu3d_UserInAppPayment("iap_unknown");
        // After the two shop messages: a canceled flow sends both results as -1, and an unknown
        // product fails at once, without idling, with the in-app result only.
        assertEquals(Arrays.asList("[IapSDK].OnUserInAppPaymentResult(-1)", "[IapSDK].OnUserPaySubscriptionResult(-1)",
                "[IapSDK].OnUserInAppPaymentResult(-1)"), shop().subList(2, 5));
        PlayStore.payNextFlow();
        iap.pdiceu3d_UserInAppPayment("iap_coins");
        idle(0);
        assertEquals(Arrays.asList("[IapSDK].OnUserInAppPaymentResult(1)", "[IapSDK].OnUserPaySubscriptionResult(1)",
                "[IapSDK].OnGameShippingItem({\"itemId\":\"iap_coins\",\"count\":1})"), shop().subList(5, 8));
        // The event revenue is the price in units: 990000 micros / 1,000,000 = 0.99.
        assertTrue(logged("Adjust").get(1).startsWith("event token=purchase_event_token revenue=0.99 currency=USD orderId=GPA."));
        // Consumed: the next connection finds nothing to ship.
        iap.dispose();
        login("");
        // Eight earlier plus the new login's two: nothing is shipped again, as consuming took the
        // purchase out of the owned list.
        assertEquals(10, shop().size());
    }

    @Test
    public void aPaidSubscriptionIsAcknowledgedAndReported() {
        login("");
        PlayStore.payNextFlow();
        iap.pdiceu3d_UserInAppPayment("subs_vip");
        idle(0);
        assertEquals(Arrays.asList("[IapSDK].OnUserInAppPaymentResult(1)", "[IapSDK].OnUserPaySubscriptionResult(1)",
                "[IapSDK].OnRefreshValidUserSubscription([{\"itemId\":\"subs_vip\",\"productId\":\"subs_vip\"}])"), shop().subList(2, 5));
        // Unlike the event's 0.99, the subscription keeps its price in micros.
        assertTrue(logged("Adjust").get(1).startsWith("subscription sku=subs_vip price=4990000 currency=USD orderId=GPA."));
    }

    @Test
    public void ownedPurchasesAreRestoredOnConnect() {
        PlayStore.paidEarlier("iap_gems");
        PlayStore.paidEarlier("subs_vip");
        login("{\"IAPItemList\":[\"iap_gems\"],\"SubsItemList\":[\"subs_vip\"]}");
        String subscription = "[IapSDK].OnRefreshValidUserSubscription([{\"itemId\":\"subs_vip\",\"productId\":\"subs_vip\"}])";
        // Both earlier purchases are handled right after the two shop messages, with no payment
        // flow.
        assertEquals(Arrays.asList("[IapSDK].OnGameShippingItem({\"itemId\":\"iap_gems\",\"count\":1})", subscription), shop().subList(2, 4));
        // Acknowledged already: the next connection reports it without acknowledging again.
        iap.dispose();
        login("");
        assertEquals(subscription, shop().get(6));
        // Indices 4 and 5 are the new shop messages; gems, consumed the first time, is not shipped
        // again.
        assertEquals(7, shop().size());
    }

    @Test
    public void aLostConnectionIsRetriedAtOnceThriceThenAfter25Seconds() {
        PlayStore.serviceDown = true;
        login("");
        String lost = "Init_ClientBillingConnection: onBillingServiceDisconnected";
        // The first attempt and three immediate retries, all run by login's idling.
        assertEquals(4, Collections.frequency(logged("[IapSDK_zj]"), lost));
        PlayStore.serviceDown = false;
        // The next retry waits 25,000 ms: not at 24,999, but one millisecond later it connects.
        idle(24999);
        assertFalse(iap.pdiceu3d_IsUserLogin());
        idle(1);
        assertTrue(iap.pdiceu3d_IsCanIAP());
    }

    @Test
    public void everyCallReturnsAtOnceWhenBillingIsOff() {
        // Even after idling, nothing connects and Unity hears nothing.
        GameConfig.iapEnabled = false;
        login("");
        iap.pdiceu3d_AsyncQueryIapItems();
        iap.pdiceu3d_UserInAppPayment("iap_coins");
        iap.dispose();
        idle(0);
        assertFalse(iap.pdiceu3d_IsUserLogin() || iap.pdiceu3d_HasIapItems() || iap.pdiceu3d_IsCanIAP());
        assertNull(iap.pdiceu3d_GetIapItems_Json());
        assertEquals(0, shop().size());
    }
}
