/*
 * Builds the parameter map for the server's issue call and sends it through StampApiRequest,
 * reporting back only through the given callback. A missing required identifier is rejected
 * locally, without any request being sent.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

import kr.co.callalin.utility.Logger;

import org.json.JSONObject;

public class IssueRequest {

    private final static String TAG = IssueRequest.class.getName();

    static public void request(String userId,
                               String productId,
                               String clientId,
                               String gameMeta,
                               JSONObject servicePayload,
                               JSONObject stampPayload,
                               String issueType,
                               StampApiRequest.Callback callback) {
        // userId and productId are required. When either is null or empty, the callback gets
        // ParameterInvalidError, with its message used as both message and description, and the
        // method returns before building any parameters.
        if (Utility.isNullOrEmpty(userId) || Utility.isNullOrEmpty(productId)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. userId:"+userId + "productId:"+productId);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("user_id", userId);
        parameters.put("user_type", NexonStore.USER_TYPE);
        parameters.put("market_type", NexonStore.MARKET_TYPE);
        parameters.put("product_id", productId);
        parameters.put("client_id", clientId);
        parameters.put("game_meta", gameMeta);
        // servicePayload is dereferenced here, so it must be non-null. issueType and stampPayload
        // are optional and are added only when present.
        parameters.put("service_payload", servicePayload.toString());

        if (Utility.isNotEmpty(issueType)) {
            parameters.put("issue_type", issueType);
        }

        if (stampPayload != null) {
            // The stamp payload is sent as base64 of its JSON text, whereas service_payload is
            // sent as plain JSON text.
            String encodedStampPayload = Utility.base64EncodeStr(stampPayload.toString());
            parameters.put("stamp_payload", encodedStampPayload);
        }

        StampApiRequest.request(
                1,
                "issue",
                parameters,
                callback
        );
    }

}
