/*
 * Exercises WemixAuthManager's login, user info, token refresh and logout flows against a
 * WemixServer and a WemixWallet from Harness. setUp initializes WemixSdk with a new host activity
 * and logs out, because the manager is a shared instance and could otherwise carry a token from
 * another test. tearDown restores reachability, which two tests turn off. approved starts a login,
 * answers the wallet request the host opened and waits for the callback, and the tests that need a
 * logged-in state go through it. Heard collects a callback's value or error; tokens saved by
 * TokenStorage are checked both raw in WEMIX_PREFS and decrypted.
 */
package com.talvevik.wemixauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.talvevik.wemixauth.a2a.ErrorCause;
import com.talvevik.wemixauth.a2a.WemixAuthManager;
import com.talvevik.wemixauth.a2a.WemixError;
import com.talvevik.wemixauth.a2a.WemixSdk;
import com.talvevik.wemixauth.a2a.data.AccessToken;
import com.talvevik.wemixauth.a2a.data.AuthResult;
import com.talvevik.wemixauth.a2a.data.AuthResultWithUserInfo;
import com.talvevik.wemixauth.a2a.data.WemixUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BiConsumer;

import app.json.util.TokenStorage;
import harness.Harness;
import harness.Heard;
import standin.wemix.WemixServer;
import standin.wemix.WemixWallet;

