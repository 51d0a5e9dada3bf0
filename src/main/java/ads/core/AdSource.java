/*
 * Adds an image URL to AdContent; getAdTitle simply returns the title that the base class keeps.
 */
package ads.core;

/**
 * An ad as parsed from the response, before it is turned into a card or native ad.
 */
public class AdSource extends AdContent {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdTitle() {
        return getTitle();
    }
}
