/*
 * Boots UnityPlayerActivity under Robolectric with a coin pack and a VIP subscription listed in
 * PlayStore, lets start-up's delayed work run for three seconds, then sets up billing and logs the
 * user in. Afterwards it prints only the Unity and Adjust log lines, which show what the game
 * reported.
 */
package com.skykak.puzzle.pdice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The game started as Android and Unity start it: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        PlayStore.addProduct("iap_coins", BillingClient.SkuType.INAPP, 990000, "USD");
        PlayStore.addProduct("subs_vip", BillingClient.SkuType.SUBS, 4990000, "USD");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.iapBridge.pdiceu3d_InitIAP("");
        activity.iapBridge.pdiceu3d_UserLogin();
        // The billing client answers on the main looper, so the connection and product queries
        // finish only when it idles.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.equals("Adjust")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
