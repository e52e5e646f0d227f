package android.support.v4.util;

/**
 * Shared empty arrays and array sizing for the int-keyed map SparseArrayCompat.
 */
class ContainerHelpers {
	// empty keys and values for a map made with capacity 0
	static final int[] EMPTY_INTS = new int[0];
	static final Object[] EMPTY_OBJECTS = new Object[0];

	// the int count whose array fills a power-of-two allocation less its 12-byte header
	static int idealIntArraySize(int need) {
		int bytes = need * 4;
		// Example: need 10 is 40 bytes; 2^4 - 12 and 2^5 - 12 are too small, 2^6 - 12 = 52 fits,
		// so 13 ints.
		for (int i = 4; i < 32; i++) {
			if (bytes <= (1 << i) - 12) {
				bytes = (1 << i) - 12;
				break;
			}
		}
		return bytes / 4;
	}
}
