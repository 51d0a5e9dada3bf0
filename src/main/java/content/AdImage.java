/*
 * Holds an ad image's URL and size, fixed at creation, and a bitmap that loading code sets later
 * through setData; create is a static factory that does the same as the constructor.
 */
package content;

import android.graphics.Bitmap;

/**
 * An image of an ad: its URL and size, and its bitmap once loaded (null before).
 */
public class AdImage {
    /**
     * Told when the images of a native ad's media view are loaded.
     */
    public interface MediaImageListener {
    }

    private final String url;
    private final int width;
    private final int height;
    private Bitmap data;

    public AdImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public static AdImage create(String url, int width, int height) {
        return new AdImage(url, width, height);
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getData() {
        return data;
    }

    /**
     * Replaces any bitmap held before; null may be set back.
     */
    public void setData(Bitmap data) {
        this.data = data;
    }
}
