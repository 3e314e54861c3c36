package wt.ixb.publicforhandlers.imp;

import java.util.Arrays;
import java.util.Objects;

import wt.util.WTMessage;

/**
 * A conflict found while checking an object to import: its message (bundle, key, inserts), the
 * object it concerns, the attribute and value in conflict, and whether the user may override it.
 * Conflicts with the same message are equal, so the objects sharing one can be listed together.
 */
public class IXBImpConflict {

	private final String rbName;

	private final String rbKey;

	private final Object[] params;

	private final String conflictingAttrName;

	private final Object conflictingValue;

	private final String objectId;

	private final boolean overridable;

	public IXBImpConflict(String rbName, String rbKey, Object[] params, String objectId, boolean overridable) {
		this(rbName, rbKey, params, null, null, objectId, overridable);
	}

	public IXBImpConflict(String rbName, String rbKey, Object[] params, String conflictingAttrName, Object conflictingValue,
			String objectId, boolean overridable) {
		this.rbName = rbName;
		this.rbKey = rbKey;
		this.params = params;
		this.conflictingAttrName = conflictingAttrName;
		this.conflictingValue = conflictingValue;
		this.objectId = objectId;
		this.overridable = overridable;
	}

	public String getRBName() {
		return rbName;
	}

	public String getRBKey() {
		return rbKey;
	}

	public Object[] getParams() {
		return params;
	}

	public String getConflictingAttrName() {
		return conflictingAttrName;
	}

	public Object getConflictingValue() {
		return conflictingValue;
	}

	public String getObjectId() {
		return objectId;
	}

	public boolean isOverridable() {
		return overridable;
	}

	public String getConflictDescr() {
		return WTMessage.getLocalizedMessage(rbName, rbKey, params);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IXBImpConflict)) {
			return false;
		}
		IXBImpConflict c = (IXBImpConflict) o;
		return Objects.equals(rbName, c.rbName) && Objects.equals(rbKey, c.rbKey) && Arrays.equals(params, c.params);
	}

	@Override
	public int hashCode() {
		return Objects.hash(rbName, rbKey) * 31 + Arrays.hashCode(params);
	}

	@Override
	public String toString() {
		return getConflictDescr() + (objectId == null ? "" : " [" + objectId + "]");
	}
}
