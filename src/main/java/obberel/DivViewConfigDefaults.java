/*
 * Supplies the card scroll logging threshold for DivViewConfig implementations, returning 0 for
 * any config passed in; loading the class reads DivViewConfig.DEFAULT.
 */
package obberel;

import com.yandex.div.core.DivViewConfig;

public abstract class DivViewConfigDefaults {
    static {
        DivViewConfig divViewConfig = DivViewConfig.DEFAULT;
    }

    public static int getDefaultLogScrollThreshold(DivViewConfig _this) {
        return 0;
    }
}
