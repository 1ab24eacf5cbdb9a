/*
 * Checks the sign flow of WemixAuthManager and the SignPayload parser. start makes a host
 * activity, initializes WemixSdk and installs a supported wallet, which the sign tests need. The
 * first test sends a transaction hash and a message item and has the wallet approve, expecting one
 * signature per item. The second shows that an item with nothing to sign fails before any wallet
 * request. The parser tests cover how hashData entries are chosen, defaulted or dropped, and that
 * an address is required.
 */
package com.talvevik.wemixauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvevik.wemixauth.a2a.ErrorCause;
import com.talvevik.wemixauth.a2a.WemixAuthManager;
import com.talvevik.wemixauth.a2a.WemixSdk;
import com.talvevik.wemixauth.a2a.data.HashData;
import com.talvevik.wemixauth.a2a.data.Memo;
import com.talvevik.wemixauth.a2a.data.MemoTheme;
import com.talvevik.wemixauth.a2a.data.MessageData;
import com.talvevik.wemixauth.a2a.data.SignData;
import com.talvevik.wemixauth.a2a.data.SignPayload;
import com.talvevik.wemixauth.a2a.data.SignResult;
import com.talvevik.wemixauth.a2a.data.SignType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import harness.Harness;
import harness.Heard;
import standin.wemix.WemixWallet;

@RunWith(RobolectricTestRunner.class)
public class WemixSignTest {
    private final WemixAuthManager manager = WemixAuthManager.getInstance();

    private Activity start() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WemixSdk.init(host, Harness.CLIENT_ID, Harness.wemix().baseUrl());
        Harness.installWallet(true);
        return host;
    }

    @Test
    public void theWalletSignsEachItemOfTheDeepLinksQuery() throws Exception {
        Activity host = start();
        // One TRANSACTION item with a hash and one MESSAGE item with a uint256 field and a red
        // memo, so the wallet gets two entries.
        List<SignData> data = Arrays.asList(
                new SignData(SignType.TRANSACTION, new HashData.Hash("0xabc"), null),
                new SignData(SignType.MESSAGE, new HashData.Message(Collections.singletonList(
                        new MessageData("uint256", "5", "amount"))), new Memo("memo", MemoTheme.RED)));
        Heard<SignResult> sign = new Heard<>();
        manager.sign(host, Harness.ADDRESS, data, sign);
        // The wallet is bound to the same ADDRESS that was passed to sign.
        Harness.approve(Harness.walletRequest(host), new WemixWallet(Harness.wemix(), Harness.ADDRESS));
        Harness.await(sign::done);

        List<String> signatures = sign.value.getSignatures();
        assertEquals(2, signatures.size());
        // Different items give different signatures, and toJson includes them.
        assertNotEquals(signatures.get(0), signatures.get(1));
        assertTrue(sign.value.toJson().contains(signatures.get(0)));
    }

    @Test
    public void signDataTheWalletCannotSignIsABadParameterAtOnce() throws Exception {
        Activity host = start();
        Heard<SignResult> empty = new Heard<>();
        manager.sign(host, Harness.ADDRESS, Collections.singletonList(
                new SignData(SignType.MESSAGE, new HashData.Message(Collections.emptyList()), null)), empty);
        // No await is needed: the error arrives at once, before any wallet request.
        assertEquals(ErrorCause.BadParameter, empty.error.getReason());
    }

    @Test
    public void theParserPrefersTheHashAndDropsItemsWithNothingToSign() throws Exception {
        // Three items: the first has both a hash and a message, the second an empty hash with a
        // message, and the third a null hash and no message.
        SignPayload payload = new SignPayload.Parser().parse("{\"address\":\"0x1\",\"hashData\":["
                + "{\"type\":3,\"hash\":\"0xff\",\"message\":[{\"type\":\"uint256\",\"value\":\"1\",\"name\":\"n\"}]},"
                + "{\"type\":2,\"hash\":\"\",\"message\":[{\"value\":\"7\"}],\"memo\":{\"text\":\"m\",\"theme\":\"red\"}},"
                + "{\"type\":2,\"hash\":null}]}");

        assertEquals("0x1", payload.getAddress());
        // The JSON has no accessToken, so it defaults to "".
        assertEquals("", payload.getAccessToken());
        // The third item has nothing to sign and is dropped, leaving two.
        assertEquals(2, payload.getSignDataList().size());
        // Where a hash is present, it is used instead of the message.
        assertEquals(new HashData.Hash("0xff"), payload.getSignDataList().get(0).getHashData());
        SignData message = payload.getSignDataList().get(1);
        // The missing type and name default to "", so the field reads as ("", "7", "").
        assertEquals(new HashData.Message(Collections.singletonList(new MessageData("", "7", ""))), message.getHashData());
        // The theme "red" maps to MemoTheme.RED.
        assertEquals(new Memo("m", MemoTheme.RED), message.getMemo());
    }

    @Test(expected = Exception.class)
    public void theParserNeedsAnAddress() throws Exception {
        // With no address key, parse throws, which the expected attribute requires.
        new SignPayload.Parser().parse("{\"hashData\":[]}");
    }
}
