/*
 * Holds one comparison difference, identified by its type and attribute name, with value equality
 * over those two fields so that duplicates can be detected.
 */
package wt.filter.compare;

import java.io.Serializable;
import java.util.Objects;

/** One difference between two navigation criteria: its type and the attribute it is in. */
public class NavCriteriaDifference implements Serializable {
	private static final long serialVersionUID = 1L;
	private final NavCriteriaDifferenceType type;
	private final String attribute;

	public NavCriteriaDifference(NavCriteriaDifferenceType type, String attribute) {
		this.type = type;
		this.attribute = attribute;
	}

	public NavCriteriaDifferenceType getType() {
		return type;
	}

	public String getAttribute() {
		return attribute;
	}

	@Override
	public boolean equals(Object o) {
		// The enum types are compared by identity. The attribute may be null, and two nulls count
		// as equal.
		return o instanceof NavCriteriaDifference && type == ((NavCriteriaDifference) o).type && Objects.equals(attribute, ((NavCriteriaDifference) o).attribute);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps the object usable in hash
		// sets and maps.
		return Objects.hash(type, attribute);
	}

	@Override
	public String toString() {
		// For example, this gives "ATTRIBUTE_VALUE:name", and a null attribute prints as "null".
		return type + ":" + attribute;
	}
}
