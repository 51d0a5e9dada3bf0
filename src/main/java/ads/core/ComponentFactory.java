/*
 * Abstract hook that takes a result, request parameters, callback and context, and returns an
 * AdResult.
 */
package ads.core;

import android.content.Context;

public abstract class ComponentFactory {
    public abstract AdResult attach(AdResult result, AdRequestParams params, AdResultCallback callback, Context context);
}
