package com.callalin.platform.store.billing;

import kr.co.callalin.utility.Logger;

/**
 * Marks the purchase ready for the server consume; Play consumes only after the server has.
 */
class OrderVendorPreConsumeState extends OrderState {
    private static final String TAG = OrderVendorPreConsumeState.class.getName();

    @Override
    void process(Order order) {
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Vendor pre-consume");

        order.getTransaction().setState(Transaction.State.VendorPreConsumed);
        order.setOrderState(new OrderConsumeState());
    }
}
