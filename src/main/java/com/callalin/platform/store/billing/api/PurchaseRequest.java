/*
 * Sends a stamp id with the vendor receipt to the stamp server's v1 purchase API; StampApiRequest
 * leaves a null receipt out of the form.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class PurchaseRequest {

    static public void request(String stampId, String receipt, StampApiRequest.Callback callback) {
        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_id", stampId);
        parameters.put("receipt", receipt);

        StampApiRequest.request(1, "purchase", parameters, callback);
    }
}
