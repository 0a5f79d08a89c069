/*
 * Asks the stamp server to consume the transaction's stamp id with a consume type. On success it
 * stores the returned stamp token and product id, marks the transaction Consumed and moves on to
 * the vendor post-consume state. On error it records the error and fails the order. The callback
 * calls the overridable getters, so a subclass can change the next state, the completion state or
 * the consume type without writing a new callback.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.ConsumeRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import junit.framework.Assert;

import kr.co.callalin.utility.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderConsumeState extends OrderState {
    private static final String TAG = OrderConsumeState.class.getName();

    protected OrderState getNextOrderState() {
        return new OrderVendorPostConsumeState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Consumed;
    }

    /**
     * This class only sends the normal type; getConsumeType can be overridden to send the restore
     * type instead.
     */
    public static final String CONSUME_TYPE_NORMAL = "normal";
    public static final String CONSUME_TYPE_RESTORE = "restore";

    protected String getConsumeType() { return CONSUME_TYPE_NORMAL; }

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume");

        ConsumeRequest.request(transaction.getStampId(), getConsumeType(), new ConsumeCallback(order));
    }

    /**
     * An inner class bound to the state instance, so getCompletionState and getNextOrderState
     * resolve against the actual subclass.
     */
    protected class ConsumeCallback implements StampApiRequest.Callback {
        private Order order;

        public ConsumeCallback(Order order) {
            this.order = order;
        }

        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampToken = response.optString("stamp_token");
            String productId = null;
            // product_id comes as an array and only element 0 is kept; if the key is missing or
            // not an array, productId stays null and the assertion below throws.
            JSONArray productIdArray = response.optJSONArray("product_id");
            if (productIdArray != null) {
                productId = productIdArray.optString(0);
            }

            Assert.assertNotNull("stampToken shouldn't be null", stampToken);
            Assert.assertNotNull("productId shouldn't be null", productId);

            transaction.setStampToken(stampToken);
            transaction.setProductId(productId);

            // The state is recorded before advancing, so a resumed order continues from the token
            // refresh step.
            transaction.setState(getCompletionState());
            order.setOrderState(getNextOrderState());
        }

        public void onError(StampApiError error) {
            Transaction transaction = order.getTransaction();
            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        }
    }
}
