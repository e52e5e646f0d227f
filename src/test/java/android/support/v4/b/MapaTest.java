package android.support.v4.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class MapaTest {

    @Test
    public void emptyMapSizesItsArraysAndClonesApart() {
        f<String> map = new f<String>();
        assertEquals(0, map.b());
        assertEquals("{}", map.toString());
        // ten entries ask for 40 bytes: the next 2^n - 12 is 52, room for 13 keys
        assertEquals(0, map.a(12));
        try {
            map.a(13);
            throw new AssertionError("key array longer than sized");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        f<String> copy = map.a();
        assertNotSame(map, copy);
        assertEquals("{}", copy.toString());
        assertEquals(0, new f<String>(0).b());
    }
}
