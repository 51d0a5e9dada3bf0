/*
 * addNetwork keeps the order of calls and keeps duplicates; nothing here removes a network once
 * added.
 */
package ads.core;

import java.util.ArrayList;

/**
 * Mediation settings of a response: the ad networks to load the ad from, in order.
 */
public class AdSettings {
    private final ArrayList<AdUnit> networks = new ArrayList<>();

    public void addNetwork(AdUnit network) {
        networks.add(network);
    }

    /**
     * Valid once at least one network is named.
     */
    public boolean isValid() {
        return !networks.isEmpty();
    }
}
