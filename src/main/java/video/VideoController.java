package video;

/**
 * Controls the video of a native ad.
 */
public interface VideoController {
}
