/*
 * Defines the conflict codes for a reference that cannot be restored, as a type-safe enumeration
 * on ConflictType; each constant registers itself in a static map used for lookup and
 * deserialization.
 */
package wt.ixb.conflictFramework.conflictResolution;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.conflict.ConflictType;
import wt.util.WTInvalidParameterException;

/**
 * Conflicts of a reference that cannot be restored. Each value is one shared instance, also after deserialization, so callers may compare
 * values with ==.
 */
public class IXReferenceConflict extends ConflictType {
	private static final long serialVersionUID = 1L;
	/**
	 * Declared above the constant so that it exists when the constructor calls put; it keeps
	 * declaration order.
	 */
	private static final Map<String, IXReferenceConflict> VALUES = new LinkedHashMap<String, IXReferenceConflict>();

	public static final IXReferenceConflict OBJECT_NOT_FOUND = new IXReferenceConflict("OBJECT_NOT_FOUND");

	private IXReferenceConflict(String value) {
		super(value, value);
		VALUES.put(value, this);
	}

	public static IXReferenceConflict toIXReferenceConflict(String internalString) throws WTInvalidParameterException {
		IXReferenceConflict value = VALUES.get(internalString);
		if (value == null) {
			throw new WTInvalidParameterException("IXReferenceConflict: " + internalString);
		}
		return value;
	}

	public static IXReferenceConflict[] getIXReferenceConflictSet() {
		return VALUES.values().toArray(new IXReferenceConflict[VALUES.size()]);
	}

	/**
	 * Returns the registered instance for the string given by toString(), so deserialized values
	 * stay identical to the constant.
	 */
	protected Object readResolve() {
		return VALUES.get(toString());
	}
}
