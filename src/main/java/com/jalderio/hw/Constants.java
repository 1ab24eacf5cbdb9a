/*
 * Fixed payment settings: a test wallet environment, USD and US, card networks, auth methods and
 * gateway tokenization parameters. It also holds client values taken from the current SdkConst
 * environment.
 */
package com.jalderio.hw;

import com.google.android.gms.wallet.WalletConstants;
import com.jalderio.h5.SdkConst;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Constants {
    public static final int PAYMENTS_ENVIRONMENT = WalletConstants.ENVIRONMENT_TEST;

    public static final String CURRENCY_CODE = "USD";
    public static final String COUNTRY_CODE = "US";

    public static final String PAYMENT_GATEWAY_TOKENIZATION_NAME = "example";

    /**
     * Double-brace initialization creates an anonymous HashMap subclass, and the map stays mutable
     * even though the field is final.
     */
    public static final HashMap<String, String> PAYMENT_GATEWAY_TOKENIZATION_PARAMETERS =
            new HashMap<String, String>() {{
        put("gateway", PAYMENT_GATEWAY_TOKENIZATION_NAME);
        put("gatewayMerchantId", "exampleGatewayMerchantId");
    }};

    public static final List<String> SUPPORTED_NETWORKS = Arrays.asList("AMEX", "DISCOVER", "JCB", "MASTERCARD", "VISA");
    public static final List<String> SUPPORTED_METHODS = Arrays.asList("PAN_ONLY", "CRYPTOGRAM_3DS");

    /**
     * Both values are read from SdkConst.getEnv() once, when this class first loads, and do not
     * follow later environment changes.
     */
    public static final String CLIENT_ID = SdkConst.getEnv().WEMIX_CLIENT_ID;
    public static final String BASE_URL = SdkConst.getEnv().WEMIX_BASE_URL;

    public static final List<String> SHIPPING_SUPPORTED_COUNTRIES = Arrays.asList("US", "GB");
}
