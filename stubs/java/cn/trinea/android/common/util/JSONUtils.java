/* Stand-in for the android-common library's JSONUtils (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * value of key as a String, or defaultValue when the object is null, the key is missing or
     * empty, or the value is not readable as a String
     */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null || StringUtils.isEmpty(key) || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * value of key as an int (numeric strings are accepted), or defaultValue
     */
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null || StringUtils.isEmpty(key) || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * value of key as a Boolean ("true"/"false" strings are accepted), or defaultValue
     */
    public static Boolean getBoolean(JSONObject jsonObject, String key, Boolean defaultValue) {
        if (jsonObject == null || StringUtils.isEmpty(key) || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
