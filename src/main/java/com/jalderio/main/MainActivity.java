package com.jalderio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalderio.h5.SdkConst;
import com.jalderio.h5.SdkMgr;
import com.jalderio.hw.AdjustMgr;
import com.jalderio.hw.AdmobMgr;
import com.jalderio.hw.Constants;
import com.jalderio.hw.HwSdk;
import com.jalderio.pay.GooglePayMgr;
import com.talvevik.wemixauth.a2a.WemixSdk;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdaria.mir2m.ydcq.databinding.WebviewBinding;

/**
 * The launcher: starts the SDKs and the managers, then shows the game page with SdkMgr's bridge.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    public static MainActivity ma;
    public static IWXAPI wxApi;

    /**
     * True while the app is in the background, between onStop and the next onStart.
     */
    public boolean isHoutai = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ma = this;
        wxApi = WXAPIFactory.createWXAPI(this, SdkConst.APP_ID, true);
        wxApi.registerApp(SdkConst.APP_ID);
        Log.d(TAG, "WemixSdk.init: " + WemixSdk.init(this, Constants.CLIENT_ID, Constants.BASE_URL).toJson());
        HwSdk.getInstance().init(this);
        AdjustMgr.getInstance().init();
        AdmobMgr.getInstance().initialize();
        GooglePayMgr.getIns().init();

        final WebviewBinding binding = WebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
        SdkMgr.attach(binding.webview);
        binding.webview.loadUrl(SdkConst.getEnv().LOGIN_URL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isHoutai = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isHoutai = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HwSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tracks the Adjust event with this token.
     */
    public void logEvent(String token) {
        AdjustMgr.getInstance().traceEvent(token);
    }

    /**
     * May be called from any thread.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
