/*
 * Opens Play's purchase screen for the transaction's product, with the transaction's payload as
 * developer payload. It then waits until the screen's result comes back through
 * Billing.handleActivityResult.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

import kr.co.callalin.utility.Logger;

/**
 * Play purchase with the issued payload. A cancel by the user goes to OrderCancelState.
 */
class OrderVendorPurchaseState extends OrderState {
    private static final String TAG = OrderVendorPurchaseState.class.getName();

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor purchase");

        BillingVendorManager.getInstance().purchase(order.getActivity(), transaction.getProductId(), transaction.getPayload(),
                (vendorPurchase, error) -> {
                    if (error == null) {
                        // The purchase data is kept on the transaction before the order moves on,
                        // so OrderPurchaseState can read it.
                        transaction.setPurchaseData(vendorPurchase.getPurchaseData());
                        transaction.setState(Transaction.State.VendorPurchased);
                        order.setOrderState(new OrderPurchaseState());
                    } else {
                        transaction.setError(Error.createError(error));
                        // Only PurchaseCanceled, from Play response 1 or a canceled screen, counts
                        // as a cancel; every other code fails the order.
                        order.setOrderState(error == Constants.ErrorCode.PurchaseCanceled ? new OrderCancelState() : new OrderFailState());
                    }
                });
    }
}
