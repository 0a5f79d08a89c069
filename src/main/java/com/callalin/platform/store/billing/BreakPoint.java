/*
 * Pauses an order before a step when NexonStore has a debug activity. A non-cancelable dialog
 * titled with the step name offers Continue, which calls back with no error, or Stop, which calls
 * back with BreakPointStoppedError.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.app.AlertDialog;

import com.callalin.platform.store.NexonStore;

/**
 * Debug stop before each order step: a dialog on NexonStore's debug activity, Continue or Stop.
 */
class BreakPoint {
    interface ActionCallback {
        void onContinued(Error error);
    }

    static void checkContinue(String stateName, boolean isCompleted, final ActionCallback callback) {
        Activity activity = NexonStore.getActivityForDebug();
        // With no debug activity, or for a step that is already completed, the order continues at
        // once.
        if (activity == null || isCompleted) {
            callback.onContinued(null);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(stateName)
                .setCancelable(false)
                .setPositiveButton("Continue", (dialog, which) -> callback.onContinued(null))
                .setNegativeButton("Stop", (dialog, which) ->
                        callback.onContinued(Error.createError(Constants.ErrorCode.BreakPointStoppedError)))
                .show();
    }
}
