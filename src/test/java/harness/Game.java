package harness;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalderio.h5.SdkConst;
import com.jalderio.h5.SdkMgr;
import com.jalderio.hw.AdjustMgr;
import com.jalderio.hw.AdmobMgr;
import com.jalderio.hw.HwSdk;
import com.jalderio.hw.T5UserData;
import com.jalderio.hw.WemixMgr;
import com.jalderio.main.MainActivity;
import com.jalderio.pay.GooglePayMgr;
import com.valdaria.mir2m.ydcq.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import standin.game.GameServer;

/**
 * The game client started as its user starts it, and its page: the page calls in through SdkMgr's
 * JavaScript interface and reads what SdkMgr.Call answers.
 */
public final class Game {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView page;
    public final GameServer server;

    private Game(ActivityController<MainActivity> controller, GameServer server) {
        this.controller = controller;
        this.activity = controller.get();
        this.page = activity.findViewById(R.id.webview);
        this.server = server;
    }

    /**
     * A new app process: the managers start empty, and the settings point the WEMIX and pay
     * servers at the stand-ins on this machine.
     */
    public static Game start() throws IOException {
        SdkConst.SDKEnvironment env = SdkConst.getEnv();
        env.WEMIX_CLIENT_ID = Harness.CLIENT_ID;
        env.WEMIX_BASE_URL = Harness.wemix().baseUrl();
        env.PAY_VERIFY_URL = Harness.game().url(GameServer.PAY_VERIFY);
        ReflectionHelpers.setStaticField(HwSdk.class, "_instance", null);
        ReflectionHelpers.setStaticField(AdjustMgr.class, "_ins", null);
        ReflectionHelpers.setStaticField(AdmobMgr.class, "_ins", null);
        ReflectionHelpers.setStaticField(GooglePayMgr.class, "ins", null);
        ReflectionHelpers.setStaticField(WemixMgr.class, "_ins", null);
        ReflectionHelpers.setStaticField(T5UserData.class, "_ins", null);
        Game game = new Game(Robolectric.buildActivity(MainActivity.class).setup(), Harness.game());
        Harness.await(() -> GooglePayMgr.getIns().isInit);
        return game;
    }

    /**
     * The page calls the app.
     */
    public void call(String method, String json) {
        ReflectionHelpers.setField(shadowOf(page), "lastEvaluatedJavascript", null);
        ((SdkMgr) shadowOf(page).getJavascriptInterface(SdkMgr.JS_NAME)).call(method, json);
    }

    /**
     * The app's next answer to the page, which must be for this method.
     */
    public JsonObject answer(String method) {
        String prefix = SdkMgr.JS_CALLBACK + "(\"" + method + "\",";
        Harness.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        ReflectionHelpers.setField(shadowOf(page), "lastEvaluatedJavascript", null);
        if (!script.startsWith(prefix)) {
            throw new AssertionError("expected an answer to " + method + ": " + script);
        }
        JsonArray args = JsonParser.parseString("[" + script.substring(SdkMgr.JS_CALLBACK.length() + 1, script.length() - 1) + "]").getAsJsonArray();
        return JsonParser.parseString(args.get(1).getAsString()).getAsJsonObject();
    }

    /**
     * True when the page has heard nothing since its last call.
     */
    public boolean silent() {
        Harness.await(() -> true);
        return shadowOf(page).getLastEvaluatedJavascript() == null;
    }
}
