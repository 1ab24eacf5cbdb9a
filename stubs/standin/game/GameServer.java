// Stand-in for the game's server (not rebuilt here): a loopback HTTP server for the pay verify,
// unsignedTx and sendSignedTx endpoints, answering from the posted JSON. What it accepted is kept in
// payVerifications and signedTxs.
package standin.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.Http;

public final class GameServer extends Http {
    public static final String PAY_VERIFY = "/pay/payVerifyConsume";
    public static final String UNSIGNED_TX = "/wemix/unsignedTx";
    public static final String SEND_SIGNED_TX = "/wemix/sendSignedTx";

    /** The game's token contract on the chain. */
    private static final String CONTRACT = "0x" + sha256Hex("game token contract").substring(0, 40);

    public final List<JsonObject> payVerifications = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> signedTxs = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong nonce = new AtomicLong();

    public GameServer() throws IOException {
        super();
    }

    @Override
    protected Answer answer(String method, String path, Map<String, String> query, HttpExchange exchange, String body) {
        if (!"POST".equals(method)) {
            return null;
        }
        switch (path) {
            case PAY_VERIFY:
                return payVerify(json(body));
            case UNSIGNED_TX:
                return unsignedTx(json(body));
            case SEND_SIGNED_TX:
                return sendSignedTx(json(body));
            default:
                return null;
        }
    }

    /** A purchase of a known recharge for a character, with its store token. */
    private Answer payVerify(JsonObject order) {
        String custom = text(order, "CustomParam");
        if (text(order, "PayID") == null || text(order, "PurchaseToken") == null
                || text(order, "CharacterUID") == null || custom == null || !custom.startsWith("RechargeID:")) {
            return error(400, "invalid_order");
        }
        payVerifications.add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("PayID", text(order, "PayID"));
        return ok(answer);
    }

    /** The data the wallet signs for this exchange: the user, the amount, a fresh nonce, the item column. */
    private Answer unsignedTx(JsonObject tx) {
        if (text(tx, "AccessToken") == null) {
            return error(401, "invalid_access_token");
        }
        String address = text(tx, "WalletAddress");
        String amount = text(tx, "Amount");
        if (address == null || amount == null) {
            return error(400, "invalid_request");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("userAddress", address);
        answer.addProperty("amount", amount);
        answer.addProperty("nonce", String.valueOf(nonce.incrementAndGet()));
        answer.addProperty("contract", CONTRACT);
        String item = text(tx, "ItemCode");
        if (item == null) {
            answer.add("column", null);
        } else {
            answer.addProperty("column", String.format("0x%064x", new BigInteger(item)));
        }
        return ok(answer);
    }

    /** A signed message goes to the chain; the answer names the transaction. */
    private Answer sendSignedTx(JsonObject tx) {
        String signature = text(tx, "signature");
        JsonObject hash = tx.has("hash") ? tx.getAsJsonObject("hash") : null;
        JsonArray message = hash != null && hash.has("message") ? hash.getAsJsonArray("message") : null;
        if (signature == null || !signature.startsWith("0x") || message == null || message.size() == 0) {
            return error(400, "invalid_signature");
        }
        signedTxs.add(tx);
        JsonObject answer = new JsonObject();
        answer.addProperty("txHash", "0x" + sha256Hex(tx.toString()));
        return ok(answer);
    }
}
