/*
 * Drives one billing transaction through a chain of OrderState objects. process picks the first
 * state from the transaction's saved State. setOrderState gates each state through
 * BreakPoint.checkContinue and then runs it. Each state advances the order by calling
 * setOrderState again from its own callbacks. The ProcessCallback fires once, as soon as the
 * current state counts as completed, and is then cleared. Each order also gets a serial number
 * from a static counter, used only in log lines.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.platform.store.internal.LogSender;

import junit.framework.Assert;

import kr.co.callalin.utility.Logger;

class Order {
    private static final String TAG = Order.class.getName();
    /**
     * Shared by all orders: the first order gets 1111 and the next 1112.
     */
    private static Integer g_serialNumberCounter = 1111;

    interface ProcessCallback {
        public void onCompleted(Transaction transaction);
    }

    private Transaction transaction;
    private OrderState orderState;
    private ProcessCallback processCallback;
    private Activity activity;

    private Integer loggerSerialNumber;

    Order(Transaction transaction) {
        this.transaction = transaction;
        this.loggerSerialNumber = generateSerialNumber();
    }

    /**
     * The callback is stored before the first state is set, because setOrderState reads it when it
     * checks for completion.
     */
    void process(ProcessCallback processCallback) {
        Logger.d(TAG, "==================================");

        Assert.assertNotNull("Transaction shouldn't be null.", transaction);
        this.processCallback = processCallback;

        Transaction.State transactionState = transaction.getState();
        // Resume processing from the transaction's saved state.
        switch(transactionState) {
            // Initialized goes to vendor check, PromotionInitialized to promotion vendor check,
            // VendorPurchased to server purchase, Consumed to token refresh, and Verified to
            // finish.
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case PromotionInitialized:
                setOrderState(new OrderPromotionVendorCheckState());
                break;
            case VendorPurchased:
                setOrderState(new OrderPurchaseState());
                break;
            case Consumed:
                setOrderState(new OrderRefreshTokenState());
                break;
            case Verified:
                setOrderState(new OrderFinishState());
                break;

            // Any other saved state records an invalid-state error and goes straight to the fail
            // state.
            default:
                Logger.e(TAG, "In process, transaction state not matched. state:"+transaction.getState());

                transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
                break;
        }
    }

    /**
     * Passes BreakPoint the state's simple class name and whether that state counts as completed,
     * then runs the state only inside the continuation.
     */
    void setOrderState(OrderState orderState) {
        this.orderState = orderState;

        // Run the state once the breakpoint check lets the order continue.
        final Order order = this;
        BreakPoint.checkContinue(this.orderState.getClass().getSimpleName(), isCompletedOrderState(this.orderState), new BreakPoint.ActionCallback() {
            @Override
            public void onContinued(Error error) {
                // A breakpoint error replaces the pending state with OrderCompleteState, so the
                // order is reported as completed right away and never runs the pending state.
                if (error != null) {
                    order.transaction.setError(error);
                    order.orderState = new OrderCompleteState();
                }

                // process order state
                order.processOrderState();

                // notify completion
                if (isCompletedOrderState(order.orderState) && (order.processCallback != null)) {
                    order.processCallback.onCompleted(order.transaction);
                    order.processCallback = null;
                }
            }
        });
    }

    /**
     * Each state run is logged and sent as a billing log before it executes; a null state does
     * nothing.
     */
    void processOrderState() {
        if (orderState != null) {
            Logger.d(TAG, "--------------------------------");
            Logger.d(TAG, "[Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            Logger.d(TAG, "[" + transaction + "]");
            LogSender.sendBillingLog(transaction);
            orderState.process(this);
        }
    }

    /**
     * Only OrderCompletePaymentState and OrderCompleteState return true; null, every other listed
     * state and any unknown state return false, so OrderFailState, for example, does not trigger
     * the callback.
     */
    boolean isCompletedOrderState(OrderState orderState) {
        boolean isCompleted = false;
        if ((orderState == null) ||
            (orderState instanceof OrderVendorCheckState)
             || (orderState instanceof OrderIssueState)
            || (orderState instanceof OrderVendorPurchaseState)
            || (orderState instanceof OrderPurchaseState)
            || (orderState instanceof OrderVendorPreConsumeState)
            || (orderState instanceof OrderConsumeState)
            || (orderState instanceof OrderVendorPostConsumeState)
            ||(orderState instanceof OrderRefreshTokenState)){
            isCompleted = false;
        }
        else if (orderState instanceof OrderCompletePaymentState) {
            isCompleted = true;
        }
        else if ((orderState instanceof OrderFinishState)
                || (orderState instanceof OrderCancelState)
                || (orderState instanceof OrderFailState)) {
            isCompleted = false;
        }
        else if (orderState instanceof OrderCompleteState) {
            isCompleted = true;
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    Transaction getTransaction() { return transaction; }


    Integer getLoggerSerialNumber() { return loggerSerialNumber; }

    /**
     * Returns the current counter value and then increments it, so serial numbers follow the order
     * in which orders are created.
     */
    private Integer generateSerialNumber() {
        Integer serialNumber = g_serialNumberCounter;
        g_serialNumberCounter++;
        return serialNumber;
    }
    /**
     * Null until setActivity is called.
     */
    Activity getActivity() {
        return activity;
    }
    void setActivity(Activity activity) {
        this.activity = activity;
    }
}
