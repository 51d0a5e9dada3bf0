/*
 * Checks that putting an existing key again moves it to the newest end of the key order, so
 * removeOldest returns values in that order: b's 2 before a's 3.
 */
package app.fifo;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class FifoMapTest {
    @Test
    public void reputMovesAKeyToTheNewestPlace() {
        FifoMap map = new FifoMap();
        map.put("a", 1);
        map.put("b", 2);
        map.put("a", 3);
        assertEquals(List.of("b", "a"), map.getKeyOrder());
        assertEquals(2, map.removeOldest());
        assertEquals(3, map.removeOldest());
        assertEquals(0, map.size());
    }
}
