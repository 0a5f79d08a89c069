/*
 * Holds the billing entry points the game calls. purchase wraps a new Initialized transaction in
 * an Order and runs it until the order reports, and restore hands the work to Restore. finish
 * marks a delivered transaction Verified and runs it through an Order again. handleActivityResult
 * passes the Play purchase screen's result to BillingVendorManager, so a waiting purchase can
 * resume.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Public billing starts: purchase, restore and finish, and the Play purchase screen's result.
 */
public class Billing {
    public interface PurchaseCallback {
        void onPurchased(Transaction transaction);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    public interface FinishCallback {
        void onFinished(Transaction transaction);
    }

    /**
     * The activity's onActivityResult must call this; a started Play purchase calls back only
     * through this path or through a failure to start.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingVendorManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public static void purchase(Activity activity, String userId, String productId, JSONObject meta, JSONObject servicePayload, PurchaseCallback callback) {
        // Only product, user, meta and service payload are known here; the other positional
        // arguments start as null.
        Order order = new Order(new Transaction(Transaction.State.Initialized, productId, null, null, userId, meta, servicePayload, null, null));
        order.setActivity(activity);
        order.process(callback::onPurchased);
    }

    public static void restore(String userId, RestoreCallback callback) {
        Restore.restore(userId, callback::onRestored);
    }

    /**
     * For a PaymentCompleted transaction the game has delivered: marks it Verified, and the order
     * resumes at OrderFinishState.
     */
    public static void finish(Transaction transaction, FinishCallback callback) {
        transaction.setState(Transaction.State.Verified);
        new Order(transaction).process(callback::onFinished);
    }
}
