/*
 * Loading this class reads Disposable.Companion; initialize has an empty body, so calling it only
 * forces that class load.
 */
package obberel;

import com.yandex.div.core.Disposable;

public abstract class DivCoreStubs {
    static {
        Disposable.Companion companion = Disposable.Companion;
    }

    public static void initialize() {
    }
}