@RunWith(RobolectricTestRunner.class)
public class WemixLoginTest {
    /**
     * getInstance returns the same manager in every test, which is why setUp logs it out.
     */
    private final WemixAuthManager manager = WemixAuthManager.getInstance();
    private WemixServer server;
    private WemixWallet wallet;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = Harness.wemix();
        wallet = new WemixWallet(server, Harness.ADDRESS);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        WemixSdk.init(host, Harness.CLIENT_ID, server.baseUrl());
        manager.logOut();
    }

    @After
    public void tearDown() {
        server.setReachable(true);
    }

    /** The login, with the user approving it in the wallet. */
    private <T> Heard<T> approved(BiConsumer<Activity, Heard<T>> logIn) throws Exception {
        // Installs a supported wallet so that logIn reaches the wallet instead of failing as not
        // installed.
        Harness.installWallet(true);
        Heard<T> heard = new Heard<>();
        logIn.accept(host, heard);
        // The host must have started the wallet request before approve can answer it, so logIn
        // runs first.
        Harness.approve(Harness.walletRequest(host), wallet);
        Harness.await(heard::done);
        return heard;
    }

    private SharedPreferences prefs() {
        // Reads the preferences file directly, without the decryption that TokenStorage applies,
        // to see what the SDK actually wrote.
        return host.getSharedPreferences("WEMIX_PREFS", Context.MODE_PRIVATE);
    }

    @Test
    public void logInThenGetUserInfo() throws Exception {
        Heard<AuthResult> login = approved(manager::logIn);
        assertNull(login.error);

        Heard<WemixUser> user = new Heard<>();
        manager.getUserInfo(user);
        Harness.await(user::done);
        assertEquals(Harness.ADDRESS, user.value.getAddress());
    }

    @Test
    public void logInWithUserInfo() throws Exception {
        Heard<AuthResultWithUserInfo> login = approved(manager::logInWithUserInfo);
        assertEquals(Harness.ADDRESS, login.value.getUser().getAddress());
    }

    @Test
    public void logInWithRefreshTokenStoresTheTokenEncrypted() throws Exception {
        Heard<AuthResultWithUserInfo> login = approved(manager::logInWithRefreshToken);

        String token = login.value.getAccessToken().getAccessToken();
        assertEquals(Harness.ADDRESS, login.value.getUser().getAddress());
        // The raw stored value must not contain the token in plain text, yet TokenStorage reads
        // back the same token.
        assertFalse(prefs().getString("WEMIX_AUTH_TOKEN", "").contains(token));
        assertEquals(token, new TokenStorage(host).getAccessToken(host).getAccessToken());
    }

    @Test
    public void requestUserInfoWithRefreshTokenRefreshesAnExpiredTokenOnce() throws Exception {
        Heard<AuthResultWithUserInfo> login = approved(manager::logInWithRefreshToken);
        String expired = login.value.getAccessToken().getAccessToken();
        // Once the server treats the access token as expired, the plain user-info request is
        // refused, so requestUserInfoWithRefreshToken only succeeds by refreshing.
        server.expireAccessToken(expired);

        Heard<WemixUser> user = new Heard<>();
        manager.requestUserInfoWithRefreshToken(host, user);
        Harness.await(user::done);

        assertEquals(Harness.ADDRESS, user.value.getAddress());
        String refreshed = new TokenStorage(host).getAccessToken(host).getAccessToken();
        // The refresh stored a new access token that differs from the expired one.
        assertNotEquals(expired, refreshed);

        // The server refuses the expired token, then can't be reached for the refresh.
        server.expireAccessToken(refreshed);
        // Runs out pending main-looper work first so that the idle check below reacts only to the
        // new request.
        shadowOf(Looper.getMainLooper()).idle();
        Heard<WemixUser> cutOff = new Heard<>();
        manager.requestUserInfoWithRefreshToken(host, cutOff);
        // Busy-waits until the main looper has work, taken as the sign that the first request was
        // refused. Only then is the server cut off, so the refresh rather than the first call
        // meets the network failure.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        server.setReachable(false);
        Harness.await(cutOff::done);
        // The failure comes from the refresh, and the caller sees it as NetworkError.
        assertEquals(ErrorCause.NetworkError, cutOff.error.getReason());
    }

    @Test
    public void logOutForgetsTheTokenAndLogOutWithAccessTokenAlsoTheStoredOne() {
        AccessToken token = new AccessToken("access", "refresh", 3600, "Bearer");
        // Sets the token in memory and saves the same token in storage, so both places hold it
        // before logging out.
        manager.accessToken = token;
        new TokenStorage(host).saveAccessToken(host, token);

        manager.logOut();
        Heard<WemixUser> user = new Heard<>();
        manager.getUserInfo(user);
        // logOut dropped the in-memory token, so getUserInfo fails with IllegalState at once, with
        // no await needed.
        assertEquals(ErrorCause.IllegalState, user.error.getReason());
        assertEquals("accessToken is not found.", user.error.getMessage());
        // A plain logOut leaves the stored token in the preferences.
        assertTrue(prefs().contains("WEMIX_AUTH_TOKEN"));

        manager.accessToken = token;
        manager.logOutWithAccessToken(host);
        assertNull(manager.accessToken);
        // logOutWithAccessToken removes all four stored token keys.
        for (String key : new String[]{"WEMIX_AUTH_TOKEN", "WEMIX_REFRESH_TOKEN", "WEMIX_EXPIRES_IN", "WEMIX_TOKEN_TYPE"}) {
            assertFalse(key, prefs().contains(key));
        }
    }

    @Test
    public void aMissingWalletOpensItsPageAndAnOldOneIsNotSupported() {
        Heard<AuthResult> missing = new Heard<>();
        // No wallet is installed here, so logIn fails and starts an activity that opens the
        // wallet's page.
        manager.logIn(host, missing);
        assertEquals(ErrorCause.WemixWalletNotInstalled, missing.error.getReason());
        assertEquals("https://wallet.example/", shadowOf(host).getNextStartedActivity().getDataString());

        // Passing false installs a wallet that logIn reports as not supported.
        Harness.installWallet(false);
        Heard<AuthResult> old = new Heard<>();
        manager.logIn(host, old);
        assertEquals(ErrorCause.WemixWalletNotSupported, old.error.getReason());
    }

    @Test
    public void comingBackFromTheWalletWithoutAnAnswerIsCancelled() {
        Harness.installWallet(true);
        Heard<AuthResult> login = new Heard<>();
        manager.logIn(host, login);
        // comeBack returns from the wallet without any answer.
        Harness.comeBack(Harness.walletRequest(host));
        Harness.await(login::done);
        assertEquals(ErrorCause.Cancelled, login.error.getReason());
    }

    @Test
    public void anUnreachableServerEndsTheLogIn() {
        Harness.installWallet(true);
        // The server is made unreachable before the login starts.
        server.setReachable(false);
        Heard<AuthResult> login = new Heard<>();
        manager.logIn(host, login);
        Harness.await(login::done);
        assertEquals(ErrorCause.NetworkError, login.error.getReason());
    }

    @Test
    public void aStoredTokenThatIsNotCiphertextIsADecryptionError() {
        try {
            new TokenStorage(host).getAccessToken(host);
        } catch (Exception e) {
            // The reason is read from the cause, because getAccessToken wraps the WemixError in
            // the exception it throws.
            assertEquals(ErrorCause.DecryptionError, ((WemixError) e.getCause()).getReason());
            return;
        }
        // Reached only if getAccessToken returns normally.
        throw new AssertionError("no error");
    }
}
