// Stand-in for the Adjust attribution SDK (its servers cannot be reached here): only what app.attribution.AdjustTracker calls.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/** Answers a start with an attribution on the main looper and writes what is tracked to android.util.Log under "Adjust". */
public class Adjust {
    /** The network the next attribution names; a test may set another. */
    public static String attributionNetwork = "Organic";

    public static void onCreate(AdjustConfig config) {
        Log.i("Adjust", "start appToken=" + config.appToken + " environment=" + config.environment + " logLevel=" + config.logLevel);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = UUID.randomUUID().toString().replace("-", "");
        attribution.network = attributionNetwork;
        // Adjust itself gets attribution from its servers; here each start invents one: a random
        // adid and attributionNetwork.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.attributionListener != null) config.attributionListener.onAttributionChanged(attribution);
        });
    }

    /**
     * Only logged; Adjust itself sends the event to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event token=" + event.eventToken + " revenue=" + event.revenue + " currency=" + event.currency
                + " orderId=" + event.orderId + " callbackParameters=" + event.callbackParameters);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription s) {
        Log.i("Adjust", "subscription sku=" + s.sku + " price=" + s.price + " currency=" + s.currency + " orderId=" + s.orderId
                + " signature=" + s.signature + " purchaseToken=" + s.purchaseToken + " purchaseTime=" + s.purchaseTime);
    }

    public static void trackAdRevenue(AdjustAdRevenue r) {
        Log.i("Adjust", "adRevenue source=" + r.source + " revenue=" + r.revenue + " currency=" + r.currency
                + " network=" + r.network + " unit=" + r.unit);
    }
}
