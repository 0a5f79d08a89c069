// Stand-in for the Play Store app's in-app billing service (API 3): an interface named like Play's
// with just the calls BillingVendorManager makes, and Stub.asInterface handing out one in-process
// PlayStore. It sells the products in catalogue.json, keeps owned purchases and consumes them by
// token. It answers unpaid (the user cancels); only test code sets PlayStore.paid.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);
    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    class Stub {
        /**
         * The binder argument is ignored and the single in-process PlayStore is always returned,
         * whereas the generated AIDL asInterface builds a proxy around the binder it is given.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return PlayStore.INSTANCE;
        }
    }
}

class PlayStore implements IInAppBillingService {
    static final PlayStore INSTANCE = new PlayStore();
    static final String SIGNATURE = "stand-in-signature";

    static boolean paid;
    /** Owned purchases (Play's purchase JSON) by purchase token. */
    static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    /** The result Intent of the last paid purchase screen. */
    static Intent result;

    /**
     * This always returns 0 whatever apiVersion, packageName or type is passed; Play can report
     * other codes, such as billing being unavailable.
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = product(sku);
            if (product != null) {
                details.add(product.toString());
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * When paid, the purchase is recorded at this point, before any purchase screen runs; in
     * Play's flow the purchase happens in the launched screen, and a cancel comes back in that
     * screen's result.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (product(sku) == null) {
            return response(4);         // item unavailable
        }
        for (JSONObject purchase : owned.values()) {
            if (sku.equals(purchase.optString("productId"))) {
                return response(7);     // item already owned
            }
        }
        if (!paid) {
            return response(1);         // user canceled
        }
        result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", buy(packageName, sku, developerPayload).toString())
                .putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * type and continuationToken are ignored: every owned purchase comes back in one bundle, with
     * no continuation token for paging.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            skus.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add(SIGNATURE);
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;     // 8: item not owned
    }

    /** Records an owned purchase. */
    static JSONObject buy(String packageName, String sku, String developerPayload) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token);
            owned.put(token, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject product(String sku) {
        try (InputStream in = PlayStore.class.getResourceAsStream("catalogue.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                if (catalogue.getJSONObject(i).getString("productId").equals(sku)) {
                    return catalogue.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
