package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.jalderio.hw.AppleInJs;
import com.jalderio.hw.HwSdk;
import com.jalderio.main.WebViewActivity;
import com.valdaria.mir2m.ydcq.R;
import com.valdaria.mir2m.ydcq.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import harness.Game;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Game game;
    private final ProxySelector direct = ProxySelector.getDefault();

    /**
     * WeChat's own host can't be had here: WXEntryActivity's code exchange is sent to a closed port
     * on this machine, so it fails as it does offline.
     */
    @Before
    public void setUp() throws Exception {
        game = Game.start();
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closed));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "api.weixin.qq.com".equals(uri.getHost()) ? List.of(nowhere) : direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(direct);
    }

    /** The sign-in screen the login opened for a result answers it. */
    private void signInScreenAnswers(int resultCode, Intent data) {
        ShadowActivity.IntentForResult opened = shadowOf(game.activity).getNextStartedActivityForResult();
        shadowOf(game.activity).receiveResult(opened.intent, resultCode, data);
    }

    /** Apple's page in WebViewActivity, as the login opened it. */
    private AppleInJs applePage() {
        Intent opened = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra("isApple"));
        WebViewActivity view = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        return (AppleInJs) shadowOf((android.webkit.WebView) view.findViewById(R.id.webview)).getJavascriptInterface("AppleInJs");
    }

    /** WeChat opens WXEntryActivity with its answer. */
    private WXEntryActivity weChatAnswers(int errCode) {
        Intent sent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("snsapi_userinfo", sent.getStringExtra("wx_scope"));
        Intent answer = new Intent().putExtra("wx_type", 1).putExtra("wx_err_code", errCode)
                .putExtra("wx_code", "wx-code").putExtra("wx_state", sent.getStringExtra("wx_state"));
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void googleAndFacebookLogInsThenLogOutOfBoth() {
        game.call("login", "{\"type\":1}");
        signInScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("idToken", "google-id-token"));
        JsonObject google = game.answer("login");
        assertTrue(google.get("ret").getAsBoolean());
        assertEquals("google-id-token", google.get("token").getAsString());

        game.call("login", "{\"type\":2}");
        signInScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-user"));
        JsonObject facebook = game.answer("login");
        assertEquals("fb-token", facebook.get("token").getAsString());
        assertEquals("fb-user", facebook.get("userId").getAsString());
        assertEquals(2, facebook.get("loginType").getAsInt());

        game.call("logout", "");
        assertNull(GoogleSignIn.getLastSignedInAccount(game.activity));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void appleLogInThroughItsPage() {
        game.call("login", "{\"type\":3}");
        applePage().loginSuccess("{\"id_token\":\"apple-id-token\"}");

        JsonObject apple = game.answer("login");
        assertTrue(apple.get("ret").getAsBoolean());
        assertEquals("apple-id-token", apple.get("token").getAsString());
        assertTrue(WebViewActivity.inst.isFinishing());
    }

    @Test
    public void weChatLogInThroughWxEntryActivity() {
        game.call("login", "{\"type\":4}");
        WXEntryActivity entry = weChatAnswers(0);

        // WXEntryActivity exchanges the code at WeChat's own host; the failed exchange ends the login.
        JsonObject failed = game.answer("login");
        assertFalse(failed.get("ret").getAsBoolean());
        assertEquals(4, failed.get("loginType").getAsInt());
        assertTrue(entry.isFinishing());

        // What the exchange hands on when WeChat answers it.
        HwSdk.getInstance().wechatLoginResult(Activity.RESULT_OK, "open-id", "wx-access-token");
        JsonObject weChat = game.answer("login");
        assertEquals("wx-access-token", weChat.get("token").getAsString());
        assertEquals("open-id", weChat.get("openId").getAsString());
    }

    @Test
    public void cancelledAndFailedLogInsAnswerFailure() {
        game.call("login", "{\"type\":1}");
        signInScreenAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("user cancel", game.answer("login").get("msg").getAsString());

        game.call("login", "{\"type\":2}");
        signInScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("error", "login refused"));
        JsonObject facebook = game.answer("login");
        assertFalse(facebook.get("ret").getAsBoolean());
        assertEquals("login refused", facebook.get("msg").getAsString());

        game.call("login", "{\"type\":3}");
        applePage().loginFailure();
        assertFalse(game.answer("login").get("ret").getAsBoolean());

        game.call("login", "{\"type\":4}");
        assertTrue(weChatAnswers(-2).isFinishing());
        HwSdk.getInstance().wechatLoginResult(0, null, null);
        assertEquals(4, game.answer("login").get("loginType").getAsInt());
    }
}
