/*
 * Holds the parsed fields of a video ad as plain properties filled by setters. The appearance
 * object and the nested banner list are created with the ad and never replaced, so callers fill
 * them in place rather than through setters.
 */
package ads.core;

import content.AdImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A video ad: its media, images, nested banners and an optional companion ad.
 */
public class VideoAd extends AdContent {
    /**
     * How the ad looks once the video ends.
     */
    public static class Appearance {
        private AdImage image;

        public AdImage getImage() {
            return image;
        }

        public void setImage(AdImage image) {
            this.image = image;
        }
    }

    /**
     * Final and created eagerly, so getAppearance never returns null; its image is set on the
     * returned object.
     */
    private final Appearance appearance = new Appearance();
    /**
     * getAssets hands out this list itself, so banners added through it belong to the ad; it
     * starts empty and is never null.
     */
    private final ArrayList<NativeAdAsset> assets = new ArrayList<>();
    /**
     * Null until setMedia is called; the class does not check it against mediaRequired.
     */
    private AdMedia media;
    private boolean mediaRequired;
    private AdImage icon;
    private AdImage image;
    private AdImage coverImage;
    private AdContent companionContent;

    public AdMedia getMedia() {
        return media;
    }

    public void setMedia(AdMedia media) {
        this.media = media;
    }

    /**
     * Whether the ad cannot show without its media creative.
     */
    public boolean isMediaRequired() {
        return mediaRequired;
    }

    public void setMediaRequired(boolean mediaRequired) {
        this.mediaRequired = mediaRequired;
    }

    public AdImage getIcon() {
        return icon;
    }

    public void setIcon(AdImage icon) {
        this.icon = icon;
    }

    public AdImage getImage() {
        return image;
    }

    public void setImage(AdImage image) {
        this.image = image;
    }

    public AdImage getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(AdImage coverImage) {
        this.coverImage = coverImage;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    /**
     * The live list of nested banners.
     */
    public List<NativeAdAsset> getAssets() {
        return assets;
    }

    public AdContent getCompanionContent() {
        return companionContent;
    }

    public void setCompanionContent(AdContent companionContent) {
        this.companionContent = companionContent;
    }
}
