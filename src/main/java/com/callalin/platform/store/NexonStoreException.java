package com.callalin.platform.store;

/**
 * Thrown when the store is used before it is set up, or set up with invalid settings.
 */
public class NexonStoreException extends RuntimeException {
    public NexonStoreException(String message) {
        super(message);
    }
}
