package app.dialog;

/**
 * The location item a dialog is bound to.
 */
public class LocationListItem {
}
