/*
 * Drives the game's pay bridge through Game.call and checks three things: the answer it sends, the
 * payment verifications the game server records, and the toast that is shown. Each test starts a
 * new Game and sets the same user first, because the verification fields come from that user data.
 * BillingClient.answerNextFlow sets the response of the next purchase flow; a pay call made
 * without it fails, as the unpaid case shows. newVerification finds a verification by purchase
 * token, because earlier purchases can be verified again and so appear in the list more than once.
 */
package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.jalderio.hw.T5UserData;
import com.jalderio.pay.GooglePayMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import harness.Game;
import harness.Harness;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * setUserData joins ServerCode and PlayerKey as "12_abc" for CharacterUID; the other tests
     * compare against these derived values.
     */
    private static final String USER = "{\"RegionID\":\"westus2\",\"ServerCode\":\"12\",\"ServerName\":\"Alpha\",\"PlayerKey\":\"abc\"}";
    /**
     * CustomParam carries the "RechargeID:" prefix; the last test shows that a CustomParam without
     * it starts no purchase.
     */
    private static final String PAY = "{\"PayID\":\"9\",\"ProductID\":\"gem_pack\",\"CustomParam\":\"RechargeID:7\"}";
    private Game game;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        game.call("setUserData", USER);
    }

    /** The verification of the one purchase made since the given count; earlier purchases are verified again too. */
    private JsonObject newVerification(int before) {
        // Takes a snapshot so that both loops read the same entries, even if more verifications
        // arrive meanwhile.
        List<JsonObject> all = new ArrayList<>(game.server.payVerifications);
        Set<String> old = new HashSet<>();
        // Collects the tokens verified before the call so that a later re-verification of an old
        // purchase is skipped; with before = 2 and tokens [a, b, a, c], the second loop skips a
        // and returns c.
        for (JsonObject order : all.subList(0, before)) {
            old.add(order.get("PurchaseToken").getAsString());
        }
        for (JsonObject order : all.subList(before, all.size())) {
            if (!old.contains(order.get("PurchaseToken").getAsString())) {
                return order;
            }
        }
        // Fails the test when every entry after before repeats an old token, and also when nothing
        // was added.
        throw new AssertionError("no new purchase verified");
    }

    @Test
    public void setUserDataKeepsTheCharacterForPay() {
        T5UserData user = T5UserData.getInstance();
        assertEquals("12_abc", user.CharacterUID);
        assertEquals("abc", user.AccountUID);
        // The pay server string carries ServerCode and ServerName from USER.
        assertEquals("2,12,Alpha", user.getPayServerStr());
        assertEquals("westus2", user.getRegionID());
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedVerifiedAndReported() {
        int before = game.server.payVerifications.size();
        // Makes the next purchase flow answer OK; only then does pay report ret true.
        BillingClient.answerNextFlow(BillingClient.BillingResponseCode.OK);
        game.call("pay", PAY);

        assertTrue(game.answer("pay").get("ret").getAsBoolean());
        // The asserted fields mix PAY (PayID, CustomParam) and USER (CharacterUID, RegionID,
        // ServerName), so the verification merges both.
        JsonObject order = newVerification(before);
        assertEquals("9", order.get("PayID").getAsString());
        assertEquals("RechargeID:7", order.get("CustomParam").getAsString());
        assertEquals("12_abc", order.get("CharacterUID").getAsString());
        assertEquals("westus2", order.get("RegionID").getAsString());
        assertEquals("Alpha", order.get("ServerName").getAsString());
    }

    @Test
    public void purchasesStillPurchasedAreVerifiedAgain() {
        int before = game.server.payVerifications.size();
        BillingClient.answerNextFlow(BillingClient.BillingResponseCode.OK);
        game.call("pay", PAY);
        game.answer("pay");
        String token = newVerification(before).get("PurchaseToken").getAsString();
        // Counts entries after the first verification; the await looks only past this count, so
        // the re-check must be a new entry with the same token.
        int verified = game.server.payVerifications.size();

        // Queries purchases again; Harness.await holds until the same token is verified anew.
        GooglePayMgr.getIns().resumeQueryPurchaseAsync();
        Harness.await(() -> new ArrayList<>(game.server.payVerifications).stream().skip(verified)
                .anyMatch(o -> token.equals(o.get("PurchaseToken").getAsString())));
    }

    @Test
    public void unpaidAndCancelledPurchasesFail() {
        // No answerNextFlow is set here, so the flow does not answer OK and pay fails.
        game.call("pay", PAY);
        assertFalse(game.answer("pay").get("ret").getAsBoolean());
        assertEquals("Unknown exception 6", ShadowToast.getTextOfLatestToast());

        // A user cancel is told apart from other failures by its own toast text.
        BillingClient.answerNextFlow(BillingClient.BillingResponseCode.USER_CANCELED);
        game.call("pay", PAY);
        assertFalse(game.answer("pay").get("ret").getAsBoolean());
        assertEquals("Cancel payment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCustomParamWithoutRechargeIdStartsNothing() {
        game.call("pay", "{\"PayID\":\"9\",\"ProductID\":\"gem_pack\",\"CustomParam\":\"7\"}");
        // No answer goes to the page; status 0 and isPaying false show the manager never entered a
        // purchase.
        assertTrue(game.silent());
        assertEquals(0, GooglePayMgr.getIns().status);
        assertFalse(GooglePayMgr.getIns().isPaying);
    }
}
