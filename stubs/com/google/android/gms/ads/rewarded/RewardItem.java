// Stand-in for Google Mobile Ads / AdMob (an ad service, not rebuilt here): a reward's type and amount.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
