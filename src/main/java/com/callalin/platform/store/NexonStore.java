/*
 * Holds the billing SDK's process-wide configuration as static state: application context, client
 * id, session ticket, server scheme and domain, and the executor. initialize must run first. It
 * checks permissions, reads the client id from manifest metadata, creates a new ticket and starts
 * in-app billing setup, then reports the result through the callback. The getters for the context
 * and the client id call Validate.isInitialized. A failed setup or dispose clears the initialized
 * flag, so the next initialize runs the whole setup again.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.util.Locale;
import java.util.concurrent.Executor;

import kr.co.callalin.utility.Logger;

public class NexonStore {
    private static final String TAG = NexonStore.class.getName();

    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";

    public static final String MARKET_TYPE = "gps";
    public static final String USER_TYPE = "toy";

    private static final String TICKET_PREFIX = "ttc.ne1.";

    private static final String STAMP_DOMAIN = "stamp.store.example";
    private static final String STAMP_SCHEME = "https";

    /**
     * Error passed to InitializeCallback; when billing setup fails, the vendor's message is used
     * for both message and description.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int error_code, String error_message, String error_description) {
            this.code = error_code;
            this.message = error_message;
            this.description = error_description;
        }
        public String toString() {
            return "{code:" + code + ", message:" + message + ", description:" + description + "}";
        }
    }

    /**
     * Receives null on success, including when the SDK was already initialized, or an Error when
     * billing setup fails.
     */
    public interface InitializeCallback {
        public void onInitialized(Error error);
    }

    /**
     * Filled in lazily by getExecutor, or replaced by setExecutor; both do it under LOCK.
     */
    private static volatile Executor executor;
    private static volatile String clientId;
    private static volatile String ticket;
    private static Context applicationContext;
    private static Activity activityForDebug;

    /**
     * Start as the stamp constants and stay that way unless the setters below replace them.
     */
    private static volatile String serverDomain = STAMP_DOMAIN;
    private static volatile String serverScheme = STAMP_SCHEME;

    private static final Object LOCK = new Object();
    /**
     * Read and written inside the class-level synchronized methods initialize and isInitialized;
     * the billing callback and dispose also write it.
     */
    private static Boolean initialized = false;

    /**
     * The flag is set to true before the asynchronous billing setup reports back, so isInitialized
     * already returns true while setup is still pending.
     */
    public synchronized static void initialize(Context context, final InitializeCallback callback) {
        if (initialized) {
            if (callback != null)
                callback.onInitialized(null);   // already initialized
            return;
        }

        Validate.notNull(context, "ApplicationContext");
        // Only the application context is kept, so a short-lived Activity passed in is not held in
        // this static field.
        applicationContext = context.getApplicationContext();

        Validate.hasInternetPermissions(context);
        Validate.hasBillingPermission(context);
        // Fills in clientId only if setClientId has not already set it, and runs before the
        // billing setup that receives clientId.
        loadDefaultsFromMetadata(applicationContext);
        initialized = true;

        Logger.d(TAG, "nexon-store sdk version:" + getSdkVersion());

        // A fresh ticket is made on each full initialization, for example the prefix followed by a
        // new UUID.
        setTicket(TICKET_PREFIX + Utility.getUUID());

        BillingVendorManager.getInstance().initializeIAB(context, clientId, new
                BillingVendorManager.IABInitCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null)
                            callback.onInitialized(null);
                    }
                    @Override
                    public void onFailedToRequest(int errorCode, String errorMessage) {
                        // Clearing the flag lets a later initialize call retry the full setup
                        // instead of returning early.
                        initialized = false;
                        if (callback != null)
                            callback.onInitialized(new Error(errorCode, errorMessage, errorMessage));
                    }
                });
    }


    /**
     * Passes results from a started purchase flow on to Billing, which matches them to the pending
     * request.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Billing.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shuts down the vendor billing connection and clears the flag, so the next initialize runs
     * the full setup again.
     */
    public static void dispose() {
        BillingVendorManager.getInstance().dispose();
        initialized = false;
    }
    public synchronized static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Logger.setDebugEnabled(enabled);
    }

    public static String getServerDomain() {
        return serverDomain;
    }
    /**
     * Logs a warning on every call, whatever the build type.
     */
    public static void setServerDomain(String domain) {
        Logger.w(TAG, "WARNING: Calling setServerDomain from non-DEBUG code.");
        serverDomain = domain;
    }
    public static String getServerScheme() {
        return serverScheme;
    }
    public static void setServerScheme(String scheme) {
        Logger.w(TAG, "WARNING: Calling setServerScheme from non-DEBUG code.");
        serverScheme = scheme;
    }

    /**
     * Goes through Validate.isInitialized before returning the context that initialize stored.
     */
    public static Context getApplicationContext() {
        Validate.isInitialized();
        return applicationContext;
    }

    public static String getSdkVersion() {
        return NexonStoreVersion.BUILD;
    }

    public static String getClientId() {
        Validate.isInitialized();
        return clientId;
    }
    /**
     * A value set here before initialize takes priority over manifest metadata, because
     * loadDefaultsFromMetadata only fills a null clientId.
     */
    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getTicket() {
        return ticket;
    }
    public static void setTicket(String tkt) {
        ticket = tkt;
    }

    /**
     * If no executor was set, AsyncTask.THREAD_POOL_EXECUTOR becomes the default and is kept for
     * later calls.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
            return executor;
        }
    }
    public static void setExecutor(Executor executor) {
        // A null executor is rejected before the lock is taken, so the field never goes back to
        // null through this setter.
        Validate.notNull(executor, "executor");
        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    public static void setActivityForDebug(Activity activity) {
        activityForDebug = activity;
    }
    public static Activity getActivityForDebug() { return activityForDebug; }

    /*package*/ static void loadDefaultsFromMetadata(Context context) {
        // Returns quietly when there is no context, the package cannot be found, or there is no
        // metadata, which leaves clientId unchanged.
        if (context == null) {
            return;
        }
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (ai != null && ai.metaData != null) {
            if (clientId == null) {
                Object obj = ai.metaData.get(CLIENT_ID_PROPERTY);
                if (obj instanceof String) {
                    String tmp = (String)obj;
                    // The prefix check ignores case: "NXP_abc" or "nxp_abc" gives "abc", while
                    // "abc" is kept as written; substring(4) removes the four-character prefix.
                    if(tmp.toLowerCase(Locale.ROOT).startsWith("nxp_")) {
                        clientId = tmp.substring(4);
                    } else {
                        clientId = tmp;
                    }
                } else if (obj instanceof Integer) {
                    // Integer metadata is rejected with an exception; any other non-String type is
                    // ignored and leaves clientId null.
                    throw new NexonStoreException("Client Ids cannot be directly placed in the manifest." +
                            "They must be prefixed by 'NXP_' or be placed in the string resource file.");
                }
            }
        }
    }
}
