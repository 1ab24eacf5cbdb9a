// Shared by the server stand-ins in this folder: a loopback HTTP server whose handlers answer JSON.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public abstract class Http {
    private final HttpServer server;
    private volatile boolean reachable = true;

    /** A request's answer: the status and the JSON body. */
    protected static final class Answer {
        final int status;
        final JsonObject body;

        public Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    protected Http() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Answers one request; a null answer is 404. */
    protected abstract Answer answer(String method, String path, Map<String, String> query, HttpExchange exchange, String body);

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** While unreachable, every connection is dropped without an answer, as when the network is down. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!reachable) {
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Answer answer;
        try {
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()), exchange, body);
        } catch (RuntimeException e) {
            answer = error(400, "invalid_request");
        }
        if (answer == null) {
            answer = error(404, "not_found");
        }
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    protected static Answer ok(JsonObject body) {
        return new Answer(200, body);
    }

    protected static Answer error(int status, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return new Answer(status, body);
    }

    /** The member's text, or null when it is missing, null or empty. */
    protected static String text(JsonObject obj, String name) {
        if (obj == null || !obj.has(name) || obj.get(name).isJsonNull()) {
            return null;
        }
        String value = obj.get(name).getAsString();
        return value.isEmpty() ? null : value;
    }

    public static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
