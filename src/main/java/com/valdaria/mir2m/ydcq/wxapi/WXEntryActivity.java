/*
 * Receives WeChat SDK callbacks: onCreate passes the launching intent to
 * MainActivity.wxApi.handleIntent, which calls onReq or onResp on this activity. For a successful
 * response of type 1, it exchanges the auth code over HTTP with OkHttp for an openid and access
 * token and hands them to HwSdk.wechatLoginResult. Network and JSON failures report
 * RESULT_CANCELED with null values instead. Denied, cancelled and other responses just finish the
 * activity, with a toast for the first two.
 */
package com.valdaria.mir2m.ydcq.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalderio.hw.HwSdk;
import com.jalderio.main.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivityLog"; // 微信登录相关日志
    private String openid; // 微信用户的OpenID
    private String accessToken; // 微信访问令牌
    private static final String WX_APP_ID = "YOUR_WX_APP_ID"; // 微信应用的 AppID，用于微信授权登录
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET"; // 微信应用的 AppSecret，用于获取微信的访问令牌

    // Activity生命周期方法，当Activity创建时调用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.wxApi.handleIntent(getIntent(), this); // 处理来自微信应用的Intent
    }

    // 当应用接收到请求时回调
    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "123"); // 输出日志
    }

    // 当应用发送消息后回调，处理微信应答结果
    @Override
    public void onResp(BaseResp baseResp) {
        // Only a type-1 response is cast to SendAuth.Resp. Any other type goes straight to
        // finish() and sends no login result to HwSdk.
        if (baseResp.getType() == 1) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(TAG, "用户拒绝授权登录" + resp.code);
                    // finish() runs before the toast, which uses MainActivity.ma as its context
                    // rather than this activity. Denial and cancellation send no result to HwSdk.
                    finish();
                    Toast.makeText(MainActivity.ma, "User refuses authorization to log in." + baseResp.errCode, Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "用户取消授权登录" + resp.code);
                    finish();
                    Toast.makeText(MainActivity.ma, "User cancels authorization to log in" + baseResp.errCode, Toast.LENGTH_SHORT).show();
                    break;
                // On ERR_OK the activity is not finished here; finish() is called later, in
                // getAccessToken's OkHttp callbacks.
                case BaseResp.ErrCode.ERR_OK:
                    Log.d(TAG, "微信登录成功");
                    // resp.code is copied into an effectively final local so the Runnable can
                    // capture it.
                    String code = resp.code;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAccessToken(code); // 异步获取用户openid
                        }
                    }).start(); // 开启线程获取openid
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
        Log.d(TAG, "微信返回");
    }

    // 用授权码换取微信的访问令牌和OpenID
    private void getAccessToken(String authCode) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + WX_APP_ID +
                "&secret=" + WX_APP_SECRET +
                "&code=" + authCode +
                "&grant_type=authorization_code";

        // A new OkHttpClient is built for each exchange. enqueue returns at once, and the
        // callbacks below run on an OkHttp worker thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build(); // 构建请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: wxlogin失败");
                HwSdk.getInstance().wechatLoginResult(RESULT_CANCELED, null, null); // 请求失败也返回失败结果
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status. A reply without openid or
                // access_token makes getString throw JSONException, which reports RESULT_CANCELED
                // with null values.
                String res = response.body().string(); // 获取微信服务器返回的响应
                Log.d(TAG, "请求微信服务器成功");
                try {
                    JSONObject obj = new JSONObject(res);
                    openid = obj.getString("openid"); // 提取OpenID
                    accessToken = obj.getString("access_token"); // 提取访问令牌
                    HwSdk.getInstance().wechatLoginResult(RESULT_OK, openid, accessToken); // 将结果传递给SDK
                } catch (JSONException e) {
                    e.printStackTrace();
                    HwSdk.getInstance().wechatLoginResult(RESULT_CANCELED, null, null); // 如果出错则返回失败结果
                }
                finish(); // 结束当前Activity
            }
        });
    }
}
