/*
 * Asks the stamp server's v1 consume API to consume a stamp, sending its id and a consume type,
 * such as the restore type that OrderRefreshTokenState uses.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class ConsumeRequest {

    static public void request(String stampId, String consumeType, StampApiRequest.Callback callback) {
        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_id", stampId);
        parameters.put("consume_type", consumeType);

        StampApiRequest.request(1, "consume", parameters, callback);
    }
}
