package app.drawing;

/**
 * The state a view is set to.
 */
public interface ViewState {
}
