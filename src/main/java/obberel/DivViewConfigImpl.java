/*
 * DivViewConfig whose card scroll logging threshold comes from DivViewConfigDefaults, which gives
 * 0.
 */
package obberel;

import com.yandex.div.core.DivViewConfig;

public final class DivViewConfigImpl implements DivViewConfig {
    public int getLogCardScrollSignificantThreshold() {
        return DivViewConfigDefaults.getDefaultLogScrollThreshold(this);
    }
}
