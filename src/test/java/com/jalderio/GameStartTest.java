package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.JsonObject;
import com.jalderio.h5.SdkConst;
import com.jalderio.h5.SdkMgr;
import com.jalderio.main.MainActivity;
import com.talvevik.wemixauth.a2a.WemixSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import harness.Game;
import harness.Harness;

/**
 * The README's start command runs this class: the app starts as its launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void startLoadsTheGamePageWithTheBridgeAndTheSdks() throws Exception {
        Game game = Game.start();

        assertSame(game.activity, MainActivity.ma);
        assertNotNull(MainActivity.wxApi);
        assertEquals(SdkConst.getEnv().LOGIN_URL, shadowOf(game.page).getLastLoadedUrl());
        assertTrue(shadowOf(game.page).getJavascriptInterface(SdkMgr.JS_NAME) instanceof SdkMgr);
        assertEquals(Harness.wemix().baseUrl(), WemixSdk.options.getBaseUrl());
        assertEquals("YOUR_ADJUST_APP_TOKEN", Adjust.getConfig().getAppToken());
        System.out.println("Game page loaded: " + shadowOf(game.page).getLastLoadedUrl()
                + " with window." + SdkMgr.JS_NAME + "; WEMIX at " + WemixSdk.options.getBaseUrl());

        game.activity.logEvent("eav71g");
        AdjustEvent last = Adjust.tracked.get(Adjust.tracked.size() - 1);
        assertEquals("eav71g", last.getEventToken());

        Thread billing = new Thread(() -> game.activity.showToast("Payment successful"));
        billing.start();
        billing.join();
        Harness.await(() -> "Payment successful".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(game.activity.isHoutai);
        game.controller.pause().stop();
        assertTrue(game.activity.isHoutai);
    }

    @Test
    public void thePagesCallsReachTheManagersAndAnswersComeBackOnTheUiThread() throws Exception {
        Game game = Game.start();
        int tracked = Adjust.tracked.size();

        game.call("traceEvent", "{\"eventName\":\"lv10\"}");
        assertEquals("lv10", Adjust.tracked.get(tracked).getEventToken());

        JsonObject data = new JsonObject();
        data.addProperty("ret", true);
        Thread http = new Thread(() -> SdkMgr.Call("pay", data));
        http.start();
        http.join();
        assertTrue(game.answer("pay").get("ret").getAsBoolean());
    }
}
