/*
 * Guards run before store work: each returns nothing and throws at once when its condition fails.
 * A null argument gives a NullPointerException, and a missing permission or an uninitialized store
 * gives the store's own exception.
 */
package com.callalin.platform.store.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

/**
 * Checks that throw when a precondition of the store is unmet.
 */
public final class Validate {
    /**
     * The permission string for Play billing, checked the same way as INTERNET through
     * hasPermission.
     */
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void hasInternetPermissions(Context context) {
        hasPermission(context, Manifest.permission.INTERNET);
    }

    public static void hasBillingPermission(Context context) {
        hasPermission(context, BILLING_PERMISSION);
    }

    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreException("The store has not been initialized. Call NexonStore.initialize first.");
        }
    }

    private static void hasPermission(Context context, String permission) {
        notNull(context, "context");
        // checkCallingOrSelfPermission checks this app's own grant when no IPC call is being
        // served; the context is null-checked first so a null gives the named
        // NullPointerException.
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new NexonStoreException("No " + permission + " permission in AndroidManifest.xml.");
        }
    }
}
