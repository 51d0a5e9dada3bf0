/*
 * Base for parsed response sections; the mediation settings stay null until the parser calls
 * setSettings.
 */
package ads.core;

/**
 * A parsed ad response section: its mediation settings and the ads it holds. A subclass counts its
 * ads through getCount or getSize; each reads through the other.
 */
public abstract class AdResult {
    private AdSettings settings;

    public AdSettings getSettings() {
        return settings;
    }

    public void setSettings(AdSettings settings) {
        this.settings = settings;
    }

    public int getCount() {
        return getSize();
    }

    public int getSize() {
        return getCount();
    }
}
