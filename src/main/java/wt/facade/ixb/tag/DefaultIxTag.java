/*
 * An immutable tag made of a type and a value; equality and hashing use both fields.
 */
package wt.facade.ixb.tag;

import java.util.Objects;

/**
 * Plain tag: two tags are equal when type and value are.
 */
public class DefaultIxTag implements IxTag {

	private final IxTagType type;

	private final String value;

	public DefaultIxTag(IxTagType type, String value) {
		this.type = type;
		this.value = value;
	}

	public IxTagType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// Any IxTag with the same type and value counts as equal, and null values compare equal
		// through Objects.equals.
		if (!(o instanceof IxTag)) {
			return false;
		}
		IxTag t = (IxTag) o;
		return type == t.getType() && Objects.equals(value, t.getValue());
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal DefaultIxTags hash alike.
		return Objects.hash(type, value);
	}

	@Override
	public String toString() {
		return type + "=" + value;
	}
}
