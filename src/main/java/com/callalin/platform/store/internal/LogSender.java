/*
 * Builds a form with the transaction's stamp id, its numeric state and its full text, and sends it
 * as a "log" call to the stamp server without waiting for or reading the answer.
 */
package com.callalin.platform.store.internal;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a transaction to the stamp server's billing log. The answer is ignored.
 */
public class LogSender {

    public static void sendBillingLog(Transaction transaction) {
        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_id", transaction.getStampId());
        parameters.put("state", String.valueOf(transaction.getState().getValue()));
        parameters.put("transaction", transaction.toString());

        // Both callbacks are empty, so the caller learns nothing of a failed log call and goes on
        // as if it had succeeded.
        StampApiRequest.request(1, "log", parameters, new StampApiRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(StampApiError error) {
            }
        });
    }
}
