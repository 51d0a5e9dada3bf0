/*
 * Pairs a network's own banner size object, kept opaque as Object and fixed at construction, with
 * a width and height that stay zero until their setters are called.
 */
package ads3;

/**
 * A banner size of one ad network: the network's own size object and its width and height.
 */
public class BannerSize {
    private final Object adSize;
    private int width;
    private int height;

    public BannerSize(Object adSize) {
        this.adSize = adSize;
    }

    public final Object getAdSize() {
        return this.adSize;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }
}
