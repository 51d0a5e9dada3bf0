/*
 * Declares the image calls that a native library implements. Each call works on raw byte buffers,
 * with int arrays carrying the parameters, bounds and regions.
 */
package platform;

/**
 * The native library's image operations on raw pixel buffers.
 */
public interface NativeImage {
    boolean getBasicInfo(byte[] data, int[] parameters);

    byte[] loadFromMemory(byte[] data, int maxSize, int[] parameters);

    byte[] resize(byte[] data, int[] parameters, int filter, int width, int height, boolean resampling);

    void invert(byte[] data);

    void setTransparentColor(byte[] data, int color, long threshold);

    void gaussianBlur(byte[] data, int[] bounds, int radius, int direction);

    void copyChannel(byte[] target, byte[] source, int targetOffset, int sourceOffset, int stride);

    void blend(byte[] target, byte[] source, int[] region, int mode);
}
