/*
 * Ends an order the user canceled: it logs the stored error, sets the transaction to Canceled and
 * gives the order OrderCompleteState.
 */
package com.callalin.platform.store.billing;

import kr.co.callalin.utility.Logger;

class OrderCancelState extends OrderState {
    private static final String TAG = OrderCancelState.class.getName();

    @Override
    void process(Order order) {
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Canceled, error:" + order.getTransaction().getError());

        order.getTransaction().setState(Transaction.State.Canceled);
        order.setOrderState(new OrderCompleteState());
    }
}
