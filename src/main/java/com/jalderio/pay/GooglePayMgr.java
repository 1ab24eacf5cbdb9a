/*
 * Drives Google Play in-app purchases through the Play Billing client and reports each outcome to
 * a verify server and to HwSdk. createPurchase first replays purchases that are already paid, then
 * queries the product's details and launches the billing flow with the player's server string and
 * "payid,rcid" attached to the purchase. Results arrive at purchasesUpdatedListener; each
 * PURCHASED purchase is acknowledged, rebuilt into a JSON body from those attached strings, and
 * POSTed to VerifyUrl, and the HTTP reply decides googlePayFinish(true) or googlePayFinish(false).
 * The status and isPaying flags are shared by all these steps and block a second purchase until
 * resetPayData clears them.
 */
package com.jalderio.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;
import com.jalderio.h5.SdkConst;
import com.jalderio.hw.HwSdk;
import com.jalderio.hw.T5UserData;
import com.jalderio.main.MainActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Single shared instance, created by getIns on its first call and kept in ins afterwards.
 */
public class GooglePayMgr {
    public static String TAG = "googlePay6.0";
    /**
     * Read once, when the instance is constructed, from the environment returned by
     * SdkConst.getEnv().
     */
    private String VerifyUrl = SdkConst.getEnv().PAY_VERIFY_URL;
    private static GooglePayMgr ins = null;
    private static SharedPreferences sharedPreferences = null;

    public static GooglePayMgr getIns(){
        if(ins == null){
            ins = new GooglePayMgr();
        }
        return ins;
    }

    private Activity context;
    BillingClient billingClient;
    /**
     * Used both for the product-details query and for the restore query, so both only see one-time
     * in-app products.
     */
    public String skuType = BillingClient.ProductType.INAPP;
    public boolean isInit = false;
    public boolean isPaying = false;
    /**
     * 0 means idle and 1 means a purchase has started; createPurchase returns at once while it is
     * nonzero, and only resetPayData sets it back to 0.
     */
    public byte status = (byte)0;

    /**
     * Must run before the first makeConnection call that builds the client, because the builder
     * and launchBillingFlow both use the context stored here.
     */
    public void init(){
        this.context = MainActivity.ma;
        makeConnection();
    }

    /**
     * payinfo needs the keys PayID, ProductID and CustomParam, and CustomParam must contain a
     * colon with the recharge id after it. If the client is not ready, this only starts a
     * reconnect and the purchase is dropped, so the caller has to call again.
     */
    public void createPurchase(JsonObject payinfo){
        if(status != 0){
            return;
        }
        // Runs first so that purchases that are paid but unverified are sent to the server again;
        // when the client is not ready it reconnects instead.
        resumeQueryPurchaseAsync();
        if(billingClient != null && billingClient.isReady()){
            // Set before parsing so that repeated calls are rejected by the check above while this
            // purchase is running; any parse failure clears it again in the catch block.
            status = (byte)1;
            String productid = "";
            try{
                String payid = payinfo.get("PayID").getAsString();
                productid = payinfo.get("ProductID").getAsString();
                String customstr = payinfo.get("CustomParam").getAsString();
                // For example, "RechargeID:12" splits into ["RechargeID", "12"], giving rcid "12";
                // a string with no colon makes cstr[1] throw, which is caught below.
                String[] cstr = customstr.split(":");
                String rcid = cstr[1];
                queryProducts(payid,productid,rcid);
            }catch(Exception ex){
                resetPayData();
                Log.d(TAG,"params exist error");
            }
        }else{
            makeConnection();
        }
    }

