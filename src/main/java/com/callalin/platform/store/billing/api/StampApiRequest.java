/*
 * Each call runs on a background executor thread: it packs the ticket and the given parameters
 * into a form body, posts it with HttpURLConnection, and turns the reply into exactly one callback
 * on the main looper. A 200 reply whose body parses as JSON goes to onResponse. Any other status
 * whose JSON body has an integer code goes to onError with the server's values. Network failures
 * become UnknownError and unparsable bodies become InternalParseError.
 */
package com.callalin.platform.store.billing.api;

import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kr.co.callalin.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamp server call: a form-encoded POST to {scheme}://{domain}/v{version}/{api}, run on
 * NexonStore's executor. The callback runs on the main looper.
 */
public class StampApiRequest {
    private static final String TAG = StampApiRequest.class.getName();

    public interface Callback {
        void onResponse(JSONObject response);
        void onError(StampApiError error);
    }

    /**
     * Returns at once; the callback comes later from the main looper, never from inside this call.
     */
    public static void request(final int version, final String api, final Map<String, String> params, final Callback callback) {
        NexonStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(version, api, params, callback);
            }
        });
    }

    private static void send(int version, String api, Map<String, String> params, Callback callback) {
        final String url = NexonStore.getServerScheme() + "://" + NexonStore.getServerDomain() + "/v" + version + "/" + api;
        int status;
        String body;
        try {
            StringBuilder form = new StringBuilder();
            // The ticket goes first and is left out when NexonStore has none.
            append(form, "ticket", NexonStore.getTicket());
            for (Map.Entry<String, String> param : params.entrySet()) {
                append(form, param.getKey(), param.getValue());
            }
            Logger.d(TAG, "request " + url + " " + form);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            // A non-200 reply is read from the error stream, which can be null; read then returns
            // an empty string, which fails JSON parsing below.
            body = read(status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
        } catch (Exception e) {
            Logger.e(TAG, "request " + url + " failed: " + e);
            // Returns right after posting, so the call gets no second callback.
            post(callback, null, error(Constants.ErrorCode.UnknownError, e.toString()));
            return;
        }
        Logger.d(TAG, "response " + url + " " + status + " " + body);

        try {
            JSONObject json = new JSONObject(body);
            if (status == HttpURLConnection.HTTP_OK) {
                post(callback, json, null);
            } else {
                // A JSON error body without an integer code throws JSONException and is reported
                // as InternalParseError.
                post(callback, null, new StampApiError(json.getInt("code"), json.optString("message"), json.optString("description")));
            }
        } catch (JSONException e) {
            // The description carries the status and the raw body, for example HTTP 502: followed
            // by the body text.
            post(callback, null, error(Constants.ErrorCode.InternalParseError, "HTTP " + status + ": " + body));
        }
    }

    private static void append(StringBuilder form, String key, String value) throws Exception {
        // Null values are left out of the form instead of being sent as the text null.
        if (value == null) {
            return;
        }
        // The ampersand goes only between pairs. Keys and values are URL-encoded as UTF-8, so a
        // space becomes a plus sign.
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        // The whole body is decoded as UTF-8 at the end, so a multi-byte character split across
        // two buffer reads stays intact.
        return bytes.toString("UTF-8");
    }

    private static StampApiError error(Constants.ErrorCode code, String description) {
        return new StampApiError(code.getValue(), code.getMessage(), description);
    }

    private static void post(final Callback callback, final JSONObject response, final StampApiError error) {
        // Moves the result to the main looper; when error is set, response is ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onResponse(response);
                }
            }
        });
    }
}
