// Stand-in for Google Play Billing (billing library 4 API; the store cannot be reached here): only what GoogleIapManager calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
