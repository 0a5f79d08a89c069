/*
 * Consumes the product with Play after the server consume. Success marks the transaction
 * VendorPostConsumed and moves to OrderCompletePaymentState. Any vendor error, including the case
 * where Play holds no purchase of the product, is wrapped and sends the order to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

import kr.co.callalin.utility.Logger;

/**
 * Play consume of the product after the server consume.
 */
class OrderVendorPostConsumeState extends OrderState {
    private static final String TAG = OrderVendorPostConsumeState.class.getName();

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor consume");

        // consumeProduct answers synchronously, so the next state is set before process returns.
        BillingVendorManager.getInstance().consumeProduct(transaction.getProductId(), error -> {
            if (error == null) {
                transaction.setState(Transaction.State.VendorPostConsumed);
                order.setOrderState(new OrderCompletePaymentState());
            } else {
                transaction.setError(Error.createError(error));
                order.setOrderState(new OrderFailState());
            }
        });
    }
}
