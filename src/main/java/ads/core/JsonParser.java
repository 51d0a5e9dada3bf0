/*
 * Reads an optional color string from JSON and falls back to the default when the string is
 * missing, empty or cannot be parsed.
 */
package ads.core;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

public abstract class JsonParser {

  public static int optColor(JSONObject source, String key, int def) {
    String value = source.optString(key);

    if (!TextUtils.isEmpty(value)) {
      try {
        return Color.parseColor(value);
      } catch (Throwable t) {
        Logger.error("JsonParser: Error parsing color " + value);
      }
    }

    return def;
  }
}
