/*
 * Asks the stamp server's v1 restore API for a user's transactions, adding the user and market
 * types from NexonStore; StampApiRequest drops any of the three values that is null from the form.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.NexonStore;

import java.util.Map;

public class RestoreRequest {

    static public void request(String userId, StampApiRequest.Callback callback) {
        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("user_id", userId);
        parameters.put("user_type", NexonStore.USER_TYPE);
        parameters.put("market_type", NexonStore.MARKET_TYPE);

        StampApiRequest.request(1, "restore", parameters, callback);
    }
}
