// Stand-in for the WEMIX wallet app (a sign-in service, not rebuilt here): answers the SDK's
// wemix-wallet:// deep link as the wallet does. It confirms the request with the server, signs each
// item of the query's data with its own key (HMAC-SHA256), and gives back the redirect to the app.
package standin.wemix;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.Http;

public final class WemixWallet {
    public static final String PACKAGE = "com.talvevik.wemixwallet";

    private final WemixServer server;
    private final String address;
    private final byte[] key = new byte[32];

    public WemixWallet(WemixServer server, String address) {
        this.server = server;
        this.address = address;
        new SecureRandom().nextBytes(key);
    }

    /** The user approves the request in the deep link; the result is the redirect to the app. */
    public Intent answer(Intent deepLink) throws GeneralSecurityException {
        Uri link = deepLink.getData();
        String requestId = link.getQueryParameter("request_id");
        String query = link.getQueryParameter("query");
        server.confirm(requestId, address, query == null ? null : sign(query));
        Uri redirect = Uri.parse("wemix-auth://" + link.getQueryParameter("redirect_uri") + "?request_id=" + requestId);
        return new Intent(Intent.ACTION_VIEW, redirect);
    }

    /** One signature for each item: of its hash, or of its message fields in order. */
    private List<String> sign(String query) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        List<String> signatures = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(query).getAsJsonObject().getAsJsonArray("hashData")) {
            JsonObject item = element.getAsJsonObject();
            StringBuilder signed = new StringBuilder();
            if (item.has("hash")) {
                signed.append(item.get("hash").getAsString());
            } else {
                JsonArray message = item.getAsJsonArray("message");
                for (JsonElement field : message) {
                    JsonObject f = field.getAsJsonObject();
                    signed.append(f.get("type").getAsString()).append(' ').append(f.get("name").getAsString())
                            .append('=').append(f.get("value").getAsString()).append(';');
                }
            }
            signatures.add("0x" + Http.hex(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8))));
        }
        return signatures;
    }
}