    /**
     * Does nothing while MainActivity.ma.isHoutai is true. The client is built once, with
     * purchasesUpdatedListener and pending purchases enabled, and later calls reuse it.
     */
    private void makeConnection() {
        if(MainActivity.ma.isHoutai) {
            return;
        }
        if (billingClient == null){
            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            Log.d(TAG,"initializing billingClient successful");
        }
        // An already connected client only needs isInit set; calling startConnection again is
        // skipped.
        if (billingClient.isReady()) {
            isInit = true;
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup result leaves isInit and the pay flags as they were and only ends
                // the callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isInit = true;
                    resetPayData();
                    Log.d(TAG,"Connection to Google completed");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clears the pay flags, so a purchase in progress is abandoned, and reconnects
                // right away from inside the callback.
                isInit = false;
                resetPayData();
                makeConnection();
                Log.d(TAG,"Connection to Google failed,Retry connection.");
            }
        });
    }

    /**
     * isPaying is a second guard after status. Details are requested for exactly one product id,
     * and purchase is launched for a returned entry whose id equals productid.
     */
    private void queryProducts(final String payid, final String productid, final String rcid) {
        if(isPaying){
            return;
        }
        isPaying = true;
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(
                        ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productid)
                                .setProductType(skuType)
                                .build())
                ).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult productDetailsResult, List<ProductDetails> list) {
                if (productDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG,"product details query success");
                    if(list!=null && list.size()>0){
                        int count = list.size();
                        for(int i=0;i<count;i++)
                        {
                            if(list.get(i).getProductId().equals(productid)) {
                                MainActivity.ma.logEvent("q5co46");
                                purchase(payid,rcid, list.get(i));
                            }
                        }
                    }else{
                        // An empty or null list and a failed query both go through payFail, which
                        // clears the flags, shows the message and reports failure to HwSdk.
                        payFail("No product found");
                        Log.d(TAG,"No product found");
                    }
                } else{
                    Log.d(TAG,"product details query failed");
                    payFail("Product details query failed");
                }
            }
        });
    }


    private void resetPayData() {
        status =(byte)0;
        isPaying = false;
    }

    /**
     * Single failure exit: it resets the flags before telling HwSdk, so a new purchase can start
     * once the failure is reported.
     */
    private void payFail(String err) {
        resetPayData();
        MainActivity.ma.showToast(err);
        HwSdk.getInstance().googlePayFinish(false);
    }

    /**
     * A one-time in-app product has no subscription offers and takes the first branch; if offers
     * are present, the token of the first offer is used.
     */
    private void purchase(String payid,String rcid,ProductDetails productDetails) {
        if(productDetails==null){
            return;
        }
        ImmutableList productDetailsParamsList;
        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = null;
        offerDetailsList = productDetails.getSubscriptionOfferDetails();
        if(offerDetailsList == null || offerDetailsList.isEmpty()) {
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        }else{
            String offerToken = offerDetailsList.get(0).getOfferToken();

            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
            );
        }
        // These two strings travel with the purchase and come back in getJsonByPurchase, which
        // splits both on commas. The server string must therefore have at least three fields
        // (area, server id, server name), and this profile string always has two.
        String pstr = T5UserData.getInstance().getPayServerStr();
        String prstr = getPayProductStr(payid,rcid);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(pstr)
                .setObfuscatedProfileId(prstr)
                .build();
        // The outcome is not returned here; it arrives later through purchasesUpdatedListener.
        billingClient.launchBillingFlow(context, billingFlowParams);
    }


    /**
     * An OK result with a non-empty list hands each purchase to handlePurchase and leaves the
     * flags for checkPayVerify to clear. An OK result with an empty list only resets. The success
     * toast is shown for every OK result, before server verification has answered.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                if(purchases.size()>0){
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }else{
                    resetPayData();
                }
                MainActivity.ma.showToast("Payment successful");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.d(TAG,"USE_CANCELED");
                // A cancel is reported to HwSdk as a failed payment, the same as any other error
                // code.
                payFail("Cancel payment");
            } else {
                Log.d(TAG, "purchase Handle any other error codes");
                payFail("Unknown exception " + billingResult.getResponseCode());
            }
        }
    };

    /**
     * Only a PURCHASED purchase that is not yet acknowledged goes on to verification here; an
     * acknowledged one is only logged, and the restore query sends it again. PENDING and
     * UNSPECIFIED_STATE purchases are only logged, and the pay flags stay set.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase, then have the server verify it.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d(TAG,"确认交易回调, " +  billingResult.getResponseCode()+" "+billingResult.getDebugMessage());
                        // Verification is requested only after the acknowledgement succeeds; a
                        // failed acknowledgement is logged and nothing else happens.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Takes the first product of the purchase; the billing flow above
                            // always contains a single product.
                            String productId = purchase.getProducts().get(0);
                            Log.d(TAG,"send to payVerify");
                            if(purchase.getPurchaseToken() != null){
                                checkPayVerify(purchase,productId);
                            }else{
                                HwSdk.getInstance().errorlog("PayResult: payment success but token is null. ProductID:"+productId);
                            }
                        }
                    }
                });
            } else {
                Log.d(TAG,purchase.getOrderId()+"订单已支付且已承认。");
            }
        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            Log.d(TAG,"The user has not paid and it is in progress.");
        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
            Log.d(TAG,"unspecified status");
        }
    }

    /**
     * Flags are reset right after the request is enqueued, so a new purchase can start before the
     * server has replied.
     */
    private void checkPayVerify(Purchase purchase,String productID) {
        String json = getJsonByPurchase(purchase);
        reqPayVerify(json,productID);
        resetPayData();
    }

    /**
     * Used by the restore path; it only logs the result and never calls googlePayFinish. A reply
     * counts as verified when the HTTP call succeeds and its code is 200 or 30705.
     */
    private void reqPayVerify(String json, final String productID,String resume) {
        if(json==null || json.isEmpty()) return;
        HwSdk.getInstance().errorlog("PayResult:Start Resume Json:"+json);
        httpVerify(json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.d(TAG,"payVerify fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.d(TAG,"Unexpected code " + response);
                }else{
                    if(response.code() == 200 || response.code() == 30705){
                        Log.d(TAG,"Payment not received successful ProductID:"+productID);
                        HwSdk.getInstance().errorlog("PayResult:Resume successful ProductID:"+productID);
                    }else{
                        Log.d(TAG,"Payment not received Verify failed");
                        HwSdk.getInstance().errorlog("PayResult:Resume failed ProductID:"+productID);
                    }
                }
            }
        });
    }
    /**
     * Used by the live purchase path. A missing body, a network failure or a rejected code reports
     * failure to HwSdk, and code 200 or 30705 reports success. A reply whose isSuccessful() is
     * false is only logged.
     */
    private void reqPayVerify(String json, final String productID) {
        if(json==null || json.isEmpty()){
            HwSdk.getInstance().googlePayFinish(false);
            return;
        }
        HwSdk.getInstance().errorlog("PayJson Register:"+json);
        httpVerify(json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.d(TAG,"payVerify fail");
                HwSdk.getInstance().googlePayFinish(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.d(TAG,"Unexpected code " + response);
                }else{
                    if(response.code() == 200 || response.code() == 30705){
                        Log.d(TAG,"Payment success ProductID:"+productID);
                        HwSdk.getInstance().googlePayFinish(true);
                        HwSdk.getInstance().errorlog("PayResult:Verify Successful ProductID:"+productID+" Code:"+response.code());
                    }else{
                        Log.d(TAG,"Verify failed, times Exhausted");
                        HwSdk.getInstance().googlePayFinish(false);
                        HwSdk.getInstance().errorlog("PayResult:Verify Failed Code:"+response.code());
                    }
                }
            }
        });
    }

    /**
     * http请求T5服务器进行支付结果验证
     * @param json
     * @param callback
     */
    private void httpVerify(String json,Callback callback) {
            // A new client is made for each request. enqueue returns at once, and OkHttp runs the
            // callback later on one of its own threads, not on the UI thread.
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(VerifyUrl).post(body).build();

            client.newCall(request).enqueue(callback);
    }

    /**
     * 恢复查询
     */
    public void resumeQueryPurchaseAsync(){
        // Without a ready client this only starts a reconnect, and nothing is replayed until a
        // later call.
        if(billingClient == null || !billingClient.isReady()){
            makeConnection();
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(skuType)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            int count = list.size();
                            Boolean havePay = false;

                            for(int i= 0;i<count;i++){
                                // Every PURCHASED entry is sent again, acknowledged or not, so the
                                // same purchase token can reach the server on each restore.
                                if(((Purchase)list.get(i)).getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    String productId = ((Purchase)list.get(i)).getProducts().get(0);
                                    handlePurchasedVerify(productId,(Purchase)list.get(i));
                                }
                            }
                            Log.d(TAG,"resume handle purchase successful");
                        } else {
                            Log.d(TAG,"resume handle purchase failed");
                        }
                    }
                });
    }

    private void handlePurchasedVerify(String productId,Purchase purchase) {
        String json = getJsonByPurchase(purchase);
        reqPayVerify(json,productId,null);
    }


    public String getPayProductStr(String payid,String rcid){
        return payid + "," +rcid;
    }

    /**
     * Returns null when either attached string is missing or empty, and the callers treat that as
     * a failed or skipped verification. For example, account "3,101,East" and profile "55,12" give
     * areaid "3", serverid "101", servername "East", payid "55" and rcid "12". Fewer fields throw
     * an ArrayIndexOutOfBoundsException, which is not caught here.
     */
    private String getJsonByPurchase(Purchase purchase){
        String pstr = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        String prstr = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        if( pstr == null || pstr.isEmpty() || prstr == null || prstr.isEmpty()){
            Log.d(TAG,"ServerData or ProductData is null. ProductID:"+purchase.getProducts().get(0));
            return null;
        }

        String[] sarr = pstr.split(",");
        String[] parr = prstr.split(",");
        String areaid = sarr[0];
        String serverid = sarr[1];
        String servername = sarr[2];
        String payid = parr[0];
        // The area id is passed on unchanged as the region and is converted later by getRegionStr
        // in getJson.
        String regionid = areaid;
        String rcid = parr[1];
        String puid = purchase.getPurchaseToken();

        String json = getJson(payid,regionid,puid,rcid,serverid,servername);
        return json;
    }

    /**
     * Builds the body by joining strings, so the values are inserted exactly as given.
     * CharacterUID is the server id, an underscore and the PlayerKey; for example, server "101"
     * and key "abc" give "101_abc". CustomParam is rebuilt as "RechargeID:" plus rcid, the same
     * colon form that createPurchase splits.
     */
    private String getJson(String payid, String areaid, String puid, String rcid, String serverid, String servername) {
        String cuid = serverid+"_" + T5UserData.getInstance().PlayerKey;

        String json = "{" +
                "    \"PayID\": \"" + payid + "\",\n" +
                "    \"ServerCode\": \"" + serverid + "\",\n" +
                "    \"CharacterUID\": \"" + cuid + "\",\n" +
                "    \"PlayerKey\": \"" + T5UserData.getInstance().PlayerKey + "\",\n" +
                "    \"RegionID\": \"" + T5UserData.getInstance().getRegionStr(areaid) + "\",\n" +
                "    \"ServerName\": \"" + servername + "\",\n" +
                "    \"CustomParam\": \"RechargeID:" + rcid + "\",\n" +
                "    \"AccountUID\": \"" + T5UserData.getInstance().AccountUID + "\",\n" +
                "    \"UserAgent\": \"" + T5UserData.getInstance().UserAgent + "\",\n" +
                "    \"PurchaseToken\": \"" + puid + "\"}";
        return json;
    }

}
