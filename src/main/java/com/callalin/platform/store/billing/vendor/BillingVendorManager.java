/*
 * A single shared instance binds to Play's billing service, keeps the service and the app context,
 * and wraps the service's calls. The other calls read service and packageName, which initializeIAB
 * sets up. A purchase stores its callback in purchaseCallback and starts Play's screen;
 * handleActivityResult later takes that callback, clears it and reports the purchase or an error.
 * dispose unbinds the service and drops this state.
 */
package com.callalin.platform.store.billing.vendor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.utility.Logger;

import org.json.JSONException;

/**
 * Play in-app billing (API 3) through the bound billing service. Calls are synchronous and answer
 * on the caller's (main) thread; a purchase answers when its screen's result arrives.
 */
public class BillingVendorManager {
    private static final String TAG = BillingVendorManager.class.getName();
    private static final BillingVendorManager instance = new BillingVendorManager();

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /**
     * Marks activity results that belong to a purchase started here; handleActivityResult ignores
     * any other request code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    public interface IABInitCallback {
        void onSuccess();
        void onFailedToRequest(int errorCode, String errorMessage);
    }

    public interface IABPurchasableProductCallback {
        void onResult(SkuDetails product, ErrorCode error);
    }

    public interface IABPurchaseCallback {
        void onResult(VendorPurchase purchase, ErrorCode error);
    }

    public interface IABConsumeCallback {
        void onResult(ErrorCode error);
    }

    public interface IABQueryInventoryCallback {
        void onResult(List<VendorPurchase> purchases);
    }

    private Context context;
    private ServiceConnection connection;
    private IInAppBillingService service;
    /**
     * The callback of the one waiting purchase. A new purchase replaces it, and it is cleared once
     * the result is delivered or the screen fails to start.
     */
    private IABPurchaseCallback purchaseCallback;

    public static BillingVendorManager getInstance() {
        return instance;
    }

    public void initializeIAB(Context context, String clientId, final IABInitCallback callback) {
        // The application context is kept so that the binding and the package name outlive the
        // calling component.
        this.context = context.getApplicationContext();
        final ErrorCode failed = ErrorCode.BillingIabNotInitializedError;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Play answers 0 when it supports this API version and item type; any other answer
                // fails initialization with BillingIabNotInitializedError.
                if (service.isBillingSupported(API_VERSION, packageName(), ITEM_TYPE) == 0) {
                    callback.onSuccess();
                } else {
                    callback.onFailedToRequest(failed.getValue(), "In-app billing is not supported");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService returns false when no service matches the intent; the callback then fails at
        // once instead of waiting for a connection.
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            callback.onFailedToRequest(failed.getValue(), "Billing service is unavailable");
        }
    }

