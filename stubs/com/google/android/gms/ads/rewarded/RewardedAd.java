// Stand-in for Google Mobile Ads / AdMob (an ad service, not rebuilt here): a rewarded ad that loads
// on the main looper and, when shown once, grants one reward and records the verification custom data.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardedAd {
    public static final List<String> shownCustomData =
            Collections.synchronizedList(new ArrayList<String>());

    @SuppressWarnings("unused")
    private final String adUnitId;
    private ServerSideVerificationOptions options;
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Always hands back an ad on the main looper and never calls onAdFailedToLoad, whereas AdMob
     * fetches one and may fail.
     */
    public static void load(Context context, final String adUnitId, AdRequest request,
            final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs synchronously: showed, impression, reward and dismissal all fire before returning,
     * whereas AdMob dismisses only when the user closes the ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback cb = callback;
        boolean alreadyShown;
        synchronized (this) {
            alreadyShown = shown;
            shown = true;
        }
        if (alreadyShown) {
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(new AdError(1,
                        "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        }
        shownCustomData.add(options == null ? null : options.getCustomData());
        if (listener != null) {
            listener.onUserEarnedReward(new Reward());
        }
        if (cb != null) {
            cb.onAdDismissedFullScreenContent();
        }
    }

    private static final class Reward implements RewardItem {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }
}
