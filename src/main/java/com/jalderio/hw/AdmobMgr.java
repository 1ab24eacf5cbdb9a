/*
 * Loads and shows AdMob rewarded video ads through a single cached RewardedAd held by a lazily
 * created singleton. initialize starts the Mobile Ads SDK and requests the first ad without
 * waiting for initialization to finish. showRewardedVideo either shows the cached ad, tagged with
 * the user id for server-side verification, or starts a load and returns. The load, show and
 * dismiss callbacks all write rewardedAd and isLoadingAd, and a null rewardedAd is what lets
 * loadRewardedAd request again.
 */
package com.jalderio.hw;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.jalderio.main.MainActivity;

import java.security.GeneralSecurityException;

public class AdmobMgr {
    public static final String TAG = "Admob";
    private static AdmobMgr _ins;
    /**
     * The ad that is ready to show, or null when none is loaded. It is set in onAdLoaded and
     * cleared when an ad is dismissed, fails to show or fails to load.
     */
    private RewardedAd rewardedAd;
    /**
     * True from the start of a load until its load callback runs. showRewardedVideo checks it so
     * it does not request a second ad while one is pending.
     */
    private boolean isLoadingAd;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    private String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static AdmobMgr getInstance(){
        if (null == _ins){
            _ins = new AdmobMgr();
            // The consent manager is attached once, on first creation, using MainActivity.ma, so
            // MainActivity.ma must be set before the first getInstance call.
            _ins.googleMobileAdsConsentManager =  GoogleMobileAdsConsentManager.getInstance(MainActivity.ma);
        }
        return _ins;
    }

    public void initialize() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(MainActivity.ma, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG,"admob sdk initialize finish");
            }
        });
        loadRewardedAd();
    }

    /**
     * When no ad is loaded this returns without showing anything. The caller is not notified and
     * must call again once a load completes.
     */
    public void showRewardedVideo(String userId) {
        if (rewardedAd == null) {
            if(!isLoadingAd) loadRewardedAd();
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            return;
        }
        // userId is passed as custom data so that server-side reward verification can tie the
        // reward to that user.
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().setCustomData(userId).build();
        rewardedAd.setServerSideVerificationOptions(options);
        // Replaces the callback set in onAdLoaded. For this show, a dismissal also triggers a
        // reload, but only when the consent manager allows ad requests.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG,"onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG,"onAdFailedToShowFullScreenContent");
                rewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                Log.d(TAG,"onAdDismissedFullScreenContent");
                if (googleMobileAdsConsentManager.canRequestAds()) {
                    loadRewardedAd();
                }
            }
        });
        rewardedAd.show(
                MainActivity.ma,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        try {
                            // A GeneralSecurityException from building or running the verifier is
                            // only logged; the reload below runs in both cases.
                            RewardedAdsVerifier verifier = new RewardedAdsVerifier.Builder().fetchVerifyingPublicKeysWith(RewardedAdsVerifier.KEYS_DOWNLOADER_INSTANCE_PROD).build();
                            verifier.verify(RewardedAdsVerifier.REWARD_URL);
                            Log.d(TAG, "The user earned the reward.");
                        } catch (GeneralSecurityException e) {
                            Log.d(TAG, "The user earn the reward fail.");
                        }
                        // loadRewardedAd only requests when rewardedAd is null, so whether this
                        // starts a load depends on whether a dismiss or failure callback has
                        // already cleared the ad.
                        loadRewardedAd();
                    }
                });
    }

    private void loadRewardedAd() {
        // The only guard here is a null rewardedAd; the isLoadingAd check lives in
        // showRewardedVideo.
        if (rewardedAd == null) {
            isLoadingAd = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    MainActivity.ma,
                    AD_UNIT_ID,
                    adRequest,
                    new RewardedAdLoadCallback() {
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            isLoadingAd = false;
                            // This default callback clears the ad on dismiss or show failure
                            // without reloading. showRewardedVideo replaces it with one that
                            // reloads.
                            rewardedAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            Log.d(TAG, "Ad showed fullscreen content.");
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            Log.d(TAG, "Ad recorded an impression.");
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            Log.d(TAG, "Ad was clicked.");
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            Log.d(TAG, "Ad dismissed fullscreen content.");
                                            rewardedAd = null;
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(
                                                @NonNull AdError adError) {
                                            Log.e(TAG, "Ad failed to show fullscreen content.");
                                            rewardedAd = null;
                                        }
                                    });
                            Log.d(TAG, "Ad was loaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            Log.d(TAG,adError.toString());
                            rewardedAd = null;
                            isLoadingAd = false;
                        }
                    });
        }
    }


}
