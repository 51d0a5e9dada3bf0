// Stand-in for the myTarget SDK (not served by Maven Central): media data of a banner, with its preview image.
package com.my.target;

import content.AdImage;

public class MediaData {
    private final AdImage preview;

    public MediaData(AdImage preview) {
        this.preview = preview;
    }

    public AdImage getPreview() {
        return preview;
    }
}
