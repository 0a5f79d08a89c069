/*
 * Posts the stamp id to the stamp server's v1 finish API; StampApiRequest adds the ticket.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class FinishRequest {

    static public void request(String stampId, StampApiRequest.Callback callback) {
        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_id", stampId);

        StampApiRequest.request(1, "finish", parameters, callback);
    }
}
