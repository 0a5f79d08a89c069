/*
 * Registers the purchase with the stamp server before the vendor purchase takes place. It fails
 * the order if the SDK is not initialized. Otherwise it builds a price and currency payload from
 * the SkuDetails that the vendor check stored, and sends it with the user, product, client id,
 * metadata, service payload and issue type. On success the returned stamp id and payload are
 * stored, the transaction becomes Issued, and the order moves to the vendor purchase state. The
 * promotion subclass overrides the getters to change this path.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import junit.framework.Assert;

import kr.co.callalin.utility.Logger;

import org.json.JSONObject;

class OrderIssueState extends OrderState {
    private static final String TAG = OrderIssueState.class.getName();

    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }

    public static final String ISSUE_TYPE_NORMAL = "normal";
    public static final String ISSUE_TYPE_PROMOTION = "promotion";

    protected String getIssueType() { return ISSUE_TYPE_NORMAL; }

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() +"] Attempt to issue request");

        // Fail the order when the store isn't initialized.
        if (NexonStore.isInitialized() == false) {
            Error error = Error.createError(Constants.ErrorCode.BillingIabNotInitializedError);
            transaction.setError(error);
            order.setOrderState(new OrderFailState());
            return;
        }

        // The product comes from the vendor check state; the assertion throws if that step never
        // stored it.
        SkuDetails product = transaction.getProduct();
        Assert.assertNotNull(product);
        JSONObject stampPayload = null;
        try {
            stampPayload = new JSONObject();
            // The price is sent as a string of micros, for example 1990000 for 1.99, together with
            // the currency code.
            stampPayload.put("price", String.valueOf(product.getPriceAmountMicros()));
            stampPayload.put("currency", product.getPriceCurrencyCode());
        } catch (Exception ex) {
            Logger.d(TAG, "stampPayload Exception :" + ex.toString());
        }
        Logger.d(TAG, "OrderIssueState stampPayload:" + stampPayload);

        IssueRequest.request(transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMetaString(),
                transaction.getServicePayload(),
                stampPayload,
                getIssueType(),
                new IssueCallback(order));
    }

    private class IssueCallback implements StampApiRequest.Callback {
        private Order order;

        public IssueCallback(Order order) {
            this.order = order;
        }

        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampId = response.optString("stamp_id");
            String developerPayload = response.optString("payload");

            Assert.assertNotNull(stampId);
            Assert.assertNotNull(developerPayload);

            // The server's payload becomes the transaction payload, and the stamp id ties the
            // later purchase and consume calls to this issue.
            transaction.setPayload(developerPayload);
            transaction.setStampId(stampId);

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
