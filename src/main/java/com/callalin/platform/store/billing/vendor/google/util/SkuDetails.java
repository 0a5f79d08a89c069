/*
 * Reads one Play product's id, price in micros and currency code from its JSON once, at
 * construction, and keeps them unchanged afterwards.
 */
package com.callalin.platform.store.billing.vendor.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Play product, read from Play's product JSON.
 */
public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        // Millionths of the currency unit, so 1990000 stands for 1.99; optLong gives 0 when the
        // key is absent, as optString gives "" above.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
