/*
 * Checks an empty SparseArrayCompat: its size and text, the length its key array is sized to, and
 * that a clone is a distinct object that prints the same.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class MapaTest {

    @Test
    public void emptyMapSizesItsArraysAndClonesApart() {
        SparseArrayCompat<String> map = new SparseArrayCompat<String>();
        assertEquals(0, map.size());
        assertEquals("{}", map.toString());
        // ten entries ask for 40 bytes: the next 2^n - 12 is 52, room for 13 keys
        assertEquals(0, map.keyAt(12));
        try {
            // Slot 13 lies past the 13-slot array and must throw; a change in idealIntArraySize
            // would fail here.
            map.keyAt(13);
            throw new AssertionError("key array longer than sized");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        SparseArrayCompat<String> copy = map.clone();
        assertNotSame(map, copy);
        assertEquals("{}", copy.toString());
        assertEquals(0, new SparseArrayCompat<String>(0).size());
    }
}
