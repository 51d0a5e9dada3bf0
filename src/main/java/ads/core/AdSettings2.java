/*
 * Holds the descriptive data of one ad as plain mutable fields with matching getters and setters:
 * texts, URLs, sizes, rating, flags, listeners and a media slot. It also holds two stores that
 * each instance creates for itself. Setters store values as given with no checks. Because most
 * fields are public, code can also write them directly and skip the setters. The only derived
 * value is the call-to-action text, which falls back to a label chosen from the placement when
 * none was set.
 */
package ads.core;

import content.AdImage;

public abstract class AdSettings2 {
    /**
     * Created once in the constructor and never replaced, so every caller of getConfigStore
     * receives the same instance.
     */
    private final AdConfig configStore;
    /**
     * Same lifetime as configStore; returned by getDataStore.
     */
    private final ConfigHolder dataStore;

    public String advertiser;
    public String appVersion;
    public int width;
    public String category;
    public AdImage clickListener;
    public String clickUrl;
    public String ctaText;
    public String disclaimer;
    public int height;
    public AdFlags format;
    public KeyValueEntry adState;
    public boolean hidden;
    public AdImage impressionListener;
    public String videoUrl;
    public String longDescription;
    public String mediaUrl;
    public String placement;
    public float ratio;
    public float rating;
    public String iconUrl;
    public boolean loaded;
    public boolean playable;
    public int priority;
    public String shortDescription;
    public String sourceName;
    public String subtitle;
    public String title;
    /**
     * Private, unlike most fields, so it is read and written only through getToken and setToken.
     */
    private String token;
    public String trackingLink;
    /**
     * Starts true in the constructor; within this class only setEnabled changes it.
     */
    private boolean enabled;
    /**
     * Null until setAdSlot is called; getAdSlot returns it unchanged.
     */
    public com.my.target.MediaData adSlot;

    /**
     * Sets most text fields to empty strings so their getters return "" rather than null, but
     * leaves title, ctaText, disclaimer, category, trackingLink and token null. Numeric fields
     * keep Java's zero default, so width, height, ratio, rating and priority read 0 until set.
     */
    public AdSettings2() {
        this.dataStore = ConfigHolder.newInstance();
        this.configStore = AdConfig.newInstance();
        this.clickUrl = "";
        this.appVersion = "";
        this.sourceName = "";
        this.shortDescription = "";
        this.longDescription = "";
        this.mediaUrl = "";
        this.iconUrl = "";
        // Defaults to "web", which makes getCtaText fall back to "Visit" until the placement is
        // changed to "store".
        this.placement = "web";
        this.subtitle = "";
        // LARGE is the default; setFormat accepts null, which getFormat then returns.
        this.format = AdFlags.LARGE;
        this.loaded = false;
        this.playable = false;
        this.hidden = false;
        this.advertiser = "";
        this.videoUrl = "";
        this.enabled = true;
    }

    public AdConfig getConfigStore() {
        return this.configStore;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isPlayable() {
        return this.playable;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setAdSlot(com.my.target.MediaData slot) {
        this.adSlot = slot;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setShortDescription(String description) {
        this.shortDescription = description;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLongDescription(String description) {
        this.longDescription = description;
    }

    public void setFormat(AdFlags format) {
        this.format = format;
    }

    public void setCtaText(String text) {
        this.ctaText = text;
    }

    public void setTrackingLink(String link) {
        this.trackingLink = link;
    }

    public void setClickUrl(String url) {
        this.clickUrl = url;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setSourceName(String name) {
        this.sourceName = name;
    }

    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setImpressionListener(AdImage listener) {
        this.impressionListener = listener;
    }

    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    public void setClickListener(AdImage listener) {
        this.clickListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public com.my.target.MediaData getAdSlot() {
        return this.adSlot;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setAdState(KeyValueEntry adState) {
        this.adState = adState;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * May return null, since title has no default, unlike subtitle and the descriptions.
     */
    public String getTitle() {
        return this.title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLongDescription() {
        return this.longDescription;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public AdFlags getFormat() {
        return this.format;
    }

    public void setMediaUrl(String url) {
        this.mediaUrl = url;
    }

    /**
     * Returns the stored text whenever one was set, even an empty string; only a null ctaText
     * triggers the fallback. Example: a null ctaText with placement "store" gives "Install", while
     * "web" or any other placement gives "Visit"; a ctaText of "Buy" gives "Buy" whatever the
     * placement.
     */
    public String getCtaText() {
        String ctaText = this.ctaText;
        if (ctaText == null) {
            // The comparison is called on the constant, so a null placement set through
            // setPlacement selects "Visit" instead of throwing.
            if ("store".equals(this.placement)) {
                return "Install";
            }
            ctaText = "Visit";
        }
        return ctaText;
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    public String getTrackingLink() {
        return this.trackingLink;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public float getRatio() {
        return this.ratio;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPriority() {
        return this.priority;
    }

    public AdImage getImpressionListener() {
        return this.impressionListener;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public AdImage getClickListener() {
        return this.clickListener;
    }

    public String getPlacement() {
        return this.placement;
    }

    public KeyValueEntry getAdState() {
        return this.adState;
    }

    public String getToken() {
        return this.token;
    }

    public float getRating() {
        return this.rating;
    }

    public ConfigHolder getDataStore() {
        return this.dataStore;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getDisclaimer() {
        return this.disclaimer;
    }

    public String getAdvertiser() {
        return this.advertiser;
    }

    public String getCategory() {
        return this.category;
    }
}
