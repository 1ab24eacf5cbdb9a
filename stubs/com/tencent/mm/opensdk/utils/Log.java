// Stand-in for WeChat OpenSDK (a sign-in service, not rebuilt here): logging forwarded to android.util.Log.
package com.tencent.mm.opensdk.utils;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
