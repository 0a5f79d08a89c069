package com.callalin.platform.store.billing;

import kr.co.callalin.utility.Logger;

/**
 * Payment done; the order reports here and waits for the game's finish.
 */
class OrderCompletePaymentState extends OrderState {
    private static final String TAG = OrderCompletePaymentState.class.getName();

    @Override
    void process(Order order) {
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Payment completed");

        order.getTransaction().setState(Transaction.State.PaymentCompleted);
    }
}
