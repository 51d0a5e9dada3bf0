/*
 * Looks up a string under a key, giving null instead of throwing or returning empty text when the
 * object, the key or the value is absent.
 */
package p6;

import org.json.JSONObject;

/**
 * Reads values from org.json objects without throwing.
 */
public class JsonObjectUtil {
    /**
     * Null when the object is null or has no value (or a JSON null) under the key.
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        // A number or boolean stored under the key comes back as its text.
        return json.optString(key);
    }
}
