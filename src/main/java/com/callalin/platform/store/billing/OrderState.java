package com.callalin.platform.store.billing;

/**
 * One step of an Order. process does the step's work and hands the order its next state.
 */
abstract class OrderState {
    abstract void process(Order order);
}
