// Stand-in for the Adjust SDK (an ad-attribution service, not rebuilt here): push-payload helper.
package com.adjust.sdk;

import java.util.Map;

public final class Util {
    private Util() {
    }

    public static boolean isAdjustUninstallDetectionPayload(Map<String, String> data) {
        return data != null && "uninstall detection".equals(data.get("adjust_purpose"));
    }
}
