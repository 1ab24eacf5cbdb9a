// Stand-in for the WEMIX OAuth server (a sign-in service, not rebuilt here): a loopback HTTP server
// for /api/v2/a2a/prepare and /result and /api/v2/oauth/token and /userinfo. Requests, codes and
// tokens live in memory; the wallet stand-in confirms requests through confirm().
package standin.wemix;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.Http;

public final class WemixServer extends Http {
    private static final int REQUEST_EXPIRES_IN = 300;
    private static final int TOKEN_EXPIRES_IN = 3600;

    /** A prepared wallet request; the wallet's confirm sets its status and result. */
    private static final class WalletRequest {
        final String clientId;
        final String type;
        volatile String status = "pending";
        volatile String result = "";

        WalletRequest(String clientId, String type) {
            this.clientId = clientId;
            this.type = type;
        }
    }

    /** Whom a code or token was given to. */
    private static final class Grant {
        final String clientId;
        final String address;

        Grant(String clientId, String address) {
            this.clientId = clientId;
            this.address = address;
        }
    }

    private final Map<String, WalletRequest> requests = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();

    public WemixServer() throws IOException {
        super();
    }

    /** What WemixSdk.init is given as its base URL. */
    public String baseUrl() {
        return url("");
    }

    /**
     * The wallet's answer to a request: an auth request gets a one-time code for the address, a sign
     * request the signatures as a JSON array text. False for an unknown request id.
     */
    public boolean confirm(String requestId, String address, List<String> signatures) {
        WalletRequest request = requestId == null ? null : requests.get(requestId);
        if (request == null) {
            return false;
        }
        if ("auth".equals(request.type)) {
            String code = UUID.randomUUID().toString();
            codes.put(code, new Grant(request.clientId, address));
            request.result = code;
        } else {
            request.result = new Gson().toJson(signatures);
        }
        request.status = "confirm";
        return true;
    }

    /** The access token stops being valid, as when it expires; its refresh token still works. */
    public void expireAccessToken(String accessToken) {
        accessTokens.remove(accessToken);
    }

    @Override
    protected Answer answer(String method, String path, Map<String, String> query, HttpExchange exchange, String body) {
        switch (method + " " + path) {
            case "POST /api/v2/a2a/prepare":
                return prepare(exchange.getRequestHeaders().getFirst("X-Android-Package"), json(body));
            case "GET /api/v2/a2a/result":
                return result(query.get("request_id"), query.get("client_id"));
            case "POST /api/v2/oauth/token":
                return token(json(body));
            case "GET /api/v2/oauth/userinfo":
                return userInfo(exchange.getRequestHeaders().getFirst("Authorization"));
            default:
                return null;
        }
    }

    private Answer prepare(String packageName, JsonObject body) {
        String clientId = text(body, "client_id");
        String type = text(body, "type");
        if (packageName == null || packageName.isEmpty() || clientId == null
                || !("auth".equals(type) || "sign".equals(type))) {
            return error(400, "invalid_request");
        }
        String requestId = UUID.randomUUID().toString();
        requests.put(requestId, new WalletRequest(clientId, type));
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", requestId);
        answer.addProperty("expires_in", REQUEST_EXPIRES_IN);
        return ok(answer);
    }

    private Answer result(String requestId, String clientId) {
        WalletRequest request = requestId == null ? null : requests.get(requestId);
        if (request == null) {
            return error(404, "invalid_request_id");
        }
        if (!request.clientId.equals(clientId)) {
            return error(400, "invalid_client");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", requestId);
        answer.addProperty("status", request.status);
        answer.addProperty("result", request.result);
        return ok(answer);
    }

    private Answer token(JsonObject body) {
        String clientId = text(body, "client_id");
        String grantType = text(body, "grant_type");
        Grant grant = null;
        if ("code".equals(grantType) && text(body, "code") != null) {
            grant = codes.remove(text(body, "code"));
        } else if ("refresh_token".equals(grantType) && text(body, "refresh_token") != null) {
            grant = refreshTokens.get(text(body, "refresh_token"));
        }
        if (grant == null || !grant.clientId.equals(clientId)) {
            return error(400, "invalid_grant");
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, grant);
        String refreshToken = "code".equals(grantType) ? UUID.randomUUID().toString() : text(body, "refresh_token");
        refreshTokens.put(refreshToken, grant);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("refresh_token", refreshToken);
        // The reported lifetime is never enforced: an access token stops working only through
        // expireAccessToken. Under OAuth 2.0, expires_in is the access token's lifetime in
        // seconds.
        answer.addProperty("expires_in", TOKEN_EXPIRES_IN);
        answer.addProperty("token_type", "Bearer");
        return ok(answer);
    }

    private Answer userInfo(String authorization) {
        Grant grant = authorization == null || !authorization.startsWith("Bearer ")
                ? null : accessTokens.get(authorization.substring("Bearer ".length()));
        if (grant == null) {
            return error(401, "invalid_access_token");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userid", sha256Hex(grant.address).substring(0, 16));
        answer.addProperty("address", grant.address);
        answer.addProperty("sub", sha256Hex(grant.clientId + ":" + grant.address));
        return ok(answer);
    }
}
