/*
 * Checks two ways the game page hears from the native side. It gets a result when a web view
 * opened for result closes, and it gets errorlog messages once it has registered for them. The web
 * view activity is built from the intent the game started, so it receives the same extras and URL.
 */
package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalderio.hw.HwSdk;
import com.jalderio.main.WebViewActivity;
import com.valdaria.mir2m.ydcq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import harness.Game;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    @Test
    public void closingTheWebViewForResultTellsThePage() throws Exception {
        Game game = Game.start();
        game.call("openWebViewForResult", "{\"url\":\"https://notice.game.example/\"}");

        Intent opened = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("0", opened.getStringExtra("isApple"));
        // Building WebViewActivity from the started intent, not a new one, is what lets it load
        // the URL passed to the call.
        ActivityController<WebViewActivity> view = Robolectric.buildActivity(WebViewActivity.class, opened).setup();
        assertEquals("https://notice.game.example/",
                shadowOf((WebView) view.get().findViewById(R.id.webview)).getLastLoadedUrl());

        // finish followed by pause, stop and destroy runs the whole close; the game then answers
        // showWebviewForResult with an empty object.
        view.get().finish();
        view.pause().stop().destroy();
        assertTrue(game.answer("showWebviewForResult").entrySet().isEmpty());
    }

    @Test
    public void errorlogReachesThePageOnlyOnceRegistered() throws Exception {
        Game game = Game.start();
        // HwSdk is a shared instance, so the flag is set here rather than relying on its earlier
        // state.
        HwSdk.getInstance().registeredError = false;

        HwSdk.getInstance().errorlog("boom");
        // Before registerError, errorlog sends nothing to the page.
        assertTrue(game.silent());

        game.call("registerError", "");
        HwSdk.getInstance().errorlog("boom");
        // The page gets the message with "AppErrorlog:" in front of it.
        assertEquals("AppErrorlog:boom", game.answer("errorlog").get("content").getAsString());
    }
}
