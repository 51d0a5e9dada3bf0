package views;

/**
 * The title view of a native ad.
 */
public interface AdTitleRef {
}
