package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import harness.Game;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    @Test
    public void traceEventTracksRevenueParamsOrTheCachedEvent() throws Exception {
        Game game = Game.start();
        int start = Adjust.tracked.size();

        game.call("traceEvent", "{\"eventName\":\"buy\",\"data\":{\"revenue\":1.99,\"currency\":\"USD\"},\"params\":{\"a\":\"1\"}}");
        game.call("traceEvent", "{\"eventName\":\"stage\",\"params\":{\"level\":\"3\"}}");
        game.call("traceEvent", "{\"eventName\":\"open\"}");
        game.call("traceEvent", "{\"eventName\":\"open\"}");

        AdjustEvent revenue = Adjust.tracked.get(start);
        assertEquals(1.99, revenue.getRevenue(), 0.0001);
        assertEquals("USD", revenue.getCurrency());
        assertEquals(Collections.emptyMap(), revenue.getCallbackParameters());
        AdjustEvent params = Adjust.tracked.get(start + 1);
        assertEquals("3", params.getCallbackParameters().get("level"));
        assertNull(params.getRevenue());
        assertSame(Adjust.tracked.get(start + 2), Adjust.tracked.get(start + 3));
        assertEquals("open", Adjust.tracked.get(start + 3).getEventToken());
    }
}
