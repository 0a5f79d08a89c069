package com.android.vending.billing;

import android.content.Intent;

/**
 * Test-only switches of the Play billing stand-in.
 */
public class PlayStoreTestHelper {
    public static void setPaid(boolean paid) {
        PlayStore.paid = paid;
    }

    /** The last paid purchase screen's result, as Play would hand it to onActivityResult. */
    public static Intent takePurchaseResult() {
        Intent result = PlayStore.result;
        PlayStore.result = null;
        return result;
    }

    /** Puts a purchase Play holds in place (e.g. a promotion when the payload is null). */
    public static void own(String packageName, String sku, String developerPayload) {
        PlayStore.buy(packageName, sku, developerPayload);
    }

    public static int ownedCount() {
        return PlayStore.owned.size();
    }

    public static void reset() {
        PlayStore.paid = false;
        PlayStore.owned.clear();
        PlayStore.result = null;
    }
}
