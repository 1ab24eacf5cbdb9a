// Stand-in for the Adjust Xiaomi referrer plugin (an ad-attribution service, not rebuilt here):
// there is no Xiaomi store here, so no referrer is ever read.
package com.adjust.sdk.xiaomi;

import android.content.Context;
import android.util.Log;

public final class AdjustXiaomiReferrer {
    private AdjustXiaomiReferrer() {
    }

    public static void readXiaomiReferrer(Context context) {
        Log.d("Adjust", "no Xiaomi store available; no referrer was read");
    }
}
