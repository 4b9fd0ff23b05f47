// Stand-in for Google Play Billing (billing library 4 API; the store cannot be reached here): only what GoogleIapManager calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The store's side of the stand-in: the catalogue and the user's owned purchases. Tests and the
 * example fill the catalogue; only a test's own call to payNextFlow or paidEarlier makes a purchase
 * paid.
 */
public class PlayStore {
    static final List<SkuDetails> catalogue = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    static boolean nextFlowPaid;
    /** While on, every connection attempt is answered with a lost service. */
    public static boolean serviceDown;

    public static void addProduct(String sku, String skuType, long priceAmountMicros, String currencyCode) {
        catalogue.add(new SkuDetails(sku, skuType, priceAmountMicros, currencyCode));
    }

    /** The user pays in the next billing flow. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    /** The user paid for sku earlier, outside this run of the game, and still owns it. */
    public static void paidEarlier(String sku) {
        for (SkuDetails skuDetails : catalogue) {
            if (skuDetails.getSku().equals(sku)) pay(skuDetails);
        }
    }

    public static void clear() {
        catalogue.clear();
        owned.clear();
        nextFlowPaid = false;
        serviceDown = false;
    }

    static Purchase pay(SkuDetails skuDetails) {
        String token = UUID.randomUUID().toString();
        String orderId = "GPA." + token.substring(0, 4) + "-" + token.substring(24);
        Purchase purchase = new Purchase(orderId, skuDetails.getSku(), skuDetails.getType(), token, System.currentTimeMillis());
        owned.add(purchase);
        return purchase;
    }
}
