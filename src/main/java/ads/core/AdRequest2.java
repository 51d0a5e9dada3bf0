/*
 * Holds one ad load request: a fixed placement, format and session, plus values that callers set
 * before loading, namely timeout, weight, a result section, markup and string parameters. Fields
 * are public, and setters and getters also reach them. The stats object is created together with
 * the request and stays tied to it.
 */
package ads.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad loading request.
 * <p/>
 * Use {@link #create(String, String, String)} to create a request.
 */
public final class AdRequest2 {

    public final AdData stats = AdData.create();
    /**
     * Only putParam keeps this map free of empty keys and null values; code that writes to the
     * public field directly skips those checks.
     */
    public final HashMap params = new HashMap();
    public final String placementId;
    public final String adFormat;
    public final String sessionId;
    public int timeout = 10000;
    public float weight = 0;
    public AdResult section;
    public String markup;

    public AdRequest2(String placementId, String adFormat, String sessionId) {
        this.placementId = placementId;
        this.adFormat = adFormat;
        this.sessionId = sessionId;
    }

    public static AdRequest2 create(String placementId, String adFormat, String sessionId) {
        return new AdRequest2(placementId, adFormat, sessionId);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMarkup(String markup) {
        this.markup = markup;
    }

    public void putParam(String name, String value) {
        // A null or empty name is ignored without an error.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // A null value removes the entry, so putParam("k", null) clears an earlier "k" instead of
        // storing null.
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    public void setSection(AdResult section) {
        this.section = section;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Map getParams() {
        // Returns a shallow copy, so the caller's changes never reach the request, and later
        // putParam calls do not show up in a copy taken earlier.
        return new HashMap(params);
    }

    public String getMarkup() {
        return markup;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public float getWeight() {
        return weight;
    }

    public AdResult getSection() {
        return section;
    }

    public AdData getStats() {
        return stats;
    }

    /**
     * @return maximum waiting time for loading, default is 10000
     */
    public int getTimeout() {
        return timeout;
    }
}
