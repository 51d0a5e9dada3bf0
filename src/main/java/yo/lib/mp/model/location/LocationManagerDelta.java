/*
 * Five boolean flags record which parts of location state changed: all, selection,
 * lastGeoLocation, home and recents. Four are private with getter and setter pairs, while home is
 * a public field read and written directly. toString prints all five, one per line.
 */
package yo.lib.mp.model.location;

import kotlin.text.StringsKt;

public final class LocationManagerDelta {
    private boolean all;
    /**
     * Unlike the other flags, home has no accessors, so callers assign it directly.
     */
    public boolean home;
    private boolean lastGeoLocation;
    private boolean recents;
    private boolean selection;

    public final boolean getAll() {
        return this.all;
    }

    public final boolean getLastGeoLocation() {
        return this.lastGeoLocation;
    }

    public final boolean getRecents() {
        return this.recents;
    }

    public final boolean getSelection() {
        return this.selection;
    }

    public final void setAll(boolean all) {
        this.all = all;
    }

    public final void setLastGeoLocation(boolean lastGeoLocation) {
        this.lastGeoLocation = lastGeoLocation;
    }

    public final void setRecents(boolean recents) {
        this.recents = recents;
    }

    public final void setSelection(boolean selection) {
        this.selection = selection;
    }

    @Override
    public String toString() {
        // Builds one indented line per flag, with a leading newline, and trims the common indent
        // before returning.
        String line1 = "\n            all=" + this.all + "\n            selection=" + this.selection + "\n            lastGeoLocation=" + this.lastGeoLocation + "\n            home=" + this.home + "\n            recents=" + this.recents + "\n            ";
        // trimIndent also drops the blank first and last lines. So all=true with the rest false
        // yields five lines, from all=true down to recents=false, with no leading or trailing
        // newline.
        String text = StringsKt.trimIndent(line1);
        return text;
    }
}
