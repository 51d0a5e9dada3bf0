/*
 * Base for parsed ads, adding an id, a badge image and a raw extras map to AdSettings2; the stat
 * accessors and the media banner read state that AdSettings2 keeps.
 */
package ads.core;

import com.my.target.MediaData;

import content.AdImage;

import java.util.HashMap;

/**
 * One ad of a response: its id, stats, extra values and the images shown with it.
 */
public abstract class AdContent extends AdSettings2 {
    private String id;
    private AdImage badgeImage;
    /**
     * Raw map that starts empty; neither keys nor values are typed.
     */
    public HashMap extras = new HashMap();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ConfigHolder getStatHolder() {
        // getStatHolder and getStats return the same data store, so stats added through one are
        // seen through the other.
        return getDataStore();
    }

    public ConfigHolder getStats() {
        return getDataStore();
    }

    public AdImage getBadgeImage() {
        return badgeImage;
    }

    public void setBadgeImage(AdImage badgeImage) {
        this.badgeImage = badgeImage;
    }

    /**
     * The banner's media, kept as its ad slot.
     */
    public MediaData getMediaBanner() {
        return getAdSlot();
    }
}
