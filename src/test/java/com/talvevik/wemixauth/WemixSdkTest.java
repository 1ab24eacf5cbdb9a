/*
 * Checks WemixSdk.init and its device-setting checks on a Robolectric activity, and checks how a
 * WemixResponse serializes its message. The options saved by init are read both raw from
 * WEMIX_PREFS and through TokenStorage, showing that they are stored encrypted yet read back
 * intact.
 */
package com.talvevik.wemixauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.talvevik.wemixauth.a2a.ErrorCause;
import com.talvevik.wemixauth.a2a.WemixResponse;
import com.talvevik.wemixauth.a2a.WemixSdk;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.json.util.TokenStorage;
import harness.Harness;

@RunWith(RobolectricTestRunner.class)
public class WemixSdkTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initStoresTheOptionsEncrypted() throws Exception {
        String baseUrl = Harness.wemix().baseUrl();

        assertEquals(ErrorCause.SdkInitSuccess, WemixSdk.init(activity, Harness.CLIENT_ID, baseUrl).getReason());

        String stored = activity.getSharedPreferences("WEMIX_PREFS", Context.MODE_PRIVATE).getString("WEMIX_OPTIONS", "");
        // The raw value must not contain the base URL in plain text.
        assertFalse(stored.contains(baseUrl));
        assertEquals(baseUrl, new TokenStorage(activity).getWemixOptions(activity).getBaseUrl());
    }

    @Test
    public void theDevicesSettingsAreReadAndDontKeepActivitiesStopsInit() throws Exception {
        assertFalse(WemixSdk.isDeveloperModeEnabled(activity));
        // The first check is false because the settings start unset; setting both to 1 turns on
        // developer mode and the don't-keep-activities option.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);

        assertTrue(WemixSdk.isDeveloperModeEnabled(activity));
        assertTrue(WemixSdk.isDontKeepActivitiesEnabled(activity));
        // With don't-keep-activities on, init returns DontKeepActivitiesEnabled rather than
        // SdkInitSuccess.
        assertEquals(ErrorCause.DontKeepActivitiesEnabled,
                WemixSdk.init(activity, Harness.CLIENT_ID, Harness.wemix().baseUrl()).getReason());
    }

    @Test
    public void aResponsesJsonCarriesAnyMessage() throws Exception {
        // The message holds a quote, a backslash and a newline, so it survives only if toJson
        // escapes them; parsing it back must give the same string.
        String message = "no \"client\" id\\\n";
        String json = WemixResponse.create(ErrorCause.InitializeError, new Exception(message)).toJson();
        assertEquals(message, new JSONObject(json).getString("message"));
    }
}
