/*
 * Settings built by copying values from a CardConfig, with an extra subtitle2 field that the
 * config does not fill.
 */
package ads.core;

/**
 * Settings copied from a {@link CardConfig} with an additional text value
 */
public class CardWithSubtitle extends AdSettings2 {

    private String subtitle2;

    private CardWithSubtitle() {
    }

    public static CardWithSubtitle fromConfig(CardConfig config) {
        // Fields are assigned one by one, so any inherited field not assigned below keeps its
        // default. Object values are shared by reference, not deep-copied. subtitle2 stays null
        // until setSubtitle2 is called.
        CardWithSubtitle source = new CardWithSubtitle();
        source.ctaText = config.ctaText;
        source.placement = config.placement;
        source.category = config.category;
        source.title = config.title;
        source.playable = config.playable;
        source.loaded = config.loaded;
        source.trackingLink = config.trackingLink;
        source.format = config.format;
        source.rating = config.rating;
        source.width = config.width;
        source.iconUrl = config.iconUrl;
        source.longDescription = config.longDescription;
        source.mediaUrl = config.mediaUrl;
        return source;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }
}
