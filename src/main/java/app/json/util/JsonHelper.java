/*
 * Returns the named string field of a JSONObject, or the given default when the key is null or
 * absent, or when reading throws.
 */
package app.json.util;

import org.json.JSONObject;

public class JsonHelper {
    public static String getStringOrDefault(JSONObject jsonObject, String name, String defaultValue) {
        try {

            if (!jsonObject.isNull(name)) {
                defaultValue = jsonObject.getString(name);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

}
