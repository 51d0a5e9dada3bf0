/*
 * Holds one view id as a constant, and the private constructor blocks instances.
 */
package resources;

/**
 * View ids of the ad views, shared by the ad controllers.
 */
public final class ItemIds {
    public static final int ads_stub = yo.app.R.id.ads_stub;

    private ItemIds() {
    }
}
