// Stand-in for Google Mobile Ads / AdMob (an ad service, not rebuilt here): called when a reward is earned.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(@NonNull RewardItem item);
}
