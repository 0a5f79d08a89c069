// Stand-in replacement for the store's stamp (billing) server, used by the examples and tests:
// a small in-memory server on com.sun.net.httpserver, bound to 127.0.0.1 on a free port.
package stampserver;

import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.billing.Transaction.State;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StampServer {
    private static class Stamp {
        String id, userId, productId, servicePayload;
        State status;
    }

    private static class Refusal extends Exception {
        final ErrorCode code;

        Refusal(ErrorCode code, String description) {
            super(description);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, Stamp> stamps = new LinkedHashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();

    private StampServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public static StampServer start() throws IOException {
        return new StampServer();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> getLogs() {
        return new ArrayList<>(logs);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String api = exchange.getRequestURI().getPath().substring("/v1/".length());
            body = answer(api, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (Exception e) {
            ErrorCode code = e instanceof Refusal ? ((Refusal) e).code : ErrorCode.ParameterInvalidError;
            status = 400;
            body = "{}";
            try {
                body = new JSONObject().put("code", code.getValue()).put("message", code.getMessage())
                        .put("description", String.valueOf(e.getMessage())).toString();
            } catch (Exception ignored) {
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String api, Map<String, String> p) throws Exception {
        JSONObject answer = new JSONObject();
        switch (api) {
            case "issue": {
                Stamp stamp = new Stamp();
                stamp.id = UUID.randomUUID().toString();
                stamp.userId = required(p, "user_id");
                stamp.productId = required(p, "product_id");
                stamp.servicePayload = p.getOrDefault("service_payload", "{}");
                stamp.status = State.Issued;
                stamps.put(stamp.id, stamp);
                JSONObject payload = new JSONObject().put("stamp_id", stamp.id).put("service_payload", stamp.servicePayload);
                return answer.put("stamp_id", stamp.id).put("payload", base64(payload.toString()));
            }
            case "purchase": {
                Stamp stamp = stamp(p);
                if (stamp.status == State.Consumed || stamp.status == State.Finished) {
                    throw new Refusal(ErrorCode.AlreadyConsumedReceipt, "stamp " + stamp.id + " is at " + stamp.status);
                }
                String receipt = new String(Base64.getMimeDecoder().decode(required(p, "receipt")), StandardCharsets.UTF_8);
                if (!stamp.productId.equals(new JSONObject(receipt).optString("product_id"))) {
                    throw new Refusal(ErrorCode.ParameterInvalidError, "receipt is not for " + stamp.productId);
                }
                stamp.status = State.Purchased;
                return answer.put("stamp_id", stamp.id);
            }
            case "consume": {
                Stamp stamp = stamp(p);
                boolean restore = "restore".equals(p.get("consume_type"));
                need(stamp, restore ? State.Consumed : State.Purchased);
                stamp.status = State.Consumed;
                return answer.put("stamp_token", UUID.randomUUID().toString())
                        .put("product_id", new JSONArray().put(stamp.productId));
            }
            case "finish": {
                Stamp stamp = stamp(p);
                need(stamp, State.Consumed);
                stamp.status = State.Finished;
                return answer.put("stamp_id", stamp.id);
            }
            case "restore": {
                JSONArray list = new JSONArray();
                for (Stamp stamp : stamps.values()) {
                    if (stamp.status == State.Consumed && stamp.userId.equals(p.get("user_id"))) {
                        list.put(new JSONObject().put("stamp_id", stamp.id).put("tx_status", stamp.status.getValue())
                                .put("service_payload", base64(stamp.servicePayload)));
                    }
                }
                return answer.put("restore_stamps", list);
            }
            case "log":
                logs.add(p);
                return answer;
            default:
                throw new Refusal(ErrorCode.ParameterInvalidError, "unknown api " + api);
        }
    }

    private Stamp stamp(Map<String, String> p) throws Refusal {
        Stamp stamp = stamps.get(p.get("stamp_id"));
        if (stamp == null) {
            throw new Refusal(ErrorCode.ParameterInvalidError, "unknown stamp " + p.get("stamp_id"));
        }
        return stamp;
    }

    private static void need(Stamp stamp, State status) throws Refusal {
        if (stamp.status != status) {
            throw new Refusal(ErrorCode.BillingInvalidTransactionStateError,
                    "stamp " + stamp.id + " is at " + stamp.status + ", not " + status);
        }
    }

    private static String required(Map<String, String> p, String name) throws Refusal {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(ErrorCode.ParameterInvalidError, "no " + name);
        }
        return value;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
