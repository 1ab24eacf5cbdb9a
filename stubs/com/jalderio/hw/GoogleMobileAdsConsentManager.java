// Stand-in for the app's ad-consent helper (an ad service, not rebuilt here): no consent form is
// required where this stand-in runs, so ads may always be requested.
package com.jalderio.hw;

import android.content.Context;

public final class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;

    private GoogleMobileAdsConsentManager() {
    }

    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager();
        }
        return instance;
    }

    public boolean canRequestAds() {
        return true;
    }
}
