// Stand-in for the Adjust SDK (an ad-attribution service, not rebuilt here): keeps the config and
// records tracked events instead of sending them.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    private static final String TAG = "Adjust";

    public static final List<AdjustEvent> tracked =
            Collections.synchronizedList(new ArrayList<AdjustEvent>());

    private static volatile AdjustConfig config;
    private static volatile boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "trackEvent before onCreate, ignored: "
                    + (event == null ? null : event.getEventToken()));
            return;
        }
        tracked.add(event);
    }

    public static AdjustConfig getConfig() {
        return config;
    }
}
