/*
 * Sends the transaction's stamp id and vendor purchase data to the stamp server as a purchase. On
 * success it stores the returned stamp id, marks the transaction Purchased and moves on to the
 * vendor pre-consume state. On an already-consumed-receipt or purchase-canceled error, it first
 * consumes the product at the vendor. Every error records the error and fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.PurchaseRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;

import junit.framework.Assert;

import kr.co.callalin.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPurchaseState extends OrderState {
    private static final String TAG = OrderPurchaseState.class.getName();

    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server purchase");

        String stampId = transaction.getStampId();
        // The purchase data is sent as the receipt and is expected to be base64 text, since
        // getProductIdFromPurchaseData decodes it that way.
        String receipt = transaction.getPurchaseData();
        PurchaseRequest.request(stampId, receipt, new PurchaseCallback(order));
    }

    private class PurchaseCallback implements StampApiRequest.Callback {
        private Order order;

        public PurchaseCallback(Order order) {
            this.order = order;
        }

        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampId = response.optString("stamp_id");

            Assert.assertNotNull("stampId shouldn't be null", stampId);

            transaction.setStampId(stampId);

            transaction.setState(Transaction.State.Purchased);
            order.setOrderState(new OrderVendorPreConsumeState());

        }

        public void onError(StampApiError error) {
            int errorCode = error.getCode();

            // Only these two codes lead to a vendor consume; any other error just fails the order.
            if ((errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue()) ||
                (errorCode == Constants.ErrorCode.PurchaseCanceled.getValue())) {
                String purchaseData = order.getTransaction().getPurchaseData();
                String productId = getProductIdFromPurchaseData(purchaseData);

                // No callback is passed, so the order does not wait for the consume result and
                // fails anyway.
                BillingVendorManager.getInstance().consumeProduct(productId, null);
                
                Logger.d(TAG, "receipt is invalid. force vendor consume completed. productId:" + productId);
            }

            Transaction transaction = order.getTransaction();
            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        }

        /**
         * Decodes the base64 purchase data and reads product_id; a JSON parse failure prints the
         * stack trace and returns null, and a missing key gives an empty string.
         */
        private String getProductIdFromPurchaseData(String purchaseData) {
            String purchaseJsonStr = Utility.base64DecodeStr(purchaseData);
            String productId = null;
            try {
                productId = new JSONObject(purchaseJsonStr).optString("product_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return productId;
        }
    }
}
