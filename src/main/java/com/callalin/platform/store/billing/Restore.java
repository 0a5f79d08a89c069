/*
 * Restores purchases in two chained phases and reports the transactions from the second phase.
 * First, purchases still held by the billing vendor are read from the inventory. Each is turned
 * into a Transaction from its base64 JSON developer payload, and the transactions are driven one
 * at a time through Order.process. Only after that chain ends does the server restore request run.
 * Its reply becomes Consumed transactions, which are processed the same way and then handed to the
 * RestoreCallback. The vendor-phase transactions are never passed to the caller, and an empty or
 * failed server reply yields an empty list.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.billing.api.RestoreRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import kr.co.callalin.utility.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class Restore {
    private final static String TAG = Restore.class.getName();

    /**
     * The work is posted to the main looper's Handler, so the chain runs on the main thread and
     * this method returns before any restoring happens. The delivery phase starts only from the
     * payment phase's completion callback, which fixes the order as payment first, then delivery.
     */
    static void restore(final String userId, final RestoreCallback restoreCallback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "==================================================");
                Logger.d(TAG, "*** Start to Restore ***");
                restorePayment(userId, new RestorePaymentCallback() {
                    @Override
                    public void onRestored() {
                        restoreDelivery(userId, restoreCallback);
                    }
                });
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Queries the vendor inventory and builds one transaction per returned purchase, in inventory
     * order. An empty inventory completes at once without calling resolve.
     */
    private static void restorePayment(final String userId, final RestorePaymentCallback callback) {
        BillingVendorManager.getInstance().queryInventory(new BillingVendorManager.IABQueryInventoryCallback() {
            @Override
            public void onResult(List<VendorPurchase> vendorPurchases) {
                Logger.d(TAG, "In restorePayment, Restore purchases size:" + vendorPurchases.size());
                if (vendorPurchases.size() == 0) {
                    callback.onRestored();
                } else {
                    LinkedList<Transaction> transactions = new LinkedList<>();
                    for (int i = 0; i < vendorPurchases.size(); i++) {
                        VendorPurchase vp = vendorPurchases.get(i);

                        // A null payload, an undecodable payload or a missing stamp_id all yield
                        // null here, and such purchases take the promotion branch.
                        String stampId = getStampIdFromPayload(vp.getDeveloperPayload());

                        if (Utility.isNullOrEmpty(stampId)) {
                            Logger.e(TAG, "In restorePayment, stampId is null. promotion purchase type!!!");
                            // Promotion purchases carry only the SKU, the user and the raw
                            // purchase data. The stamp id and service payload stay null, so the
                            // Transaction gets an empty service payload.
                            Transaction transaction = new Transaction(Transaction.State.PromotionInitialized,
                                    vp.getSku(), null, null, userId,
                                    null, null, vp.getPurchaseData(), null);

                            transactions.add(transaction);
                        } else {
                            // A decoding failure here gives null, which Transaction replaces with
                            // an empty JSON object. A purchase with a stamp_id but no usable
                            // service_payload is therefore still restored.
                            JSONObject servicePayload = getServicePayloadFromPayload(vp.getDeveloperPayload());

                            Transaction transaction = new Transaction(Transaction.State.VendorPurchased,
                                    vp.getSku(), stampId, null, userId,
                                    null, servicePayload, vp.getPurchaseData(), null);

                            transactions.add(transaction);
                        }
                    }

                    resolve(transactions, new ResolveCallback() {
                        @Override
                        public void onResolved() {
                            callback.onRestored();
                        }
                    });
                }
            }
        });
    }

    /**
     * Processes the list strictly one after another. The head is removed, and the next recursion
     * starts only from Order's onCompleted, so the list is drained by the time onResolved fires
     * and callers that still need the items must pass a copy. With three transactions, onResolved
     * runs after the third completion, from inside the nested callbacks.
     */
    private static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback callback) {
        if (transactions == null || transactions.isEmpty()) {
            callback.onResolved();
        } else {
            Transaction transaction = transactions.pop();

            Order order = new Order(transaction);
            order.process(new Order.ProcessCallback() {
                @Override
                public void onCompleted(Transaction t) {
                    Logger.d(TAG, "*** Restored - " + t);
                    resolve(transactions, callback);
                }
            });
        }
    }

    /**
     * Second phase: asks the server for the restorable stamps of this user. The reply is handled
     * by StampRestoreCallback, which ends by calling callback.onRestored.
     */
    private static void restoreDelivery(String userId, RestoreCallback callback) {
        RestoreRequest.request(userId,
                new StampRestoreCallback(callback)
        );
    }

    /**
     * Base64-decodes the payload, parses it as JSON and reads stamp_id. getString throws when the
     * key is absent, so any decode, parse or lookup failure is logged and null is returned. For
     * example, a payload that decodes to JSON holding only service_payload gives null.
     */
    private static String getStampIdFromPayload(String payload) {
        String ret = null;
        if (payload != null) {
            // payload -> stampId
            try {
                String payloadJsonStr = Utility.base64DecodeStr(payload);
                ret = new JSONObject(payloadJsonStr).getString("stamp_id");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "In getStampIdFromPayload, exception:" + e.toString());
            }
        }
        return ret;
    }

    /**
     * The service_payload value is itself a JSON string inside the decoded payload. optString
     * returns an empty string when the key is missing, and parsing that empty string throws, so
     * the result is then null rather than an empty object.
     */
    private static JSONObject getServicePayloadFromPayload(String payload) {
        JSONObject ret = null;
        if (payload == null) {
            ret = null;
        } else {
            try {
                String payloadJsonStr = Utility.base64DecodeStr(payload);
                JSONObject payloadJson = new JSONObject(payloadJsonStr);

                Logger.d(TAG, "payloadJson:" + payloadJson);
                String servicePayloadStr = payloadJson.optString("service_payload");
                ret = new JSONObject(servicePayloadStr);
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
                Logger.e(TAG, "In getServicePayloadFromPayload, exception:" + e.toString());
            }
        }
        return ret;
    }

    /**
     * Turns the server restore reply into Consumed transactions, processes them through resolve,
     * then reports them to the caller.
     */
    private static class StampRestoreCallback implements StampApiRequest.Callback {
        private RestoreCallback callback;

        public StampRestoreCallback(RestoreCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(JSONObject serverResponse) {
            final LinkedList<Transaction> transactions = makeTransactions(serverResponse);
            if (transactions == null || transactions.size() == 0) {
                callback.onRestored(new LinkedList<Transaction>());
            } else {
                // resolve pops every element, so this shallow copy is drained while the original
                // list, holding the same Transaction objects, is what reaches the caller.
                LinkedList<Transaction> cloneTransactions = (LinkedList<Transaction>) transactions.clone();
                Restore.resolve(cloneTransactions, new ResolveCallback() {
                    @Override
                    public void onResolved() {
                        Logger.d(TAG, "==================================================");
                        callback.onRestored(transactions);
                    }
                });
            }
        }

        @Override
        public void onError(StampApiError error) {
            // Server errors are not passed on; the caller just sees an empty list.
            callback.onRestored(new LinkedList<Transaction>());
        }

        /**
         * Reads the restore_stamps entries and skips some of them, so the result may be shorter
         * than the array. An entry is skipped if it is not an object, if it lacks tx_status
         * (optInt then returns EMPTY_INT), or if it carries any status other than
         * TX_CONSUMED_STATUS.
         */
        private LinkedList<Transaction> makeTransactions(JSONObject serverResponse) {
            LinkedList<Transaction> transactions = new LinkedList<>();
            JSONArray infos = serverResponse.optJSONArray("restore_stamps");
            if (infos == null || infos.length() == 0)
                return transactions;

            for (int i = 0; i < infos.length(); ++i) {
                JSONObject info = infos.optJSONObject(i);
                if (info == null)
                    continue;

                int txStatus = info.optInt("tx_status", EMPTY_INT);
                Transaction transaction = null;
                if (txStatus == EMPTY_INT)
                    continue;

                switch (txStatus) {
                    case TX_CONSUMED_STATUS:
                        transaction = makeConsumedStateTransaction(info);
                        break;
                    default:
                        break;
                }

                if (transaction != null) {
                    transactions.add(transaction);
                }
            }
            return transactions;
        }

        /**
         * Here service_payload is base64 text stored directly in the entry, not nested in a
         * developer payload. A decode or parse failure only leaves the service payload null, which
         * later becomes an empty object. Only an empty or missing stamp_id drops the entry, by
         * returning null.
         */
        private Transaction makeConsumedStateTransaction(JSONObject restoreItem) {
            Transaction transaction = null;

            String stampId = restoreItem.optString("stamp_id");
            JSONObject servicePayload = null;
            try {
                String encodedServicePayload = restoreItem.optString("service_payload");
                String decodedServicePayload = Utility.base64DecodeStr(encodedServicePayload);
                servicePayload = new JSONObject(decodedServicePayload);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "In makeConsumedStateTransaction, Exception :" + e.toString());
            }

            if (Utility.isNullOrEmpty(stampId)) {
                Logger.e(TAG, "In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
            } else {
                // Consumed transactions built from the server reply have no product id, user id or
                // purchase data.
                transaction = new Transaction(
                        Transaction.State.Consumed,
                        null,
                        stampId,
                        null,
                        null,
                        null,
                        servicePayload,
                        null,
                        null
                );
            }

            return transaction;
        }
    }

    private interface RestorePaymentCallback {
        void onRestored();
    }

    private interface ResolveCallback {
        void onResolved();
    }

    /**
     * The only callback interface visible outside this class; it receives the server-phase
     * transactions, possibly an empty list.
     */
    interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    /**
     * Used as the optInt default to tell an absent tx_status from a present one. A real status
     * equal to this value would also be skipped.
     */
    private final static int EMPTY_INT = -18937;

    private final static int TX_CONSUMED_STATUS = 30;
}
