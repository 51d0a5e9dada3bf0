/*
 * A ConfigHolder that adds only a static create factory, so it sorts stats the same way.
 */
package ads.core;

/**
 * The statistics gathered for one request or list of items.
 */
public final class AdData extends ConfigHolder {
    public static AdData create() {
        return new AdData();
    }
}
