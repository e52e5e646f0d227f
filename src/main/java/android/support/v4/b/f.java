package android.support.v4.b;

/**
 * Int-keyed map backed by parallel arrays; removed entries are marked and compacted lazily.
 */
public class f<E> implements Cloneable {
	// marker stored in place of removed values
	private static final Object a = new Object();
	// true while marked entries still need compacting
	private boolean b_2 = false;
	/**
	 * Keys sit in the first e slots in parallel with d; slots at or past e are unused.
	 */
	private int[] c;
	private int e;
	private Object[] d;

	public f() {
		this(10);
	}

	public f(int capacity) {
		if (capacity == 0) {
			this.c = b.a;
			this.d = b.c;
			this.e = 0;
			return;
		}
		int[] newKeys = new int[b.a(capacity)];
		this.c = newKeys;
		Object[] newValues = new Object[newKeys.length];
		this.d = newValues;
		this.e = 0;
	}

	// moves the remaining entries down over the removed ones
	private void c() {
		// Example: values [x, marker, y] with count 3 become [x, y] with e of 2; the vacated slots
		// are nulled so their values are no longer referenced.
		int count = this.e;
		int[] keys = this.c;
		Object[] values = this.d;
		int kept = 0;
		for (int index = 0; index < count; index++) {
			Object value = values[index];
			if (value == a) {
				continue;
			}
			if (index != kept) {
				keys[kept] = keys[index];
				values[kept] = value;
				values[index] = null;
			}
			kept++;
		}
		this.b_2 = false;
		this.e = kept;
	}

	public int a(int index) {
		// Compacting first makes the index refer to live entries only.
		if (this.b_2)
			c();
		return this.c[index];
	}

	public f<E> a() {
		try {
			// The arrays are cloned so the copy and the original never share storage; the values
			// themselves are not cloned.
			f<E> copy = (f<E>) super.clone();
			copy.c = ((int[]) this.c.clone());
			copy.d = ((Object[]) this.d.clone());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw (new AssertionError(e));
		}
	}

	public int b() {
		if (this.b_2)
			c();
		return this.e;
	}

	public E b(int index) {
		if (this.b_2)
			c();
		return (E) this.d[index];
	}

	public Object clone() {
		return a();
	}

	public String toString() {
		if (b() <= 0)
			return "{}";
		// The capacity is only a size hint, about 28 characters per entry.
		StringBuilder builder = new StringBuilder(28 * this.e);
		builder.append('{');
		for (int i = 0; i < this.e; i++) {
			if (i > 0)
				builder.append(", ");
			builder.append(a(i));
			builder.append('=');
			E value = b(i);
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