    /**
     * Can be called more than once: a second call finds connection null and only clears the fields
     * again.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseCallback = null;
    }

    public void checkPurchasableProduct(String productId, IABPurchasableProductCallback callback) {
        if (service == null) {
            callback.onResult(null, ErrorCode.BillingIabNotInitializedError);
            return;
        }
        Bundle query = new Bundle();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(productId);
        query.putStringArrayList("ITEM_ID_LIST", ids);
        // Asks Play about this one id only; a null DETAILS_LIST means nothing came back.
        ArrayList<String> details = service.getSkuDetails(API_VERSION, packageName(), ITEM_TYPE, query).getStringArrayList("DETAILS_LIST");
        try {
            // Only an entry whose sku equals productId counts; a JSON error stops the scan and
            // falls through to not found.
            for (int i = 0; details != null && i < details.size(); i++) {
                SkuDetails product = new SkuDetails(details.get(i));
                if (product.getSku().equals(productId)) {
                    callback.onResult(product, null);
                    return;
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "In checkPurchasableProduct, " + e);
        }
        callback.onResult(null, ErrorCode.BillingProductNotFoundError);
    }

    /**
     * Opens Play's purchase screen; the callback runs when handleActivityResult gets its result.
     */
    public void purchase(Activity activity, String productId, String developerPayload, IABPurchaseCallback callback) {
        Bundle buy = service.getBuyIntent(API_VERSION, packageName(), productId, ITEM_TYPE, developerPayload);
        // A nonzero code means Play refused to start the purchase, for example 1 becomes
        // PurchaseCanceled and 4 becomes BillingProductNotFoundError; the callback then runs at
        // once.
        int response = buy.getInt("RESPONSE_CODE");
        if (response != 0) {
            callback.onResult(null, toError(response));
            return;
        }
        PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
        // The callback is stored before the screen starts, so that handleActivityResult finds it
        // when the result arrives.
        purchaseCallback = callback;
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            purchaseCallback = null;
            callback.onResult(null, ErrorCode.UnknownError);
        }
    }

    /**
     * Returns false when the result is not for a waiting purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        IABPurchaseCallback callback = purchaseCallback;
        // Results with another request code, or with no purchase waiting, are left to the caller.
        if (requestCode != PURCHASE_REQUEST_CODE || callback == null) {
            return false;
        }
        // The callback is cleared before it runs, so a repeated result for the same request is
        // ignored.
        purchaseCallback = null;
        // RESULT_CANCELED means the user left the screen: 1 (user canceled); no data: 6 (error).
        int response = resultCode != Activity.RESULT_OK ? 1 : data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        VendorPurchase purchase = null;
        // RESULT_OK with RESPONSE_CODE 0 builds a VendorPurchase, and a missing RESPONSE_CODE also
        // counts as 0. RESULT_OK with no data, or with data that fails to parse, gives 6, which
        // toError turns into UnknownError. RESULT_CANCELED gives 1, which becomes
        // PurchaseCanceled.
        if (response == 0) {
            try {
                purchase = new VendorPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (Exception e) {
                Logger.e(TAG, "In handleActivityResult, " + e);
                response = 6;
            }
        }
        // purchase is non-null only when the error is null.
        callback.onResult(purchase, response == 0 ? null : toError(response));
        return true;
    }

    public void queryInventory(IABQueryInventoryCallback callback) {
        // Answers synchronously with the purchases Play holds now; a purchase that fails to parse
        // is left out.
        callback.onResult(getPurchases());
    }

    /**
     * Consumes the purchase Play holds for the product (Play holds at most one per product).
     */
    public void consumeProduct(String productId, IABConsumeCallback callback) {
        // Stays BillingProductNotFoundError when Play holds no purchase of this product.
        ErrorCode error = ErrorCode.BillingProductNotFoundError;
        for (VendorPurchase purchase : getPurchases()) {
            if (purchase.getSku().equals(productId)) {
                // Play's answer 0 means consumed; any other answer becomes UnknownError.
                error = service.consumePurchase(API_VERSION, packageName(), purchase.getPurchaseToken()) == 0 ? null : ErrorCode.UnknownError;
                break;
            }
        }
        Logger.d(TAG, "consumeProduct productId:" + productId + " error:" + error);
        if (callback != null) {
            callback.onResult(error);
        }
    }

    private List<VendorPurchase> getPurchases() {
        List<VendorPurchase> purchases = new ArrayList<>();
        Bundle owned = service.getPurchases(API_VERSION, packageName(), ITEM_TYPE, null);
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The two lists run in parallel: entry i of the data list belongs to entry i of the
        // signature list.
        for (int i = 0; data != null && i < data.size(); i++) {
            try {
                purchases.add(new VendorPurchase(data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                Logger.e(TAG, "In getPurchases, " + e);
            }
        }
        return purchases;
    }

    private String packageName() {
        return context.getPackageName();
    }

    /**
     * Maps Play response codes to ErrorCode; only 1 and 4 get their own codes, so 6 and every
     * other value become UnknownError.
     */
    private static ErrorCode toError(int response) {
        switch (response) {
            case 1: return ErrorCode.PurchaseCanceled;                 // user canceled
            case 4: return ErrorCode.BillingProductNotFoundError;      // item unavailable
            default: return ErrorCode.UnknownError;
        }
    }
}
