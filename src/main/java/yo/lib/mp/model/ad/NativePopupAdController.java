/*
 * Base for popup ad controllers; the no-argument openDialog forwards to the abstract overload with
 * a null callback.
 */
package yo.lib.mp.model.ad;

import callback.Callback;

public abstract class NativePopupAdController {
    public abstract void dispose();

    public final void openDialog() {
        openDialog(null);
    }

    public abstract void openDialog(Callback callback);
}
