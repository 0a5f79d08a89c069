package com.callalin.platform.store.billing;

/**
 * The end of an order; the order reports here.
 */
class OrderCompleteState extends OrderState {
    @Override
    void process(Order order) {
    }
}
