/*
 * Singleton binding for skeleton animation behind NativeSpine. Every method is a JNI native, so
 * calls go straight to a native library that must be loaded first, or the JVM throws
 * UnsatisfiedLinkError. Skeleton-level methods take an int id together with an MpPixiRenderer,
 * while the animState, animData, trackEntry and skeleton-property methods take a long first
 * argument; several anim methods return a long, and two methods pass Java listener objects across.
 */
package rs.lib.android;

import platform.NativeSpine;

import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.spine.SpineAnimationStateListener;

public final class RsAndroidNativeSpine implements NativeSpine {
    public static final RsAndroidNativeSpine INSTANCE = new RsAndroidNativeSpine();

    /**
     * Private constructor, so code outside the class uses only INSTANCE.
     */
    private RsAndroidNativeSpine() {}

    @Override // platform.NativeSpine
    public native int loadSkeleton(MpPixiRenderer renderer, String name, String[] atlasMapping, byte[] skeletonData, byte[][] atlasData, long[] bridgeData);

    @Override // platform.NativeSpine
    public native void update(int id, MpPixiRenderer renderer, float deltaSeconds);

    @Override // platform.NativeSpine
    public native void setSkeleton(int id, MpPixiRenderer renderer, String skinName, long[] bridgeData);

    @Override // platform.NativeSpine
    public native void setColor(int id, MpPixiRenderer renderer, float[] color, float[] darkColor);

    @Override // platform.NativeSpine
    public native void setColorForSlot(int id, MpPixiRenderer renderer, String slotName, float[] color, float[] darkColor, boolean notRecursive);

    @Override // platform.NativeSpine
    public native void setColorForAttachment(int id, MpPixiRenderer renderer, String attachmentName, float[] color);

    @Override // platform.NativeSpine
    public native void getBounds(int id, MpPixiRenderer renderer, int kind, float[] bounds);

    @Override // platform.NativeSpine
    public native int freeSkeleton(int id, MpPixiRenderer renderer);

    @Override // platform.NativeSpine
    public native void renderSkeleton(int id, MpPixiRenderer renderer, int blendMode);

    @Override // platform.NativeSpine
    public native void attachSkeletonToSlot(int id, MpPixiRenderer renderer, String slotName, String attachmentName, float colorR, float colorG, float colorB, float red, float green, float blue, float alpha, int col, int row, float rotation, boolean visible);

    @Override // platform.NativeSpine
    public native long animStateGetCurrent(long renderer, int kind);

    @Override // platform.NativeSpine
    public native long animStateSetAnimation(long renderer, MpPixiRenderer spineApp, int animation, String trackName, boolean repeat);

    @Override // platform.NativeSpine
    public native long animStateAddAnimation(long renderer, MpPixiRenderer spineApp, int trackIndex, String trackName, boolean repeat, float startTime);

    @Override // platform.NativeSpine
    public native void animStateSetListener(long renderer, MpPixiRenderer spineApp, SpineAnimationStateListener listener);

    @Override // platform.NativeSpine
    public native void animStateEnableQueue(long renderer);

    @Override // platform.NativeSpine
    public native void animStateDisableQueue(long renderer);

    @Override // platform.NativeSpine
    public native void animStateClearTrack(long renderer, int trackIndex);

    @Override // platform.NativeSpine
    public native void animStateClearTracks(long renderer);

    @Override // platform.NativeSpine
    public native void animStateSetTimeScale(long renderer, float timeScale);

    @Override // platform.NativeSpine
    public native long animStateSetEmptyAnimation(long renderer, MpPixiRenderer spineApp, int trackIndex, float startTime);

    @Override // platform.NativeSpine
    public native long animStateAddEmptyAnimation(long renderer, MpPixiRenderer spineApp, int trackIndex, float mix, float startTime);

    @Override // platform.NativeSpine
    public native void animStateSetEmptyAnimations(long renderer, MpPixiRenderer spineApp, float duration);

    @Override // platform.NativeSpine
    public native void animDataSetMix(long renderer, String fromAnimation, String toAnimation, float duration);

    @Override // platform.NativeSpine
    public native void animDataSetDefaultMix(long renderer, float duration);

    @Override // platform.NativeSpine
    public native boolean animStateHasAnimation(long renderer, MpPixiRenderer spineApp, String trackName);

    @Override // platform.NativeSpine
    public native int getSlotAtlasRegion(int id, MpPixiRenderer renderer, String trackName, float[] parameterOut);

    @Override // platform.NativeSpine
    public native String trackEntryGetAnimationName(long renderer);

    @Override // platform.NativeSpine
    public native float trackEntryGetAnimationStart(long renderer);

    @Override // platform.NativeSpine
    public native void trackEntrySetAnimationStart(long renderer, float start);

    @Override // platform.NativeSpine
    public native float trackEntryGetAnimationEnd(long renderer);

    @Override // platform.NativeSpine
    public native void trackEntrySetAnimationEnd(long renderer, float end);

    @Override // platform.NativeSpine
    public native void trackEntrySetAnimationLast(long renderer, float last);

    @Override // platform.NativeSpine
    public native boolean trackEntryIsComplete(long renderer);

    @Override // platform.NativeSpine
    public native void trackEntrySetTrackEnd(long renderer, float end);

    @Override // platform.NativeSpine
    public native float trackEntryGetTrackTime(long renderer);

    @Override // platform.NativeSpine
    public native void trackEntrySetTrackTime(long renderer, float time);

    @Override // platform.NativeSpine
    public native void skeletonSetAttachment(long renderer, String slotName, String attachmentName);

    @Override // platform.NativeSpine
    public native void skeletonSetSkin(long renderer, String skinName);

    @Override // platform.NativeSpine
    public native String skeletonGetSkin(long renderer);

    @Override // platform.NativeSpine
    public native void skeletonSetScaleX(long renderer, float scaleX);

    @Override // platform.NativeSpine
    public native void skeletonSetScaleY(long renderer, float scaleY);

    @Override // platform.NativeSpine
    public native void skeletonSetToSetupPose(long renderer);

    @Override // platform.NativeSpine
    public native float trackEntryGetTrackRemainingTime(long renderer);

    @Override // platform.NativeSpine
    public native void trackEntrySetAlpha(long renderer, float alpha);

    @Override // platform.NativeSpine
    public native void trackEntrySetDelay(long renderer, float delay);

    @Override // platform.NativeSpine
    public native void trackEntrySetLoop(long renderer, boolean loop);

    @Override // platform.NativeSpine
    public native void trackEntrySetMixTime(long renderer, float mixTime);

    @Override // platform.NativeSpine
    public native void trackEntrySetMixDuration(long renderer, float mixDuration);

    @Override // platform.NativeSpine
    public native void trackEntrySetReverse(long renderer, boolean reverse);

    @Override // platform.NativeSpine
    public native void trackEntrySetShortestRotation(long renderer, boolean value);

    @Override // platform.NativeSpine
    public native void trackEntrySetTimeScale(long renderer, float timeScale);

    @Override // platform.NativeSpine
    public native void trackEntrySetListener(long renderer, MpPixiRenderer spineApp, SpineAnimationStateListener listener);
}
