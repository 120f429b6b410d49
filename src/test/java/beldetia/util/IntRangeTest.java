/*
 * Tests IntRange parsing, printing, set operations done in place, and capped ascending iteration.
 */
package beldetia.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class IntRangeTest {

    @Test
    void parsesItemsAndRejectsInvalidText() {
        // Items print in ascending order, and the open range 8- gives a maximum of
        // Integer.MAX_VALUE.
        IntRange r = new IntRange("5,1-3,8-");
        assertEquals("1-3,5,8-", r.toString());
        assertEquals(1, r.min());
        assertEquals(Integer.MAX_VALUE, r.max());
        assertTrue(r.contains(100) && r.contains(2) && !r.contains(4) && !r.contains(0));
        // The rejected strings are empty text, a letter, a reversed range, a leading dash, a
        // trailing comma and a double dash.
        for (String bad : new String[] {"", "a", "3-1", "-2", "1,", "1-2-3"}) {
            assertFalse(IntRange.isValidRangeString(bad), bad);
        }
    }

    @Test
    void intersectionAndUnionWorkInPlace() {
        IntRange r = new IntRange("1-6");
        // 0 lies outside 1-6, so only 4-6 survives.
        r.intersectionWith(new IntRange("4-,0"));
        assertEquals("4-6", r.toString());
        // Adjacent 4-6 and 7-10 merge into one item.
        r.unionWith(new IntRange("7-10,12"));
        assertEquals("4-10,12", r.toString());
        r.intersectionWith(new IntRange("20-"));
        assertFalse(r.contains(20));
        assertEquals(0, r.size());
    }

    @Test
    void iteratesAscendingUpToTheMaxCount() {
        IntRange r = new IntRange("0-1,3-");
        // The cap bounds the open range 3- so that iteration stops after 0, 1, 3 and 4; iterating
        // does not change size.
        r.setMaxCount(4);
        assertEquals(4, r.size());
        StringBuilder sb = new StringBuilder();
        while (r.hasNext()) {
            sb.append(r.next()).append(' ');
        }
        assertEquals("0 1 3 4 ", sb.toString());
        assertEquals(4, r.size());
    }
}
