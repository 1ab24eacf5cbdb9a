package com.jalderio.hw;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalderio.main.WebViewActivity;
import com.tencent.mm.opensdk.utils.Log;

/**
 * Methods run on a WebView background thread, not the main thread.
 */
public class AppleInJs {

    private WebView webView;

    @JavascriptInterface
    public void loginSuccess(String responseJson) {
        Log.d("appleLoginSuccess", responseJson);
        JsonObject idData = JsonParser.parseString(responseJson).getAsJsonObject();
        // -1 is Activity.RESULT_OK, which appleLoginResult treats as success. loginFailure passes
        // 0 instead.
        HwSdk.getInstance().appleLoginResult(-1, idData.get("id_token").getAsString());
        closeWebView();
    }

    @JavascriptInterface
    public void loginFailure() {
        Log.d("appleLoginFailed", "fail");
        HwSdk.getInstance().appleLoginResult(0, "");
        closeWebView();
    }

    private void closeWebView() {
        WebViewActivity.inst.finish();
    }
}
