package app.drawing;

/**
 * A change of state handed to a view's applyState; null means no change.
 */
public interface StateChange {
}
