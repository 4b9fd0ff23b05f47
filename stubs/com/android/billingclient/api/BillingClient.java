// Stand-in for Google Play Billing (billing library 4 API; the store cannot be reached here): only what GoogleIapManager calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A connection to PlayStore; every answer comes on the main looper. */
public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks; Play Billing's build throws without a listener or without pending purchases
         * enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    /**
     * A down store answers only onBillingServiceDisconnected; Play Billing reports a failed setup
     * through onBillingSetupFinished and calls that method only when a connection drops.
     */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            if (PlayStore.serviceDown) {
                ready = false;
                listener.onBillingServiceDisconnected();
            } else {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers even when not ready, as do the calls below; Play Billing returns
     * SERVICE_DISCONNECTED then.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails skuDetails : PlayStore.catalogue) {
            if (skuDetails.getType().equals(params.skuType) && params.skusList.contains(skuDetails.getSku())) {
                found.add(skuDetails);
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * No purchase screen: the activity is ignored and nextFlowPaid alone decides paid or canceled,
     * once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (PlayStore.nextFlowPaid) {
            PlayStore.nextFlowPaid = false;
            Purchase purchase = PlayStore.pay(params.skuDetails);
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        } else {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned) {
            if (purchase.skuType.equals(skuType)) {
                found.add(purchase);
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        PlayStore.owned.remove(purchase);
        handler.post(() -> listener.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedPurchase(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    private static Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : PlayStore.owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
