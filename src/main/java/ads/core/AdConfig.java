/*
 * Wraps one mutable map from name to value, which starts empty; newInstance does the same as the
 * constructor.
 */
package ads.core;

import java.util.HashMap;

/**
 * Named configuration values of one ad, as the response gives them.
 */
public final class AdConfig {
    public final HashMap<String, String> values = new HashMap<>();

    public static AdConfig newInstance() {
        return new AdConfig();
    }
}
