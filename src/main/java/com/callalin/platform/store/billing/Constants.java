/*
 * Defines error codes as pairs of number and message. The numbers group by area: 1xxx for
 * parameters and parsing, 2xxx for billing setup and state, 3xxx for purchase results, and 9999 as
 * the catch-all.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * Codes shared by the client and the stamp server.
     */
    public enum ErrorCode {
        ParameterInvalidError(1001, "Invalid parameter"),
        InternalParseError(1002, "Response could not be parsed"),
        BillingIabNotInitializedError(2001, "Billing is not initialized"),
        BillingInvalidTransactionStateError(2002, "Invalid transaction state"),
        BillingProductNotFoundError(2003, "Product not found"),
        BreakPointStoppedError(2004, "Stopped at a break point"),
        /**
         * BillingVendorManager maps Play response 1 to this code, and OrderVendorPurchaseState
         * sends it to the cancel state rather than the fail state.
         */
        PurchaseCanceled(3001, "Purchase canceled"),
        AlreadyConsumedReceipt(3002, "Receipt already consumed"),
        UnknownError(9999, "Unknown error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
