/*
 * Starts the game with a coin pack and a VIP subscription listed, idles three seconds, then logs
 * in to billing; it checks that UnityPlayerActivity, UnityPlayer and the context holder all refer
 * to the same activity.
 */
package com.skykak.puzzle.pdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends GameTest {
    @Test
    public void startUpRunsEveryPart() {
        PlayStore.addProduct("iap_coins", BillingClient.SkuType.INAPP, 990000, "USD");
        PlayStore.addProduct("subs_vip", BillingClient.SkuType.SUBS, 4990000, "USD");
        start();
        idle(3000);
        activity.iapBridge.pdiceu3d_InitIAP("");
        activity.iapBridge.pdiceu3d_UserLogin();
        idle(0);

        assertSame(activity, UnityPlayerActivity.SUPActivity);
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, activity.contextHolder.activity);
        // Start-up's idling brings the attribution end and a loaded rewarded video; the login adds
        // the two shop messages.
        assertEquals(Arrays.asList("[Channel].OnInstallAttributionEnd()", "[Channel].onVideoAdLoaded(rewarded_video)",
                "[IapSDK].OnReceiveShowQueryToIapItems()", "[IapSDK].OnReceiveShowQueryToSubscriptions()"), logged("Unity"));
    }
}
