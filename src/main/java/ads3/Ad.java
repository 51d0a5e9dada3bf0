/*
 * Contract for one ad, exposing its event dispatcher, its task, ready, visible and completed
 * state, and teardown.
 */
package ads3;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.task.Task;

public interface Ad {
    void destroy();

    EventDispatcher getEventDispatcher();

    Task getTask();

    boolean isCompleted();

    boolean isReady();

    boolean isVisible();
}
