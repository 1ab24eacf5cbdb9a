/*
 * Holds two fixed sets of endpoint URLs, client IDs and an environment name, one for live and one
 * for stage, and picks between them with a build flag. The flag is copied when the class
 * initializes and nothing here reassigns it, so getEnv returns the same instance each time. Other
 * public fields are plain mutable defaults.
 */
package com.jalderio.h5;

import com.valdaria.mir2m.ydcq.BuildConfig;

public class SdkConst {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static Boolean isLive = BuildConfig.isLive;

    /**
     * Arguments follow the constructor's parameter order; the sixth is an environment name,
     * "production" here and "sandbox" in STAGE.
     */
    public static SDKEnvironment LIVE = new SDKEnvironment(
            "https://client.game.example/t5game_res_kr/appindex.html",
            "https://auth-api.game.example/auth/apple/loginResult",
            "https://global.game.example/adVerify",
            "YOUR_WEMIX_CLIENT_ID_LIVE",
            "https://oauth.wemixnetwork.com",
            "production",
            "https://pay.game.example/pay/payVerifyConsume"
    );

    public static SDKEnvironment STAGE = new SDKEnvironment(
            "https://stage-cdn.game.example/t5game_res_kr_test/appindex.html",
            "https://stage-api.game.example/auth/apple/loginResult",
            "https://stage-login.game.example/adVerify",
            "YOUR_WEMIX_CLIENT_ID_STAGE",
            "https://stg-oauth.wemixnetwork.com",
            "sandbox",
            "https://stage-pay.game.example/pay/payVerifyConsume"
    );

    /**
     * True yields LIVE and false yields STAGE.
     */
    public static SDKEnvironment getEnv() {
        return isLive ? LIVE : STAGE;
    }

    public static boolean IsLocal = false;

    public static boolean IsLog = false;

    /**
     * Not final, so callers may overwrite these defaults at runtime.
     */
    public static String GID = "1";
    public static String PID = "2";
    public static String REFER = "";

    public static String GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";


    /**
     * Simple value holder whose fields are set by the constructor but stay public and non-final.
     */
    public static class SDKEnvironment {
        public String LOGIN_URL;
        public String APPLE_LOGIN_URL;
        public String AD_REWARD_BACK;
        public String WEMIX_CLIENT_ID;
        public String WEMIX_BASE_URL;

        public String ADJUST_CONFIG;

        public String PAY_VERIFY_URL;

        public SDKEnvironment(String LOGIN_URL, String APPLE_LOGIN_URL, String AD_REWARD_BACK, String WEMIX_CLIENT_ID, String WEMIX_BASE_URL, String ADJUST_CONFIG, String PAY_VERIFY_URL) {
            this.LOGIN_URL = LOGIN_URL;
            this.APPLE_LOGIN_URL = APPLE_LOGIN_URL;
            this.AD_REWARD_BACK = AD_REWARD_BACK;

            this.WEMIX_CLIENT_ID = WEMIX_CLIENT_ID;
            this.WEMIX_BASE_URL = WEMIX_BASE_URL;
            this.ADJUST_CONFIG = ADJUST_CONFIG;

            this.PAY_VERIFY_URL = PAY_VERIFY_URL;
        }
    }
}
