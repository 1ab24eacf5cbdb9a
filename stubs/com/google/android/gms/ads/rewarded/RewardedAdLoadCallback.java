// Stand-in for Google Mobile Ads / AdMob (an ad service, not rebuilt here): rewarded ad load callbacks.
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(@NonNull RewardedAd ad) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }
}
