/*
 * Stores two timestamps in the settings as formatted strings under fixed keys and reads them back
 * as longs. The timestamp methods write the current time formatted by TimeUtil, and the getters
 * parse the stored string for the same key.
 */
package yo.lib.mp.model.options;

import time.TimeUtil;

import yo.lib.mp.model.YoModel;

/**
 * Settings related with advertising campaigns.
 */
public final class AdsSettings {
    public static final AdsSettings INSTANCE = new AdsSettings();

    private AdsSettings() {
    }

    public final long getPsiBuyUnlimitedTimestamp() {
        // The stored string is parsed back into a long; a missing key reads as null.
        return TimeUtil.parseTimestamp(YoModel.getSettings().getString("psiBuyUnlimitedTimestamp"));
    }

    /**
     * Reads the key written by timestampPsiDisplay; an unset key yields whatever parseTimestamp
     * returns for null.
     */
    public final long getPsiDisplayTimestamp() {
        return TimeUtil.parseTimestamp(YoModel.getSettings().getString("psiDisplayTimestamp"));
    }

    /**
     * Throws IllegalStateException without writing when formatting the current time returns null;
     * otherwise it overwrites the previous value.
     */
    public final void timestampPsiBuyUnlimited() {
        String timestamp = TimeUtil.formatTimestamp(TimeUtil.now());
        if (timestamp != null) {
            YoModel.getSettings().setString("psiBuyUnlimitedTimestamp", timestamp);
            return;
        }
        throw new IllegalStateException("Required value was null.");
    }

    /**
     * Same pattern under the psiDisplayTimestamp key, which getPsiDisplayTimestamp reads.
     */
    public final void timestampPsiDisplay() {
        String timestamp = TimeUtil.formatTimestamp(TimeUtil.now());
        if (timestamp != null) {
            YoModel.getSettings().setString("psiDisplayTimestamp", timestamp);
            return;
        }
        throw new IllegalStateException("Required value was null.");
    }
}
