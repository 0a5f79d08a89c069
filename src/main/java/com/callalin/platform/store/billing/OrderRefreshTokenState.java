package com.callalin.platform.store.billing;

/**
 * Server consume of an already consumed stamp: the server hands its token and product again.
 */
class OrderRefreshTokenState extends OrderConsumeState {
    protected OrderState getNextOrderState() {
        return new OrderCompletePaymentState();
    }

    protected String getConsumeType() { return CONSUME_TYPE_RESTORE; }
}
