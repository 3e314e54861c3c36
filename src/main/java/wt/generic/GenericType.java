package wt.generic;

import java.io.Serializable;

/**
 * The generic type of a part master: a standard part, or one of the configurable kinds whose
 * structure is resolved through external logic. A stored value is the type's value string.
 */
public final class GenericType implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final GenericType STANDARD = new GenericType("standard");
	public static final GenericType DYNAMIC = new GenericType("dynamic");
	public static final GenericType GENERIC = new GenericType("generic");
	public static final GenericType CONFIGURABLE_GENERIC = new GenericType("configurable_generic");
	public static final GenericType VARIANT = new GenericType("variant");

	private final String value;

	private GenericType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GenericType && ((GenericType) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
