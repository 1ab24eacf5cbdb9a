// Stand-in for the rewarded-ad callback verifier (part of the ad service, not rebuilt here). Its keys
// downloader fetches nothing and holds no verifying keys, so verify() always refuses.
package com.jalderio.hw;

import android.net.Uri;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.Map;

public class RewardedAdsVerifier {
    public static final KeysDownloader KEYS_DOWNLOADER_INSTANCE_PROD = new KeysDownloader();
    public static final String REWARD_URL = "https://rewards.example/ssv";

    private final KeysDownloader keysDownloader;

    private RewardedAdsVerifier(KeysDownloader keysDownloader) {
        this.keysDownloader = keysDownloader;
    }

    /**
     * The callback URL must carry a signature and the id of a key the downloader holds.
     */
    public void verify(String rewardUrl) throws GeneralSecurityException {
        Uri uri = Uri.parse(rewardUrl);
        String signature = uri.getQueryParameter("signature");
        String keyId = uri.getQueryParameter("key_id");
        if (signature == null || signature.isEmpty() || keyId == null || keyId.isEmpty()) {
            throw new GeneralSecurityException("missing signature or key_id");
        }
        if (keysDownloader == null || !keysDownloader.keys.containsKey(keyId)) {
            throw new GeneralSecurityException("unknown key_id: " + keyId);
        }
    }

    /** Fetches nothing, so it holds no verifying keys. */
    public static final class KeysDownloader {
        final Map<String, PublicKey> keys = Collections.emptyMap();

        private KeysDownloader() {
        }
    }

    public static class Builder {
        private KeysDownloader keysDownloader;

        public Builder fetchVerifyingPublicKeysWith(KeysDownloader keysDownloader) {
            this.keysDownloader = keysDownloader;
            return this;
        }

        public RewardedAdsVerifier build() {
            return new RewardedAdsVerifier(keysDownloader);
        }
    }
}
