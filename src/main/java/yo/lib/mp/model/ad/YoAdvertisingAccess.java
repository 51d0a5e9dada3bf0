/*
 * Process-wide holder for two AdManager references kept in static fields, so every caller sees the
 * same values. Nothing here assigns them, so both read null until a setter runs.
 */
package yo.lib.mp.model.ad;

import ads3.AdManager;

public final class YoAdvertisingAccess {
    public static final YoAdvertisingAccess INSTANCE = new YoAdvertisingAccess();
    private static AdManager advertising;
    private static AdManager primaryAdvertising = null;

    private YoAdvertisingAccess() {
    }

    public static final AdManager getAdvertising() {
        return advertising;
    }

    public static void getAdvertising$annotations() {
    }

    public static final void setAdvertising(AdManager advertising) {
        YoAdvertisingAccess.advertising = advertising;
    }

    public final AdManager getPrimaryAdvertising() {
        return primaryAdvertising;
    }

    /**
     * Although this is an instance method reached through INSTANCE, it writes the static field, so
     * the change is shared by everyone.
     */
    public final void setPrimaryAdvertising(AdManager primaryAdvertising) {
        YoAdvertisingAccess.primaryAdvertising = primaryAdvertising;
    }
}
