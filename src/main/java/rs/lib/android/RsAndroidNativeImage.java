/*
 * Singleton binding for image routines behind NativeImage. Every method is a JNI native, so the
 * work runs in a native library that has to be loaded before any call, or the JVM throws
 * UnsatisfiedLinkError. Pixel data and options cross over as plain Java arrays.
 */
package rs.lib.android;

import platform.NativeImage;

public final class RsAndroidNativeImage implements NativeImage {
    public static final RsAndroidNativeImage INSTANCE = new RsAndroidNativeImage();

    /**
     * Private constructor, so code outside the class reaches these methods only through INSTANCE.
     */
    private RsAndroidNativeImage() {}

    @Override // platform.NativeImage
    public native boolean getBasicInfo(byte[] data, int[] parameters);

    @Override // platform.NativeImage
    public native byte[] loadFromMemory(byte[] data, int maxSize, int[] parameters);

    @Override // platform.NativeImage
    public native byte[] resize(byte[] data, int[] parameters, int filter, int width, int height, boolean resampling);

    @Override // platform.NativeImage
    public native void invert(byte[] data);

    @Override // platform.NativeImage
    public native void setTransparentColor(byte[] data, int color, long threshold);

    @Override // platform.NativeImage
    public native void gaussianBlur(byte[] data, int[] bounds, int radius, int direction);

    @Override // platform.NativeImage
    public native void copyChannel(byte[] target, byte[] source, int targetOffset, int sourceOffset, int stride);

    @Override // platform.NativeImage
    public native void blend(byte[] target, byte[] source, int[] region, int mode);
}
