/*
 * Copies the hasAdditionalAds flag from a JSON settings object onto a content slot's enabled
 * state.
 */
package ads.core;

import org.json.JSONObject;

public class SettingsParser {

  public static SettingsParser create() {
    return new SettingsParser();
  }

  public void parse(JSONObject root, ContentSlot slot) {
    JSONObject settings = root.optJSONObject("settings");
    if (settings != null) {
      parseSettings(settings, slot);
    }
  }

  public final void parseSettings(JSONObject source, ContentSlot slot) {
    // A missing key keeps the slot's current enabled value. A missing settings object leaves the
    // slot untouched.
    boolean hasAdditionalAds = source.optBoolean("hasAdditionalAds", slot.isEnabled());
    slot.setEnabled(hasAdditionalAds);
  }
}
