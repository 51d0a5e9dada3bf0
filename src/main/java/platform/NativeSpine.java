/*
 * Declares the calls into a native Spine runtime, in two families. Skeleton calls take the int id
 * that loadSkeleton returns, together with the renderer. The animation-state, animation-data,
 * track-entry and skeleton-property calls take a long handle, named renderer, instead of an id.
 * Some of these calls also take the MpPixiRenderer as spineApp. Several animation-state calls
 * return a long, and listeners are handed over as SpineAnimationStateListener objects. Colours
 * travel as float arrays, and getters fill arrays the caller supplies.
 */
package platform;

import rs.lib.mp.pixi.MpPixiRenderer;
import rs.lib.mp.spine.SpineAnimationStateListener;

/**
 * The native library's Spine skeleton animation bound to a renderer.
 */
public interface NativeSpine {
    /**
     * Returns the int id by which the later skeleton calls address this skeleton. The skeleton and
     * atlas bytes are passed whole, and the atlas bytes come one array per atlas.
     */
    int loadSkeleton(MpPixiRenderer renderer, String name, String[] atlasMapping, byte[] skeletonData, byte[][] atlasData, long[] bridgeData);

    /**
     * Advances the skeleton with id by deltaSeconds on the given renderer.
     */
    void update(int id, MpPixiRenderer renderer, float deltaSeconds);

    void setSkeleton(int id, MpPixiRenderer renderer, String skinName, long[] bridgeData);

    /**
     * Each colour is a float array. darkColor is passed beside color for the skeleton as a whole.
     */
    void setColor(int id, MpPixiRenderer renderer, float[] color, float[] darkColor);

    /**
     * notRecursive is passed through as given, beside the slot name and both colours.
     */
    void setColorForSlot(int id, MpPixiRenderer renderer, String slotName, float[] color, float[] darkColor, boolean notRecursive);

    void setColorForAttachment(int id, MpPixiRenderer renderer, String attachmentName, float[] color);

    /**
     * Writes into the caller's bounds array; kind is passed through to select what is measured.
     */
    void getBounds(int id, MpPixiRenderer renderer, int kind, float[] bounds);

    /**
     * Returns an int; the id is not used by the later calls shown after this.
     */
    int freeSkeleton(int id, MpPixiRenderer renderer);

    void renderSkeleton(int id, MpPixiRenderer renderer, int blendMode);

    /**
     * The only call taking its colour as separate floats, together with a grid col and row, a
     * rotation and a visibility flag.
     */
    void attachSkeletonToSlot(int id, MpPixiRenderer renderer, String slotName, String attachmentName, float colorR, float colorG, float colorB, float red, float green, float blue, float alpha, int col, int row, float rotation, boolean visible);

    /**
     * From here on, the calls take a long handle instead of an int id.
     */
    long animStateGetCurrent(long renderer, int kind);

    /**
     * The track name and repeat flag pick what plays, and a long comes back.
     */
    long animStateSetAnimation(long renderer, MpPixiRenderer spineApp, int animation, String trackName, boolean repeat);

    long animStateAddAnimation(long renderer, MpPixiRenderer spineApp, int trackIndex, String trackName, boolean repeat, float startTime);

    void animStateSetListener(long renderer, MpPixiRenderer spineApp, SpineAnimationStateListener listener);

    void animStateEnableQueue(long renderer);

    void animStateDisableQueue(long renderer);

    void animStateClearTrack(long renderer, int trackIndex);

    void animStateClearTracks(long renderer);

    void animStateSetTimeScale(long renderer, float timeScale);

    long animStateSetEmptyAnimation(long renderer, MpPixiRenderer spineApp, int trackIndex, float startTime);

    long animStateAddEmptyAnimation(long renderer, MpPixiRenderer spineApp, int trackIndex, float mix, float startTime);

    void animStateSetEmptyAnimations(long renderer, MpPixiRenderer spineApp, float duration);

    /**
     * The mix calls take animation names and a duration in seconds of blending.
     */
    void animDataSetMix(long renderer, String fromAnimation, String toAnimation, float duration);

    void animDataSetDefaultMix(long renderer, float duration);

    boolean animStateHasAnimation(long renderer, MpPixiRenderer spineApp, String trackName);

    /**
     * Writes its results into parameterOut and returns an int.
     */
    int getSlotAtlasRegion(int id, MpPixiRenderer renderer, String trackName, float[] parameterOut);

    /**
     * The trackEntry calls read and write one entry's timing, looping, mixing and listener through
     * its long handle.
     */
    String trackEntryGetAnimationName(long renderer);

    float trackEntryGetAnimationStart(long renderer);

    void trackEntrySetAnimationStart(long renderer, float start);

    float trackEntryGetAnimationEnd(long renderer);

    void trackEntrySetAnimationEnd(long renderer, float end);

    void trackEntrySetAnimationLast(long renderer, float last);

    boolean trackEntryIsComplete(long renderer);

    void trackEntrySetTrackEnd(long renderer, float end);

    float trackEntryGetTrackTime(long renderer);

    void trackEntrySetTrackTime(long renderer, float time);

    /**
     * The skeleton calls here set attachments, skin, scale and setup pose through the long handle,
     * not through an id.
     */
    void skeletonSetAttachment(long renderer, String slotName, String attachmentName);

    void skeletonSetSkin(long renderer, String skinName);

    String skeletonGetSkin(long renderer);

    void skeletonSetScaleX(long renderer, float scaleX);

    void skeletonSetScaleY(long renderer, float scaleY);

    void skeletonSetToSetupPose(long renderer);

    float trackEntryGetTrackRemainingTime(long renderer);

    void trackEntrySetAlpha(long renderer, float alpha);

    void trackEntrySetDelay(long renderer, float delay);

    void trackEntrySetLoop(long renderer, boolean loop);

    void trackEntrySetMixTime(long renderer, float mixTime);

    void trackEntrySetMixDuration(long renderer, float mixDuration);

    void trackEntrySetReverse(long renderer, boolean reverse);

    void trackEntrySetShortestRotation(long renderer, boolean value);

    void trackEntrySetTimeScale(long renderer, float timeScale);

    void trackEntrySetListener(long renderer, MpPixiRenderer spineApp, SpineAnimationStateListener listener);
}
