// Stand-in for Google Mobile Ads / AdMob (an ad service, not rebuilt here): initialization callback.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
