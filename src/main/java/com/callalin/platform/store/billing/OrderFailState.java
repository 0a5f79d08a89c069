/*
 * Ends a failed order: it logs the error an earlier state stored on the transaction, sets the
 * transaction to Failed and moves the order to OrderCompleteState.
 */
package com.callalin.platform.store.billing;

import kr.co.callalin.utility.Logger;

class OrderFailState extends OrderState {
    private static final String TAG = OrderFailState.class.getName();

    @Override
    void process(Order order) {
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Failed, error:" + order.getTransaction().getError());

        order.getTransaction().setState(Transaction.State.Failed);
        order.setOrderState(new OrderCompleteState());
    }
}
