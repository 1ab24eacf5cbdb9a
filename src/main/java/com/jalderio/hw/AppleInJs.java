/*
 * Receives the web Sign in with Apple result from JavaScript in a WebView, passes it to
 * HwSdk.appleLoginResult, then closes WebViewActivity.inst.
 */
package com.jalderio.hw;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalderio.main.WebViewActivity;
import com.tencent.mm.opensdk.utils.Log;

public class AppleInJs {

    private WebView webView;

    @JavascriptInterface
    public void loginSuccess(String responseJson) {
        Log.d("appleLoginSuccess", responseJson);
        // The response must be a JSON object with a string id_token field; otherwise this throws
        // before the web view is closed.
        JsonObject idData = JsonParser.parseString(responseJson).getAsJsonObject();
        HwSdk.getInstance().appleLoginResult(Activity.RESULT_OK, idData.get("id_token").getAsString());
        closeWebView();
    }

    @JavascriptInterface
    public void loginFailure() {
        Log.d("appleLoginFailed", "fail");
        HwSdk.getInstance().appleLoginResult(Activity.RESULT_CANCELED, "");
        closeWebView();
    }

    private void closeWebView() {
        WebViewActivity.inst.finish();
    }
}
