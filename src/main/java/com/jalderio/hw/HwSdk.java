/*
 * Runs sign-in for Google, Facebook, Apple and WeChat, reports outcomes to one listener, and
 * bridges a few events to SdkMgr. init must receive the host activity before login, because it
 * stores ctx and builds the Google client. login stores the listener and starts the chosen
 * provider. Results come back through onActivityResult for Google and Facebook, through
 * appleLoginResult from the Apple web view, and through wechatLoginResult for WeChat. These end in
 * onLoginSuccess or onLoginFail, which call the listener from the most recent login.
 */
package com.jalderio.hw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.jalderio.h5.SdkConst;
import com.jalderio.h5.SdkMgr;
import com.jalderio.main.MainActivity;
import com.jalderio.main.WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HwSdk  {
    private static HwSdk _instance;

    //for google login
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request codes compared against the requestCode in onActivityResult; in this class only the
     * Google code is passed to startActivityForResult.
     */
    private final int RC_GOOGLE_SIGN_IN = 1;
    private final int RC_WX_SIGN_IN = 2;
    private final int RC_WEBVIEW = 3;
    //for facebook login
    private CallbackManager mCallbackManager;

    private static String TAG = "T5Sdk";
    private Boolean isLogining = false;
    private Activity ctx;
    T5ResultListener loginListener;

    /**
     * Set from outside; errorlog forwards messages to SdkMgr only while this is true.
     */
    public Boolean registeredError = false;

    public static HwSdk getInstance(){
        if(_instance == null){
            _instance = new HwSdk();
        }
        return _instance;
    }

    public void init(Activity _ctx){
        ctx = _ctx;
        initGoogle();
    }

    private void initSSL(){
        // Use the platform's default trust managers so certificate chains are validated
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // The factory becomes the default for every HttpsURLConnection created afterwards in
            // the process. On any of the caught exceptions the previous default stays and the
            // message is only logged.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG,e.getMessage());
        } catch (KeyManagementException e) {
            Log.d(TAG,e.getMessage());
        } catch (KeyStoreException e) {
            Log.d(TAG,e.getMessage());
        }
    }

    public void initGoogle(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(SdkConst.GOOGLE_SERVER_CLIENT_ID)
                .build();
        // The client requests the email and an ID token for the configured server client id; that
        // ID token is what a successful Google login reports as token.
        mGoogleSignInClient = GoogleSignIn.getClient(ctx, gso);
    }


    public void initFacebook(){

    }

    /**
     * The listener is replaced on each call, so an earlier pending login reports to the new
     * listener. A type outside the four LoginType values starts nothing, and no listener is
     * called. The Context argument is not used; ctx from init is used instead.
     */
    public void login(int type,Context c, T5ResultListener listener){
        isLogining = true;
        this.loginListener = listener;
        switch (type){
            case LoginType.GOOGLE:
                googleLogin();
                break;
            case LoginType.FACEBOOK:
                facebookLogin();
                break;
            case LoginType.APPLE:
                appleLogin();
                break;
            case LoginType.WE_CHAT:
                wxLogin();
                break;
        }
    }

    private void googleLogin(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ctx.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        MainActivity.ma.logEvent("eav71g");
    }

    private void facebookLogin(){
        // A new CallbackManager is made on each Facebook login. onActivityResult must forward the
        // result to it, which is how onSuccess, onCancel or onError get called.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(ctx,
                Arrays.asList("email","public_profile"));

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // If the result or its token is null, neither onSuccess nor onFail reaches
                        // the listener.
                        if (loginResult != null) {
                            AccessToken token = loginResult.getAccessToken();
                            if(token != null) {
                                Log.d(TAG,"facebook -> "+loginResult.toString() + " isExpired: "+token.isExpired());
                                // Facebook reports the access token and user id, and openId stays
                                // empty.
                                onLoginSuccess(token.getToken(),token.getUserId(),"",LoginType.FACEBOOK);
                           }
                           MainActivity.ma.logEvent("uew4b1");
                       }
                    }

                    @Override
                    public void onCancel() {
                        onLoginFail(1,"user cancel",LoginType.FACEBOOK);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        onLoginFail(1,e.getMessage(),LoginType.FACEBOOK);
                    }
                });
    }

   /**
    * The Apple result arrives later through AppleInJs, which calls appleLoginResult from the web
    * page's JavaScript.
    */
   private void appleLogin(){
        String url = "https://appleid.apple.com/auth/authorize?client_id=YOUR_APPLE_SERVICE_ID&redirect_uri="+ SdkConst.getEnv().APPLE_LOGIN_URL  +"&response_type=code%20id_token&state=TheGrandmasterWEBLOGIN&scope=name%20email&response_mode=form_post&v=1.5.5";
        openWebView(url);
    }

    private void wxLogin(){
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wxLoginState";
        // The WeChat result is not returned here; it must be passed to wechatLoginResult once the
        // WeChat SDK responds.
        MainActivity.wxApi.sendReq(req);
    }

    // Handles the Activity return values forwarded from the host activity
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // User Cancelled?
        if(resultCode == Activity.RESULT_CANCELED) {
            // Only a Google cancel is reported. Cancels for other codes return here without
            // reaching mCallbackManager.
            if(requestCode == RC_GOOGLE_SIGN_IN){
                onLoginFail(1,"user cancel",LoginType.GOOGLE);
            }
            return;
        }

        // Non-Google codes may belong to the web view, to Facebook, or to both. RC_WEBVIEW first
        // notifies SdkMgr, then any code is offered to the Facebook callback manager if one
        // exists.
        if(requestCode != RC_GOOGLE_SIGN_IN){
            if(requestCode==RC_WEBVIEW){
                onCloseWebview();
            }
            if(mCallbackManager != null){
                boolean isFacebookRequest = mCallbackManager.onActivityResult(requestCode,resultCode,data);
                Log.d(TAG,"isFacebookRequest: "+isFacebookRequest);
            }
            return;
        }

        // Only RESULT_OK proceeds. Other codes are logged and the listener is not told.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "get the IDPToken Failed!!");
            return ;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d(TAG, "google -> id: " + account.getId()+ " email: " + account.getEmail()+ " displayName: " + account.getDisplayName());
            // Only the ID token is reported; userId and openId go out empty even though the
            // account id is available.
            onLoginSuccess(account.getIdToken(),"","",LoginType.GOOGLE);
            MainActivity.ma.logEvent("5erhj5");
        } catch (ApiException e) {
            // Google Sign In failed
            Log.d(TAG, e.getMessage());
            onLoginFail(e.getStatusCode(),e.getMessage(),LoginType.GOOGLE);
        }
    }

    /**
     * Tells the scripting side through SdkMgr, with no payload, that the result web view closed.
     */
    public void onCloseWebview() {
        SdkMgr.Call("showWebviewForResult", null);
    }

    /**
     * Only RESULT_OK counts as success. Any other value is reported as a failure with that value as
     * code. A null type throws on unboxing.
     */
    public  void appleLoginResult(Integer type,String token){
        if(type == Activity.RESULT_OK){
            onLoginSuccess(token,"","",LoginType.APPLE);
        }else{
            onLoginFail(type, "user cancel",LoginType.APPLE);
        }
    }

    /**
     * Example: type RESULT_OK (-1) reports accessToken as token and openId as openId. Any other
     * code, such as RESULT_CANCELED (0), calls onFail(0, "user cancel", 4).
     */
    public  void wechatLoginResult(int type, String openId, String accessToken){
        if(type == Activity.RESULT_OK){
            onLoginSuccess(accessToken,"",openId,LoginType.WE_CHAT);
        }else{
            onLoginFail(type, "user cancel",LoginType.WE_CHAT);
        }

    }

    /**
     * Sends {"ret": true or false} to SdkMgr under the pay call.
     */
    public void googlePayFinish(boolean ret){
        JsonObject data = new JsonObject();
        data.addProperty("ret",ret);
        SdkMgr.Call("pay",data);
    }

    /**
     * Builds the bundle the listener receives: token, userId and openId strings plus the LoginType
     * int. loginListener must already be set by login, or this throws.
     */
    private void onLoginSuccess(String token,String userId,String openId,int type){
        Bundle b = new Bundle();
        b.putString("token",token);
        b.putString("userId",userId);
        b.putString("openId",openId);
        b.putInt("loginType",type);
        loginListener.onSuccess(b);
    }

    private void onLoginFail(int code,String errorMessage,int type){
        loginListener.onFail(code,errorMessage,type);
    }

    /**
     * Google sign-out runs only if init built the client; the Facebook logout runs whichever
     * provider was used.
     */
    public void logout(){
        if(mGoogleSignInClient != null){
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.d(TAG, "onComplete: 登出成功!!!!");
                                }
                            });
        }
        LoginManager.getInstance().logOut();

    }

    /**
     * The two web view openers differ only in the isApple extra, "1" here and "0" in
     * openWebViewForResult. Both start through MainActivity.ma with a plain startActivity.
     */
    public void openWebView(String url){
        Intent intent = new Intent(MainActivity.ma, WebViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("isApple",  "1");
        intent.setData(Uri.parse(url));
        MainActivity.ma.startActivity(intent);
    }

    public void openWebViewForResult(String url){
        Intent intent = new Intent(MainActivity.ma, WebViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("isApple",  "0");
        intent.setData(Uri.parse(url));
        MainActivity.ma.startActivity(intent);
    }

    /**
     * Messages get the AppErrorlog: prefix before being sent. While registeredError is false they
     * are dropped after a local log line.
     */
    public void errorlog(String log) {
        if (!registeredError) {
            Log.d(TAG, "errorlog isn't registered");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("content", "AppErrorlog:" + log);
        SdkMgr.Call("errorlog", data);
    }
}
