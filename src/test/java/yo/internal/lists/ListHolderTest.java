/*
 * Checks that ListHolder.clearItems returns normally on an empty holder, and that adding an item
 * to its private items list by reflection and then clearing again ends in a NullPointerException.
 */
package yo.internal.lists;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ListHolderTest {
    @Test
    public void clearingPassesOnlyWhenEmpty() {
        ListHolder holder = new ListHolder();
        holder.clearItems();
        assertThrows(NullPointerException.class, () -> {
            java.lang.reflect.Field f = ListHolder.class.getDeclaredField("items");
            f.setAccessible(true);
            ((java.util.ArrayList<Object>) f.get(holder)).add("x");
            holder.clearItems();
        });
    }
}
