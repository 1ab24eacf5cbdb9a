/*
 * Wraps the Adjust attribution SDK in a lazily created singleton. init configures and starts the
 * SDK, and traceEvent forwards game events built either from JSON or from a bare event token. init
 * must run before either traceEvent overload, because it creates the event cache that the
 * token-only path reads. On API 29 and above, init also hooks activity lifecycle callbacks so
 * Adjust hears about pauses and resumes.
 */
package com.jalderio.hw;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.Util;
import com.adjust.sdk.xiaomi.AdjustXiaomiReferrer;
import com.google.gson.JsonObject;
import com.jalderio.h5.SdkConst;
import com.jalderio.main.MainActivity;
import com.valdaria.mir2m.ydcq.R;

import java.util.HashMap;
import java.util.Map;

public class AdjustMgr {
    private static final String TAG = "ADJUST";
    private static AdjustMgr _ins;
    private  AdjustConfig config;

    /**
     * Cache of events keyed by event token. Only getEvent fills it, and it stays null until init
     * runs.
     */
    private Map<String, AdjustEvent> eventMap;

    public static AdjustMgr getInstance(){
        if (null == _ins){
            _ins = new AdjustMgr();
        }
        return _ins;
    }

    public void init(){

        eventMap = new HashMap<>();

        config = new AdjustConfig(MainActivity.ma, MainActivity.ma.getString(R.string.adjust_token), SdkConst.getEnv().ADJUST_CONFIG);
        config.setLogLevel(LogLevel.VERBOSE);
        // The Xiaomi referrer is read before Adjust.onCreate starts the SDK with this config.
        AdjustXiaomiReferrer.readXiaomiReferrer(MainActivity.ma);
        Adjust.onCreate(config);
        // Activity.registerActivityLifecycleCallbacks exists only from API 29 (Q), so on older
        // devices this class forwards no onPause or onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MainActivity.ma.registerActivityLifecycleCallbacks(new AdjustCallBack());
        }
    }

    private static final class AdjustCallBack implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d(TAG,"adjust callBack");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "adjust callBack");
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Returns one shared AdjustEvent per token: the first call for a token creates and stores it,
     * and later calls return that same instance.
     */
    private AdjustEvent getEvent(String eventToken){
        if(!eventMap.containsKey(eventToken)){
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            eventMap.put(eventToken,adjustEvent);
            Log.d(TAG,"createEvent:"+eventToken);
        }
        return eventMap.get(eventToken);
    }

    /**
     * Expects an eventName string. When both data and params are present, data wins. The data path
     * builds a fresh event and adds revenue only if revenue exists, in which case currency must
     * also be present or the call throws. Example: {eventName:"abc", data:{revenue:1.99,
     * currency:"USD"}} tracks abc with 1.99 USD. With neither key, the cached token event is
     * tracked.
     */
    public void traceEvent(JsonObject info){
        String eventName = info.get("eventName").getAsString();
        if(info.get("data") != null){
            JsonObject data = info.get("data").getAsJsonObject();
            AdjustEvent adjustEvent = new AdjustEvent(eventName);
            if(data.get("revenue") != null){
                adjustEvent.setRevenue(data.get("revenue").getAsFloat(),data.get("currency").getAsString());
            }
            Adjust.trackEvent(adjustEvent);
        }else if(info.get("params") != null){
            JsonObject param = info.get("params").getAsJsonObject();
            AdjustEvent adjustEvent = new AdjustEvent(eventName);
            // Each params value is read with getAsString, so values must be JSON primitives; an
            // object value throws.
            for(String key : param.keySet()){
                adjustEvent.addCallbackParameter(key,param.get(key).getAsString());
            }
            Adjust.trackEvent(adjustEvent);
        }else{
            traceEvent(eventName);
        }
    }

    public void traceEvent(String eventName){
        AdjustEvent adjustEvent = getEvent(eventName);
        Adjust.trackEvent(adjustEvent);
    }

    public static boolean isAdjustUninstallDetectionPayload(Map<String, String> eventData) {
        return Util.isAdjustUninstallDetectionPayload(eventData);
    }

}
