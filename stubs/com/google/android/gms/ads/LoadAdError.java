// Stand-in for Google Mobile Ads / AdMob (an ad service, not rebuilt here): an error while loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
