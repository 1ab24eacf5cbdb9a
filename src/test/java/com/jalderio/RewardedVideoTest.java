/*
 * Checks that showRewardedVideo shows a loaded ad with the userId as custom data, and that a call
 * made before the next ad has loaded shows nothing. shownCustomData is static, so it is cleared
 * first to make the indices start at zero.
 */
package com.jalderio;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.Game;
import harness.Harness;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    @Test
    public void showRewardedVideoShowsForTheUserAndReloads() throws Exception {
        Game game = Game.start();
        RewardedAd.shownCustomData.clear();

        game.call("showRewardedVideo", "{\"userId\":\"player-1\"}");
        assertEquals("player-1", RewardedAd.shownCustomData.get(0));

        // The reload has not come in yet: no ad is ready, and no second load starts.
        game.call("showRewardedVideo", "{\"userId\":\"player-2\"}");
        assertEquals(1, RewardedAd.shownCustomData.size());

        Harness.await(() -> true);
        // After Harness.await the reload has arrived, so this call shows an ad again.
        game.call("showRewardedVideo", "{\"userId\":\"player-2\"}");
        assertEquals("player-2", RewardedAd.shownCustomData.get(1));
    }
}
