package gallery;

/**
 * An item of a gallery list.
 */
public interface ListItem {
}
