/*
 * Immutable stat. AdEventSender requests the event link, and ConfigHolder.merge filters stats by
 * their seconds.
 */
package ads.core;

/**
 * A statistic of an ad: its name, the tracking link it reports to, and the seconds it is due at.
 */
public class BaseStat {
    public final String name;
    public final String event;
    public final int seconds;

    public BaseStat(String name, String event, int seconds) {
        this.name = name;
        this.event = event;
        this.seconds = seconds;
    }
}
