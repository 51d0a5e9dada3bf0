/*
 * Default for DivVisibilityChangeListener: loading the class reads its STUB, and
 * notifyVisibilityChanges leaves the map it receives untouched.
 */
package obberel;

import com.yandex.div.core.DivVisibilityChangeListener;

import java.util.Map;

public abstract class VisibilityListenerStubs {
    static {
        DivVisibilityChangeListener divVisibilityChangeListener = DivVisibilityChangeListener.STUB;
    }

    public static void notifyVisibilityChanges(Map map) {
    }
}
