// Stand-in for Google Play Billing (billing library 4 API; the store cannot be reached here): only what GoogleIapManager calls.
package com.android.billingclient.api;

import java.util.Currency;
import java.util.Locale;

/** A product of the store's catalogue. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** The price as the store shows it, such as $0.99. */
    public String getPrice() {
        // Always US-formatted with two decimals; Play formats the price for the user's locale.
        return Currency.getInstance(priceCurrencyCode).getSymbol(Locale.US) + String.format(Locale.US, "%.2f", priceAmountMicros / 1000000.0);
    }

    /** No product is discounted here, so the original price is the price. */
    public String getOriginalPrice() {
        return getPrice();
    }
}
