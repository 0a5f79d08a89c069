/*
 * Holds an immutable error from a stamp call. code is either the server's code from an error body
 * or a client ErrorCode value for network and parse failures; message and description travel with
 * it.
 */
package com.callalin.platform.store.billing.api;

public class StampApiError {
    private final int code;
    private final String message;
    private final String description;

    public StampApiError(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }
}
