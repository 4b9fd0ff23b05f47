// Stand-in for Google Play Billing (billing library 4 API; the store cannot be reached here): only what GoogleIapManager calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/** A paid purchase of one product; it stays owned until it is consumed. */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;
    final String skuType;
    boolean acknowledged;

    Purchase(String orderId, String sku, String skuType, String purchaseToken, long purchaseTime) {
        this.orderId = orderId;
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED; Play purchases can also be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public int getQuantity() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Play gives a Base64 signature of the purchase data, not this prefixed token.
     */
    public String getSignature() {
        return "sig-" + purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
