/*
 * mapCode turns -1 into 10 and 0 into 11 and passes other codes through, so -1 and 10 both give
 * 10.
 */
package codes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeMapperTest {
    @Test
    public void mapsOnlyMinusOneAndZero() {
        assertEquals(10, CodeMapper.mapCode(-1));
        assertEquals(11, CodeMapper.mapCode(0));
        assertEquals(10, CodeMapper.mapCode(10));
        assertEquals(5, CodeMapper.mapCode(5));
    }
}
