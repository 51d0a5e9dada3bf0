/*
 * Only carries an ad media together with the myTarget SdkSettings and Context it goes with, as
 * three final public fields set once by the constructor; create is a static shorthand for it.
 */
package ads.core;

import android.content.Context;

import com.my.target.SdkSettings;

/**
 * Sends the stats of one ad media, with the SDK settings and context it was made with.
 */
public class AdBuilder {
    public final AdMedia media;
    public final SdkSettings settings;
    public final Context context;

    public AdBuilder(AdMedia media, SdkSettings settings, Context context) {
        this.media = media;
        this.settings = settings;
        this.context = context;
    }

    public static AdBuilder create(AdMedia media, SdkSettings settings, Context context) {
        return new AdBuilder(media, settings, context);
    }
}
