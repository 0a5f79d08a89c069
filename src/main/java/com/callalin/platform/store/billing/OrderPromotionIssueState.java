/*
 * Issue step for promotions: sends the promotion issue type, marks the transaction
 * PromotionPurchased, and then goes on to server purchase.
 */
package com.callalin.platform.store.billing;

// promotion purchased
public class OrderPromotionIssueState extends OrderIssueState {
    protected OrderState getNextOrderState() {
        return new OrderPurchaseState();    // promotion skips the vendor purchase step
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.PromotionPurchased;
    }

    protected String getIssueType() { return ISSUE_TYPE_PROMOTION; }
}
