/*
 * Calls UnityWemixManager methods one after another and reads the messages each posts through
 * UnityPlayer, checking the target, the callback name and the payload. Messages queue in
 * UnityPlayer.messages, which setUp clears; received waits for them and removes them in order, so
 * each call here is followed by one received call. The first test runs a whole session of init,
 * settings checks, login, user info, signing and logout, so later calls depend on the state that
 * earlier ones leave. The second test checks that bad input comes back as the BadParameter error.
 */
package com.talvevik.wemixauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvevik.wemixauth.plugin.UnityWemixManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import harness.Harness;
import standin.wemix.WemixWallet;

/**
 * Plays Unity's part, as the README's example does: calls the plugin and reads what it sends to
 * the "WemixManager" object.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityWemixManagerTest {
    private final UnityWemixManager plugin = new UnityWemixManager();
    private Activity activity;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The next message Unity receives, as "method message". */
    private String received() {
        Harness.await(() -> !UnityPlayer.messages.isEmpty());
        // Each message is a three-part array of target object, method and payload; received joins
        // the last two with a space.
        String[] message = UnityPlayer.messages.remove(0);
        assertEquals("WemixManager", message[0]);
        return message[1] + " " + message[2];
    }

    @Test
    public void eachCallAnswersUnity() throws Exception {
        WemixWallet wallet = new WemixWallet(Harness.wemix(), Harness.ADDRESS);
        Harness.installWallet(true);

        // init runs first so that the session that follows has an initialized SDK.
        plugin.init(activity, Harness.CLIENT_ID, Harness.wemix().baseUrl());
        assertTrue(received().startsWith("OnInitSuccess "));
        plugin.isDeveloperModeEnabled(activity);
        // The Robolectric device starts with both settings off, so both checks report false.
        assertEquals("OnDeveloperModeEnabled false", received());
        plugin.isDontKeepActivitiesEnabled(activity);
        assertEquals("OnDontKeepActivitiesEnabled false", received());

        plugin.logInWithRefreshToken(activity);
        Harness.approve(Harness.walletRequest(activity), wallet);
        String login = received();
        assertTrue(login, login.startsWith("OnLogInSuccess "));
        // substring(15) skips "OnLogInSuccess " (14 letters plus the space) to reach the JSON
        // payload.
        assertEquals(Harness.ADDRESS, new JSONObject(login.substring(15)).getJSONObject("user").getString("address"));

        plugin.getUserInfo();
        assertTrue(received().contains(Harness.ADDRESS));
        plugin.requestUserInfoWithRefreshToken(activity);
        assertTrue(received().startsWith("OnGetUserInfoSuccess "));

        plugin.sign(activity, "{\"address\":\"" + Harness.ADDRESS + "\",\"hashData\":[{\"type\":3,\"hash\":\"0xabc\"}]}");
        Harness.approve(Harness.walletRequest(activity), wallet);
        String sign = received();
        assertTrue(sign, sign.startsWith("OnSignSuccess "));
        // substring(14) skips "OnSignSuccess " (13 letters plus the space); the single hashData
        // item gives one result.
        assertEquals(1, new JSONObject(sign.substring(14)).getJSONArray("result").length());

        // After logOut, getUserInfo fails. logOutWithAccessToken likewise makes the refresh-token
        // request fail, so both logout paths are covered before logging in again.
        plugin.logOut();
        assertEquals("OnLogOut ", received());
        plugin.getUserInfo();
        assertTrue(received().startsWith("OnGetUserInfoError "));
        plugin.logOutWithAccessToken(activity);
        assertEquals("OnLogOut ", received());
        plugin.requestUserInfoWithRefreshToken(activity);
        assertTrue(received().startsWith("OnGetUserInfoError "));

        // A plain logIn still works after both logouts.
        plugin.logIn(activity);
        Harness.approve(Harness.walletRequest(activity), wallet);
        assertTrue(received().startsWith("OnLogInSuccess "));
    }

    @Test
    public void badParametersAnswerBadParameter() {
        // The expected error payload, with code 1 and message BadParameter.
        String badParameter = "{\"code\":1,\"message\":\"BadParameter\"}";
        // An empty client id and base URL, non-JSON sign data and a null activity are each
        // answered with the matching Error callback.
        plugin.init(activity, "", "");
        assertEquals("OnInitError " + badParameter, received());
        plugin.sign(activity, "not json");
        assertEquals("OnSignError " + badParameter, received());
        plugin.logIn(null);
        assertEquals("OnLogInError " + badParameter, received());
    }
}
