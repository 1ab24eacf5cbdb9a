/*
 * Drives the game's wemixAuth, wemixLogout and wemixSign calls from end to end. The game opens a
 * wallet request, Harness.approve answers it with a WemixWallet, and the test checks the game's
 * answer and the signed transactions the game server records. setUp starts the game, makes a
 * wallet for Harness.ADDRESS and installs a supported wallet so that requests can go out.
 * signRequest builds the page's request to exchange 5 tokens for item 1001. The failure test
 * varies that request: it drops fields, blanks the token, or leaves the wallet without an answer.
 */
package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jalderio.hw.WemixMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import harness.Game;
import harness.Harness;
import standin.game.GameServer;
import standin.wemix.WemixWallet;

@RunWith(RobolectricTestRunner.class)
public class WemixInGameTest {
    private Game game;
    private WemixWallet wallet;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        wallet = new WemixWallet(Harness.wemix(), Harness.ADDRESS);
        Harness.installWallet(true);
    }

    /** The page's sign request: exchange 5 tokens for item 1001. */
    private String signRequest(String accessToken) {
        JsonObject data = new JsonObject();
        // These are the game server's endpoint for the unsigned transaction and the one the signed
        // result goes to, which the second test reads back as game.server.signedTxs.
        data.addProperty("unsignedTx", game.server.url(GameServer.UNSIGNED_TX));
        data.addProperty("sendSignedTx", game.server.url(GameServer.SEND_SIGNED_TX));
        data.addProperty("AccessToken", accessToken);
        data.addProperty("ServerCode", "12");
        data.addProperty("CharacterUID", "12_abc");
        data.addProperty("playerKey", "abc");
        data.addProperty("Region", "westus2");
        data.addProperty("ServerName", "Alpha");
        data.addProperty("WalletAddress", Harness.ADDRESS);
        // Amount is given in whole tokens; the signed message shows it as 5 × 10^18, that is
        // "5000000000000000000".
        data.addProperty("Amount", "5");
        data.addProperty("transactionType", "1");
        data.addProperty("ItemCode", "1001");
        data.addProperty("AccountUID", "abc");
        return data.toString();
    }

    @Test
    public void wemixAuthLogsInThroughTheWalletAndWemixLogoutForgets() throws Exception {
        game.call("wemixAuth", "{}");
        Harness.approve(Harness.walletRequest(game.activity), wallet);

        JsonObject auth = game.answer("wemixAuth");
        assertTrue(auth.get("ret").getAsBoolean());
        assertEquals(Harness.ADDRESS, auth.get("address").getAsString());
        assertFalse(auth.get("token").getAsString().isEmpty());
        assertFalse(auth.get("userId").getAsString().isEmpty());
        // wemixUser is private, so reflection reads it to show that login kept the user and logout
        // cleared it.
        assertNotNull(ReflectionHelpers.getField(WemixMgr.getInstance(), "wemixUser"));

        game.call("wemixLogout", "");
        assertNull(ReflectionHelpers.getField(WemixMgr.getInstance(), "wemixUser"));
    }

    @Test
    public void wemixSignHasTheWalletSignTheServersDataAndSendsIt() throws Exception {
        // Counts signed transactions first so that the new one can be read at index sent.
        int sent = game.server.signedTxs.size();
        game.call("wemixSign", signRequest("game-token"));
        Harness.approve(Harness.walletRequest(game.activity), wallet);

        JsonObject sign = game.answer("wemixSign");
        assertTrue(sign.get("ret").getAsBoolean());
        JsonObject tx = game.server.signedTxs.get(sent);
        assertTrue(tx.get("signature").getAsString().startsWith("0x"));
        String message = tx.getAsJsonObject("hash").get("message").toString();
        assertTrue(message, message.contains("\"5000000000000000000\""));
        // The item code appears as a zero-padded 64-digit hex word; 1001 is 0x3e9.
        assertTrue(message, message.contains(String.format("0x%064x", 1001)));
    }

    @Test
    public void aMissingFieldARefusedRequestOrNoSignatureAnswersFailure() {
        game.call("wemixSign", "{\"unsignedTx\":\"" + game.server.url(GameServer.UNSIGNED_TX) + "\"}");
        // With only unsignedTx given, the answer carries status -1.
        assertEquals(-1, game.answer("wemixSign").get("status").getAsInt());

        game.call("wemixSign", signRequest(""));
        // An empty AccessToken is answered with ret false rather than status -1.
        assertFalse(game.answer("wemixSign").get("ret").getAsBoolean());

        game.call("wemixSign", signRequest("game-token"));
        // Coming back from the wallet without approving leaves no signature, which also answers
        // status -1.
        Harness.comeBack(Harness.walletRequest(game.activity));
        assertEquals(-1, game.answer("wemixSign").get("status").getAsInt());
    }
}
