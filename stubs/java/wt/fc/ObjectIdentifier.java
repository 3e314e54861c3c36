// Stand-in for the platform's object identifier: class name and numeric id of a stored object.
package wt.fc;

import java.io.Serializable;

import wt.util.WTRuntimeException;

public class ObjectIdentifier implements QueryKey {
	private static final long serialVersionUID = 1L;
	public static final String ID = "id";
	public static final String CLASSNAME = "classname";

	private String classname;
	private long id;

	protected ObjectIdentifier(String classname, long id) {
		this.classname = classname;
		this.id = id;
	}

	public static ObjectIdentifier newObjectIdentifier(String classname, long id) {
		return new ObjectIdentifier(classname, id);
	}

	public static ObjectIdentifier newObjectIdentifier(Class<?> c, long id) {
		return new ObjectIdentifier(c.getName(), id);
	}

	/** An identifier not yet assigned to an object. */
	public ObjectIdentifier() {
		this((String) null, 0);
	}

	public ObjectIdentifier(Class c, long id) {
		this(c.getName(), id);
	}

	public ObjectIdentifier(String value) {
		this(parse(value));
	}

	private ObjectIdentifier(ObjectIdentifier parsed) {
		this(parsed.classname, parsed.id);
	}

	public static ObjectIdentifier newObjectIdentifier(String value) {
		return parse(value);
	}

	/** Parses the string form "classname:id" (an "OR:" prefix of a reference string is skipped). */
	private static ObjectIdentifier parse(String value) {
		if (value == null) {
			throw new WTRuntimeException("wt.fc.fcResource", "INVALID_OBJECT_ID", new Object[] { value });
		}
		String v = value.startsWith("OR:") ? value.substring(3) : value;
		int i = v.lastIndexOf(':');
		if (i <= 0) {
			throw new WTRuntimeException("wt.fc.fcResource", "INVALID_OBJECT_ID", new Object[] { value });
		}
		try {
			return new ObjectIdentifier(v.substring(0, i), Long.parseLong(v.substring(i + 1)));
		} catch (NumberFormatException e) {
			throw new WTRuntimeException(e, "wt.fc.fcResource", "INVALID_OBJECT_ID", new Object[] { value });
		}
	}

	/** An unassigned identifier, to be given its class name and id. */
	public static ObjectIdentifier newObjectIdentifier() {
		return new ObjectIdentifier();
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getClassname() {
		return classname;
	}

	public String getStringValue() {
		return classname + ":" + id;
	}

	public String idAsString() {
		return String.valueOf(id);
	}

	public boolean isAssigned() {
		return classname != null && id != 0;
	}

	public boolean isValid() {
		return classname != null && id > 0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ObjectIdentifier)) {
			return false;
		}
		ObjectIdentifier other = (ObjectIdentifier) o;
		return id == other.id && java.util.Objects.equals(classname, other.classname);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id) * 31 + (classname == null ? 0 : classname.hashCode());
	}

	@Override
	public String toString() {
		return getStringValue();
	}
}
