/*
 * First step of a normal order: asks the vendor whether the transaction's product id can be
 * bought. A vendor error code becomes the transaction's error and fails the order. A success with
 * no product fails with UnknownError. A product is stored on the transaction for the issue step's
 * price payload, and the state becomes VendorChecked. Subclasses override getNextOrderState to
 * change where the check leads.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import kr.co.callalin.utility.Logger;

class OrderVendorCheckState extends OrderState {
    private static final String TAG = OrderVendorCheckState.class.getName();

    protected OrderState getNextOrderState() {
        return new OrderIssueState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorChecked;
    }

    @Override
    void process(Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");

        BillingVendorManager.getInstance().checkPurchasableProduct(transaction.getProductId(), new BillingVendorManager.IABPurchasableProductCallback() {
            @Override
            public void onResult(SkuDetails product, Constants.ErrorCode error) {
                // A non-null error code takes priority, so any product passed along with it is
                // ignored.
                if (error != null) {
                    transaction.setError(Error.createError(error));
                    order.setOrderState(new OrderFailState());
                } else {
                    if (product == null) {
                        Logger.d(TAG, "In OrderVendorCheckState, skuDetails is null!!! internal logic error.");

                        transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                        order.setOrderState(new OrderFailState());
                    } else {
                        // The product must be stored before advancing, because the issue state
                        // asserts that it is present.
                        transaction.setProduct(product);
                        transaction.setState(getCompletionState());
                        order.setOrderState(getNextOrderState());
                    }
                }
            }
        });
    }
}
