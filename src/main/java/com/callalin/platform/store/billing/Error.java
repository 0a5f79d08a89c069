/*
 * Billing-side error with two factories over NexonStore.Error: one built from an ErrorCode, which
 * uses its message as both message and description, and one built from raw values.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;

public class Error extends NexonStore.Error {

    public Error(int code, String message, String description) {
        super(code, message, description);
    }

    public static Error createError(Constants.ErrorCode errorCode) {
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }
}
