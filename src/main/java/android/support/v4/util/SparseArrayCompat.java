package android.support.v4.util;

/**
 * Int-keyed map backed by parallel arrays; removed entries are marked and compacted lazily.
 */
public class SparseArrayCompat<E> implements Cloneable {
	// marker stored in place of removed values
	private static final Object DELETED = new Object();
	// true while marked entries still need compacting
	private boolean mGarbage = false;
	/**
	 * Keys sit in the first mSize slots in parallel with mValues; slots at or past mSize are
	 * unused.
	 */
	private int[] mKeys;
	private int mSize;
	private Object[] mValues;

	public SparseArrayCompat() {
		this(10);
	}

	/**
	 * A capacity of 0 shares the static empty arrays; any other capacity is rounded up by
	 * idealIntArraySize, so 10 gives 13 slots.
	 */
	public SparseArrayCompat(int capacity) {
		if (capacity == 0) {
			this.mKeys = ContainerHelpers.EMPTY_INTS;
			this.mValues = ContainerHelpers.EMPTY_OBJECTS;
			this.mSize = 0;
			return;
		}
		this.mKeys = new int[ContainerHelpers.idealIntArraySize(capacity)];
		// Values get the same length as keys so every key index is also a valid value index.
		this.mValues = new Object[this.mKeys.length];
		this.mSize = 0;
	}

	// moves the remaining entries down over the removed ones
	private void gc() {
		// Example: values [x, marker, y] with count 3 become [x, y] with mSize of 2; the vacated
		// slots are nulled so their values are no longer referenced.
		int count = this.mSize;
		int[] keys = this.mKeys;
		Object[] values = this.mValues;
		int kept = 0;
		for (int index = 0; index < count; index++) {
			Object value = values[index];
			if (value == DELETED) {
				continue;
			}
			// Entries already in place are left alone; only a moved entry nulls its old slot.
			if (index != kept) {
				keys[kept] = keys[index];
				values[kept] = value;
				values[index] = null;
			}
			kept++;
		}
		this.mGarbage = false;
		this.mSize = kept;
	}

	/**
	 * The index is checked only against the array length, not mSize, so an index between mSize and
	 * the capacity returns an unused slot.
	 */
	public int keyAt(int index) {
		// Compacting first makes the index refer to live entries only.
		if (this.mGarbage)
			gc();
		return this.mKeys[index];
	}

	public SparseArrayCompat<E> clone() {
		try {
			// The arrays are cloned so the copy and the original never share storage; the values
			// themselves are not cloned.
			SparseArrayCompat<E> copy = (SparseArrayCompat<E>) super.clone();
			copy.mKeys = this.mKeys.clone();
			copy.mValues = this.mValues.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone() is not expected to throw here.
			throw new AssertionError(e);
		}
	}

	public int size() {
		// Compacting first keeps removed entries out of the count.
		if (this.mGarbage)
			gc();
		return this.mSize;
	}

	public E valueAt(int index) {
		if (this.mGarbage)
			gc();
		return (E) this.mValues[index];
	}

	public String toString() {
		if (size() <= 0)
			return "{}";
		// The capacity is only a size hint, about 28 characters per entry.
		StringBuilder builder = new StringBuilder(28 * this.mSize);
		builder.append('{');
		// size() has already compacted, so mSize stays fixed while keyAt and valueAt run inside
		// the loop.
		for (int i = 0; i < this.mSize; i++) {
			if (i > 0)
				builder.append(", ");
			builder.append(keyAt(i));
			builder.append('=');
			E value = valueAt(i);
			// A map holding itself prints a placeholder so toString cannot recurse forever.
			if (value != this)
				builder.append(value);
			else
				builder.append("(this Map)");
		}
		builder.append('}');
		return builder.toString();
	}
}
