/*
 * Checks Signal dispatch order, one-shot listeners, removal and addition from inside a listener,
 * and disposal. Each call is recorded as the listener's name followed by the dispatched value.
 */
package rs.lib.mp.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SignalTest {
    private final List<String> log = new ArrayList<>();

    private EventListener<Object> logger(String name) {
        // Logs the name joined with the value: "a" and 1 give "a1".
        return value -> log.add(name + value);
    }

    @Test
    public void listenersRunInOrderAndOnceListenerRunsOnce() {
        Signal<Object> signal = new Signal<>();
        EventListener<Object> a = logger("a");
        signal.add(a);
        signal.addOnce(logger("b"));
        signal.add(logger("c"));
        signal.dispatch(1);
        signal.dispatch(2);
        // b was added with addOnce, so it appears for the first dispatch only.
        assertEquals(List.of("a1", "b1", "c1", "a2", "c2"), log);
        assertTrue(signal.has(a));
        signal.remove(a);
        assertFalse(signal.has(a));
        signal.dispatch(3);
        assertEquals("c3", log.get(log.size() - 1));
    }

    @Test
    public void removeAndAddDuringDispatchAndDispose() {
        Signal<Object> signal = new Signal<>();
        EventListener<Object> b = logger("b");
        EventListener<Object> late = logger("late");
        EventListener<Object> a = new EventListener<Object>() {
            @Override
            public void onEvent(Object value) {
                log.add("a" + value);
                // Removes itself and the next listener, and adds one that waits for the next dispatch.
                signal.remove(this);
                signal.remove(b);
                signal.add(late);
            }
        };
        signal.add(a);
        signal.add(b);
        signal.add(logger("c"));
        // During dispatch 1, a removes b before b's turn, so b never runs. late, added during that
        // dispatch, first runs in dispatch 2, after c.
        signal.dispatch(1);
        signal.dispatch(2);
        assertEquals(List.of("a1", "c1", "c2", "late2"), log);

        // After dispose, adding and dispatching do nothing, so the log keeps its four entries.
        signal.dispose();
        signal.add(logger("d"));
        signal.dispatch(3);
        assertEquals(4, log.size());
    }
}
