package com.jalderio.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalderio.hw.AppleInJs;
import com.jalderio.hw.HwSdk;
import com.valdaria.mir2m.ydcq.databinding.WebviewBinding;

/**
 * Shows the intent's URL. With "isApple" "1" the page is Apple's sign-in and reaches AppleInJs;
 * otherwise the game page hears "showWebviewForResult" once this is closed.
 */
public class WebViewActivity extends Activity {
    public static WebViewActivity inst;
    private boolean forResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;
        final WebviewBinding binding = WebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        WebView webView = binding.webview;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
        forResult = !"1".equals(getIntent().getStringExtra("isApple"));
        if (!forResult) {
            webView.addJavascriptInterface(new AppleInJs(), "AppleInJs");
        }
        webView.loadUrl(String.valueOf(getIntent().getData()));
    }

    @Override
    protected void onDestroy() {
        if (forResult && isFinishing()) {
            HwSdk.getInstance().onCloseWebview();
        }
        if (inst == this) {
            inst = null;
        }
        super.onDestroy();
    }
}
