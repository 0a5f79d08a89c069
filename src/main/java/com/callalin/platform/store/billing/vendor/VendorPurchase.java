package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase Play holds, from Play's purchase JSON and its signature. The purchase data (the
 * receipt sent to the server) is base64 of {"product_id", "purchase_data", "signature"}.
 */
public class VendorPurchase {
    private final String sku;
    private final String developerPayload;
    private final String purchaseToken;
    private final String purchaseData;

    VendorPurchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        purchaseToken = o.optString("purchaseToken");
        purchaseData = Utility.base64EncodeStr(new JSONObject()
                .put("product_id", sku).put("purchase_data", json).put("signature", signature).toString());
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    String getPurchaseToken() {
        return purchaseToken;
    }
}
