// Stand-in for the myTarget SDK (not served by Maven Central): the assets of a loaded native ad.
package com.my.target.nativeads.banners;

import content.AdImage;

public final class NativePromoBanner {
    private final String title;
    private final String description;
    private final String ctaText;
    private final String advertisingLabel;
    private final float rating;
    private final int votes;
    private final AdImage icon;

    public NativePromoBanner(String title, String description, String ctaText, String advertisingLabel,
                             float rating, int votes, AdImage icon) {
        this.title = title;
        this.description = description;
        this.ctaText = ctaText;
        this.advertisingLabel = advertisingLabel;
        this.rating = rating;
        this.votes = votes;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getAdvertisingLabel() {
        return advertisingLabel;
    }

    public float getRating() {
        return rating;
    }

    public int getVotes() {
        return votes;
    }

    public AdImage getIcon() {
        return icon;
    }
}
