/*
 * Runs the same product check as the normal flow, then continues to the promotion issue state.
 */
package com.callalin.platform.store.billing;

public class OrderPromotionVendorCheckState extends OrderVendorCheckState {
    protected OrderState getNextOrderState() {
        return new OrderPromotionIssueState();
    }
}
