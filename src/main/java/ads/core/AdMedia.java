/*
 * Immutable pair of a preview image and the media data; the data is kept as a plain Object, so
 * callers cast it to the type they expect.
 */
package ads.core;

import content.AdImage;

/**
 * The media of a video ad: its preview image and the creative behind it.
 */
public class AdMedia {
    private final AdImage preview;
    private final Object mediaData;

    public AdMedia(AdImage preview, Object mediaData) {
        this.preview = preview;
        this.mediaData = mediaData;
    }

    public AdImage getPreview() {
        return preview;
    }

    public Object getMediaData() {
        return mediaData;
    }
}
