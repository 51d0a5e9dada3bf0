// Stand-in for the myTarget SDK (not served by Maven Central): loads the images of a banner before it is shown.
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;

import content.AdImage;

import java.util.ArrayList;
import java.util.List;

/**
 * No network: each image without data gets a plain bitmap of its size (1 px for an unknown side).
 */
public final class ImagePreloader {
    private final List<AdImage> images;
    private int slotId;
    private String bannerId;

    private ImagePreloader(List<AdImage> images) {
        this.images = new ArrayList<>(images);
    }

    public static ImagePreloader of(List<AdImage> images) {
        return new ImagePreloader(images);
    }

    public ImagePreloader forBanner(int slotId, String bannerId) {
        this.slotId = slotId;
        this.bannerId = bannerId;
        return this;
    }

    public void load(Context context) {
        for (AdImage image : images) {
            if (image.getData() == null) {
                int width = Math.max(1, image.getWidth());
                int height = Math.max(1, image.getHeight());
                image.setData(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            }
        }
    }
}
