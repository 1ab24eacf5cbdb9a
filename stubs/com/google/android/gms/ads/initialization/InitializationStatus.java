// Stand-in for Google Mobile Ads / AdMob (an ad service, not rebuilt here): the SDK's initialization status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
