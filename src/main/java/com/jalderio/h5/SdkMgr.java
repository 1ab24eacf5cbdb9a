package com.jalderio.h5;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalderio.hw.AdjustMgr;
import com.jalderio.hw.AdmobMgr;
import com.jalderio.hw.HwSdk;
import com.jalderio.hw.T5ResultListener;
import com.jalderio.hw.T5UserData;
import com.jalderio.hw.WemixMgr;
import com.jalderio.main.MainActivity;
import com.jalderio.pay.GooglePayMgr;

/**
 * The bridge to the game page. The page calls window.SdkMgr.call(method, json); the app answers
 * by calling the page's window.onSdkCall(method, json), always on the UI thread.
 */
public class SdkMgr {
    public static final String JS_NAME = "SdkMgr";
    public static final String JS_CALLBACK = "window.onSdkCall";
    private static final String TAG = "SdkMgr";
    private static WebView webView;

    private static final T5ResultListener loginListener = new T5ResultListener() {
        @Override
        public void onSuccess(Bundle loginResult) {
            JsonObject v = new JsonObject();
            v.addProperty("ret", true);
            v.addProperty("token", loginResult.getString("token"));
            v.addProperty("userId", loginResult.getString("userId"));
            v.addProperty("openId", loginResult.getString("openId"));
            v.addProperty("loginType", loginResult.getInt("loginType"));
            Call("login", v);
        }

        @Override
        public void onFail(int resultCode, String errorMsg, int loginType) {
            JsonObject v = new JsonObject();
            v.addProperty("ret", false);
            v.addProperty("code", resultCode);
            v.addProperty("msg", errorMsg);
            v.addProperty("loginType", loginType);
            Call("login", v);
        }
    };

    /**
     * Puts the bridge on the game page's WebView; answers go to that page.
     */
    public static void attach(WebView view) {
        webView = view;
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new SdkMgr(), JS_NAME);
    }

    /**
     * Called by the page on a WebView thread; the managers run on the UI thread.
     */
    @JavascriptInterface
    public void call(final String method, final String json) {
        final JsonObject data = json == null || json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        MainActivity.ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatch(method, data);
            }
        });
    }

    private static void dispatch(String method, JsonObject data) {
        switch (method) {
            case "login":
                HwSdk.getInstance().login(data.get("type").getAsInt(), MainActivity.ma, loginListener);
                break;
            case "logout":
                HwSdk.getInstance().logout();
                break;
            case "setUserData":
                T5UserData.getInstance().setData(data);
                break;
            case "pay":
                GooglePayMgr.getIns().createPurchase(data);
                break;
            case "traceEvent":
                AdjustMgr.getInstance().traceEvent(data);
                break;
            case "showRewardedVideo":
                AdmobMgr.getInstance().showRewardedVideo(data.get("userId").getAsString());
                break;
            case "wemixAuth":
                WemixMgr.getInstance().wemixAuth(data);
                break;
            case "wemixSign":
                WemixMgr.getInstance().wemixSign(data);
                break;
            case "wemixLogout":
                WemixMgr.getInstance().wemixLogout();
                break;
            case "openWebViewForResult":
                HwSdk.getInstance().openWebViewForResult(data.get("url").getAsString());
                break;
            case "registerError":
                HwSdk.getInstance().registeredError = true;
                break;
            default:
                Log.d(TAG, "unknown method: " + method);
        }
    }

    /**
     * Answers the page; may be called from any thread. A null data is sent as {}.
     */
    public static void Call(String method, JsonObject data) {
        String json = data == null ? "{}" : data.toString();
        final String script = JS_CALLBACK + "(" + new JsonPrimitive(method) + "," + new JsonPrimitive(json) + ")";
        MainActivity.ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    Log.d(TAG, "no page for " + script);
                    return;
                }
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
