/*
 * Calls the stamp server's finish API with the transaction's stamp id, and the order waits for the
 * answer. The callback runs on the main looper: on success it sets Finished and moves to
 * OrderCompleteState; on error it stores the server error and moves to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.FinishRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import kr.co.callalin.utility.Logger;

import org.json.JSONObject;

/**
 * Tells the server that the game delivered the verified transaction.
 */
class OrderFinishState extends OrderState {
    private static final String TAG = OrderFinishState.class.getName();

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server finish");

        FinishRequest.request(transaction.getStampId(), new StampApiRequest.Callback() {
            public void onResponse(JSONObject response) {
                transaction.setState(Transaction.State.Finished);
                order.setOrderState(new OrderCompleteState());
            }

            public void onError(StampApiError error) {
                // The StampApiError is stored as it is, while the vendor states wrap their
                // ErrorCode with Error.createError.
                transaction.setError(error);
                order.setOrderState(new OrderFailState());
            }
        });
    }
}
