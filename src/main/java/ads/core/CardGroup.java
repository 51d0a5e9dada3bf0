/*
 * Ad content with a list of images, a list of icons, and a separate primary and secondary image.
 * fromAd fills a card from an AdSource. The lists are private and their getters return copies, so
 * new entries can only come in through addImage and addIcon.
 */
package ads.core;

import content.AdImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad content holding images and icons
 */

public class CardGroup extends AdContent {

    private final List images = new ArrayList();
    private final List icons = new ArrayList();
    private AdImage secondaryImage;
    private AdImage primaryImage;
    /**
     * The constructor is private, so instances come only from create or fromAd.
     */
    private CardGroup() {
    }

    public static CardGroup create() {
        return new CardGroup();
    }

    public static CardGroup fromAd(AdSource ad) {
        CardGroup card = create();
        // The title is always copied. Image, stats and category are copied only when the source
        // has an image URL, so an ad without one gives a card with just a title and no images.
        card.setTitle(ad.getTitle());

        String imageUrl = ad.getImageUrl();
        if (imageUrl != null) {
            card.addImage(AdImage.create(imageUrl, ad.getWidth(), ad.getHeight()));
            card.getStats().put(ad.getStats(), 0.0F);
            card.category = ad.category;
        }
        return card;
    }

    public List getImages() {
        // Returns a copy, so changes to the returned list do not change the card.
        return new ArrayList(images);
    }

    public void setSecondaryImage(AdImage secondaryImage) {
        this.secondaryImage = secondaryImage;
    }

    public void setPrimaryImage(AdImage primaryImage) {
        this.primaryImage = primaryImage;
    }

    public void addIcon(AdImage image) {
        icons.add(image);
    }

    public void addImage(AdImage image) {
        images.add(image);
    }

    public List getIcons() {
        return new ArrayList(icons);
    }

    public AdImage getSecondaryImage() {
        return secondaryImage;
    }

    public AdImage getPrimaryImage() {
        return primaryImage;
    }
}
