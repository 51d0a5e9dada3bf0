/*
 * Gives every ad event an empty default, so a subclass overrides only the callbacks it cares
 * about; the load failure callback carries a numeric code and a message.
 */
package ads3;

/**
 * Receives the events of one ad request, from load to close. Each callback does nothing unless
 * overridden, so a listener picks only the events it needs.
 */
public abstract class AdEventListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode, String internalMessage) {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
