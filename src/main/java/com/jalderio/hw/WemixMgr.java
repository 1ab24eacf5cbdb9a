/*
 * Connects the game to a Wemix wallet SDK and two game-server endpoints through one shared
 * instance. wemixAuth logs in, keeps the access token and user, and reports them to SdkMgr under
 * "wemixAuth". wemixSign runs a chain of asynchronous steps: it stores both endpoint URLs, then
 * posts the trade details to the unsigned-transaction URL. It asks the SDK to sign the returned
 * fields, then posts the signature with the saved message to the send URL. Each step starts the
 * next from its callback, and any failure clears the login state and reports "wemixSign" with ret
 * false.
 */
package com.jalderio.hw;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalderio.h5.SdkMgr;
import com.jalderio.main.MainActivity;
import com.talvevik.wemixauth.a2a.WemixAuthManager;
import com.talvevik.wemixauth.a2a.WemixCallback;
import com.talvevik.wemixauth.a2a.WemixError;
import com.talvevik.wemixauth.a2a.data.AccessToken;
import com.talvevik.wemixauth.a2a.data.AuthResult;
import com.talvevik.wemixauth.a2a.data.HashData;
import com.talvevik.wemixauth.a2a.data.Memo;
import com.talvevik.wemixauth.a2a.data.MemoTheme;
import com.talvevik.wemixauth.a2a.data.MessageData;
import com.talvevik.wemixauth.a2a.data.SignData;
import com.talvevik.wemixauth.a2a.data.SignResult;
import com.talvevik.wemixauth.a2a.data.SignType;
import com.talvevik.wemixauth.a2a.data.WemixUser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WemixMgr {
    /**
     * bytes32 value placed in the game field of both the sign data and the saved message.
     */
    public String game = "0x4d4952324d3a5944435100000000000000000000000000000000000000000000";
    private static String TAG = "Wemix";
    /**
     * Read once when the singleton is built, so it keeps whatever MainActivity.ma held at that
     * moment.
     */
    private Activity ctx = MainActivity.ma;
    private static WemixMgr _ins = null;
    private WemixUser wemixUser;
    private AccessToken wemixAccessToken;
    /**
     * Sent as the chain field inside the hash object posted by sendSignTx.
     */
    private String chain = "tornado";

    /**
     * Both URLs are copied from the wemixSign payload before the first request and read later from
     * the callbacks.
     */
    private String unsignedTxUrl;
    private String sendSignUrl;
    private String CoCode = "120";
    /**
     * JSON fragment built by setWemixSignMsg just before signing; sendSignTx splices it into its
     * body, so it must be set first.
     */
    private String wemixSignMsg;
    private static String refiningMemo = "Exchange in-game item with Tokens";  // 정련
    private static String smeltMemo = "Exchange Tokens with in-game item"; // 용해

    /**
     * Created lazily on first call; every caller shares the stored login, URLs and message.
     */
    public static WemixMgr getInstance(){
        if(_ins==null)
            _ins = new WemixMgr();
        return _ins;
    }

    /**
     * The login result alone is not reported: the token is kept and a user-info request follows.
     * Only the success of that request sends ret true, status 1, token, address, sub and userId to
     * SdkMgr.
     */
    public void wemixAuth(JsonObject data){
        WemixAuthManager.getInstance().logIn(this.ctx, new WemixCallback<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                wemixAccessToken = authResult.getAccessToken();
                getUserInfo();

            }

            private void getUserInfo() {
                WemixAuthManager.getInstance().getUserInfo(new WemixCallback<WemixUser>() {
                    @Override
                    public void onSuccess(WemixUser user) {
                        wemixUser = user;
                        JsonObject v = new JsonObject();
                        v.addProperty("ret", true);
                        v.addProperty("status", 1);
                        v.addProperty("token", wemixAccessToken.getAccessToken());
                        v.addProperty("address", wemixUser.getAddress());
                        v.addProperty("sub", wemixUser.getSub());
                        v.addProperty("userId", wemixUser.getUserId());
                        SdkMgr.Call("wemixAuth", v);
                    }

                    // A failure here only shows a toast: no result is reported and the token from
                    // login stays stored.
                    @Override
                    public void onError(WemixError error) {
                        Toast.makeText(MainActivity.ma, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Login failure shows the message and clears both token and user.
            @Override
            public void onError(WemixError error) {
                Toast.makeText(ctx, error.getMessage(), Toast.LENGTH_SHORT).show();
                wemixAccessToken = null;
                wemixUser = null;

            }

        });
    }
    /**
     * Every listed key except ItemCode must be present. A missing key makes get return null. The
     * resulting exception, like a non-numeric number field rejected by jsonNumber while the body
     * is built, lands in the catch and is reported through onWemixFail.
     */
    public void wemixSign(JsonObject data){
        try {
            sendSignUrl = data.get("sendSignedTx").getAsString();
            unsignedTxUrl = data.get("unsignedTx").getAsString();
            // An absent ItemCode becomes an empty string, which unsignedTx reads as leaving the
            // field out of the body.
            unsignedTx(data.get("AccessToken").getAsString(), data.get("ServerCode").getAsString(),
                    data.get("CharacterUID").getAsString(), data.get("playerKey").getAsString(), data.get("Region").getAsString(), data.get("ServerName").getAsString(),
                    data.get("WalletAddress").getAsString(), data.get("Amount").getAsString(), data.get("transactionType").getAsString(), data.get("ItemCode") == null ? "" : data.get("ItemCode").getAsString(), data.get("AccountUID").getAsString());
        }
        catch (Exception e) {
            onWemixFail();
            Log.d(TAG,"wemix Sign failed");
        }



    }

    /**
     * The body is assembled as text: strings go through jsonString for quoting and escaping, and
     * numeric fields go through jsonNumber so they appear unquoted, for example ServerCode " 7"
     * becomes 7. ItemCode is written only when non-empty.
     */
    private void unsignedTx(String accessToken, String ServerCode, String characterUID, String playerKey, String Region, String ServerName, String WalletAddress, String Amount, String transactionType, String ItemCode, String AccountUID) {
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, "{\n" +
                "    \"AccessToken\": " + jsonString(accessToken) + ",\n" +
                "    \"ServerCode\": " + jsonNumber(ServerCode) + ",\n" +
                "    \"CharacterUID\": " + jsonString(characterUID) + ",\n" +
                "    \"PlayerKey\": " + jsonString(playerKey) + ",\n" +
                "    \"Region\": " + jsonString(Region) + ",\n" +
                "    \"ServerName\": " + jsonString(ServerName) + ",\n" +
                "    \"WalletAddress\": " + jsonString(WalletAddress) + ",\n" +
                "    \"Amount\": " + jsonNumber(Amount) + ",\n" +
                "    \"TransactionType\": " + jsonNumber(transactionType) + ",\n" +
                (ItemCode.isEmpty() ? "" : "    \"ItemCode\": " + jsonNumber(ItemCode) + ",\n") +
                "    \"AccountUID\": " + jsonString(AccountUID) + ",\n" +
                "    \"CoCode\": " + jsonNumber(CoCode) + "}");
        Request request = new Request.Builder()
                .url(unsignedTxUrl)
                .post(body)
                .build();

        // OkHttp runs these callbacks on a background thread, so the failure report and the next
        // step both start from there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onWemixFail();
                Log.d(TAG,"wemix unsignedTx access fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses are closed here because their body is never read.
                if (!response.isSuccessful()) {
                    response.close();
                    onWemixFail();
                    Log.d(TAG,"Unexpected code " + response);
                }
                else {
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        // All five fields are required; a missing one throws JSONException and
                        // ends in onWemixFail.
                        String userAddress = obj.getString("userAddress");
                        String amount = obj.getString("amount");
                        String nonce = obj.getString("nonce");
                        String contract = obj.getString("contract");

                        String column = obj.getString("column");
                        // A column given as the text "null" counts as absent, which later drops
                        // the column entry and switches the memo.
                        column = (column == null || column.equals("null")) ? "" : column;

                        sign(contract, userAddress, nonce, amount, column);
                    }catch (JSONException e){
                        onWemixFail();
                        Log.d(TAG,"Wemix unsignedTx fail");
                    }



                }
            };
        });
    }

    /**
     * Turns the server fields into a signing request and hands the signature on to sendSignTx. The
     * amount gets eighteen zeros appended as text, so "5" becomes "5000000000000000000". The same
     * padded amount goes into both the saved message and the sign data.
     */
    private void sign(String contract, String userAddress, String nonce, String amount, String column) throws JSONException {
        amount = amount + "000000000000000000";

        // Must run before the SDK call, since the success callback sends wemixSignMsg.
        setWemixSignMsg(contract, userAddress, nonce, amount, column);

        WemixAuthManager.getInstance().sign(
                MainActivity.ma, userAddress, getSignData(contract, game, userAddress, nonce, amount, column),
                new WemixCallback<SignResult>() {
                    @Override
                    public void onSuccess(SignResult signResult) {
                        try {

                            JSONObject obj = new JSONObject(signResult.toJson());
                            // The signature is the first element of the result array in the SDK's
                            // JSON form; an empty or missing array throws and is reported as a
                            // failure.
                            String signature = obj.getJSONArray("result").get(0).toString();

                            // sign, send 이어서
                            sendSignTx(signature);

                        } catch (JSONException e ) {
                            onWemixFail();
                            Log.d(TAG,"wemix get signature failed");
                        }
                    }

                    @Override
                    public void onError(WemixError error) {
                        onWemixFail();
                        Log.d(TAG,"WEMIX Sign Fail" );
                    }
                });
    }

    /**
     * Builds one message-type SignData whose fields follow a fixed order: contract, game, user,
     * nonce, an optional column, then amount. setWemixSignMsg lists the same fields in the same
     * order. With a column the memo text is smeltMemo, without it refiningMemo, both with the red
     * theme.
     */
    private static List<SignData> getSignData(String contract, String game, String user, String nonce, String amount, String column) {
        List<SignData> dataList = new ArrayList<>();

        ArrayList<MessageData> msgDataList = new ArrayList<>();
        MessageData contractData = new MessageData("address", contract, "contract");
        MessageData gameData = new MessageData("bytes32", game, "game");
        MessageData userData = new MessageData("address", user, "user");
        MessageData nonceData = new MessageData("uint256", nonce, "nonce");

        // An empty column yields no entry at all rather than an empty bytes32 value.
        MessageData columnData = column.isEmpty() ? null : new MessageData("bytes32", column, "column");

        MessageData amountData = new MessageData("uint256", amount, "amount");


        msgDataList.add(contractData);
        msgDataList.add(gameData);
        msgDataList.add(userData);
        msgDataList.add(nonceData);

        if (columnData != null) {
            msgDataList.add(columnData);
        }
        msgDataList.add(amountData);

        HashData.Message data = new HashData.Message(msgDataList);
        dataList.add(new SignData(SignType.MESSAGE, data, new Memo(columnData != null ? smeltMemo: refiningMemo, MemoTheme.RED)));

        return dataList;
    }

    /**
     * Writes the same field list as getSignData as a JSON text fragment that opens with "message":
     * and ends in a comma, so sendSignTx can place the chain field right after it. Every value,
     * nonce and amount included, is written as a quoted string.
     */
    private void setWemixSignMsg(String contract, String userAddress, String nonce, String amount, String column) throws JSONException {

        // With an empty column nothing goes between the nonce and amount entries; otherwise a
        // column entry with its own trailing comma goes there.
        String _column = column == null || column.isEmpty() ? column :
                         "{\n" +
                         "     \"type\": \"bytes32\",\n" +
                         "     \"value\":" + jsonString(column) + ",\n" +
                         "     \"name\": \"column\"\n" +
                         " },";

        wemixSignMsg = "\"message\": [\n" +
                "            {\n" +
                "                \"type\": \"address\",\n" +
                "                \"value\":" + jsonString(contract) + ",\n" +
                "                \"name\": \"contract\"\n" +
                "            },\n" +
                "           {\n" +
                "                \"type\": \"bytes32\",\n" +
                "                \"value\":" + jsonString(game) + ",\n" +
                "                \"name\": \"game\"\n" +
                "            },\n" +
                "           {\n" +
                "                \"type\": \"address\",\n" +
                "                \"value\":" + jsonString(userAddress) + ",\n" +
                "                \"name\": \"user\"\n" +
                "            },\n" +
                "           {\n" +
                "                \"type\": \"uint256\",\n" +
                "                \"value\":" + jsonString(nonce) + ",\n" +
                "                \"name\": \"nonce\"\n" +
                "            },\n" +
                  _column +
                "           {\n" +
                "                \"type\": \"uint256\",\n" +
                "                \"value\":" + jsonString(amount) + ",\n" +
                "                \"name\": \"amount\"\n" +
                "            }\n" +
                "],\n";
    }


    /**
     * Posts a body shaped as {"hash": {"message": [...], "chain": ...}, "signature": ..., "type":
     * 2} to sendSignUrl.
     */
    private void sendSignTx(String signature) {

        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON,"{\n" +
                "    \"hash\": {\n" +
                  wemixSignMsg +
                "       \"chain\": " + jsonString(chain) + "\n" +
                "    },\n" +
                "    \"signature\":" + jsonString(signature) + ",\n" +
                "    \"type\": 2\n" +
                "}");
        Request request = new Request.Builder()
                .url(sendSignUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onWemixFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onWemixFail();
                    Log.d(TAG,"Unexpected code " + response);
                }
                else {
                    try {
                        // parsed only to check that the response is valid JSON
                        JSONObject obj = new JSONObject(response.body().string());
                        // Success is reported with ret true and status 1 only; nothing from the
                        // response body is passed on.
                        JsonObject v = new JsonObject();
                        v.addProperty("ret", true);
                        v.addProperty("status", 1);
                        SdkMgr.Call("wemixSign", v);
                    }
                    catch (JSONException e){
                        onWemixFail();
                        Log.d(TAG,"wemix sendSignTx fail");
                    }

                }
            };

        });
    }

    /**
     * Forgets the stored login only; URLs and the saved message stay set.
     */
    public void wemixLogout(){
        wemixUser = null;
        wemixAccessToken = null;
    }

    /**
     * Gson's JsonPrimitive output gives a quoted, escaped JSON string, for example a"b becomes
     * "a\"b".
     */
    private static String jsonString(String value) {
        return new JsonPrimitive(value).toString();
    }

    /**
     * Trims the text and parses it as a BigDecimal, so " 120 " becomes 120, while a non-numeric
     * value throws NumberFormatException.
     */
    private static String jsonNumber(String value) {
        return new BigDecimal(value.trim()).toString();
    }

    /**
     * Shared error path for every sign step: clears token and user, then reports ret false and
     * status -1 under "wemixSign".
     */
    private void onWemixFail(){
        wemixLogout();
        JsonObject v = new JsonObject();
        v.addProperty("ret", false);
        v.addProperty("status", -1);
        SdkMgr.Call("wemixSign", v);
    }
}
