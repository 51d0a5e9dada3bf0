/*
 * Immutable holder of one icon image, set in the constructor and read back through getIcon.
 */
package ads.core;

import content.AdImage;

/**
 * A banner nested in a video ad, shown with its icon.
 */
public class NativeAdAsset {
    private final AdImage icon;

    public NativeAdAsset(AdImage icon) {
        this.icon = icon;
    }

    public AdImage getIcon() {
        return icon;
    }
}
