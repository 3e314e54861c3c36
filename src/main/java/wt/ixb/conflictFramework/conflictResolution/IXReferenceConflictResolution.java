/*
 * Defines the resolutions of a reference conflict, as a type-safe enumeration on ResolutionType.
 * Only these values pass the instanceof check in IXConflictHelper.getResolution.
 */
package wt.ixb.conflictFramework.conflictResolution;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.conflict.ResolutionType;
import wt.util.WTInvalidParameterException;

/**
 * Resolutions of a reference conflict. Each value is one shared instance, also after deserialization, so callers may compare
 * values with ==.
 */
public class IXReferenceConflictResolution extends ResolutionType {
	private static final long serialVersionUID = 1L;
	/**
	 * Must come before the constants, since their constructors put into it; it keeps declaration
	 * order for the set method.
	 */
	private static final Map<String, IXReferenceConflictResolution> VALUES = new LinkedHashMap<String, IXReferenceConflictResolution>();

	public static final IXReferenceConflictResolution CREATE_OBJECT = new IXReferenceConflictResolution("CREATE_OBJECT");
	public static final IXReferenceConflictResolution IGNORE_IMPORT_OF_ATTRIBUTE = new IXReferenceConflictResolution("IGNORE_IMPORT_OF_ATTRIBUTE");
	public static final IXReferenceConflictResolution IGNORE_CONFLICT = new IXReferenceConflictResolution("IGNORE_CONFLICT");

	private IXReferenceConflictResolution(String value) {
		super(value, value);
		VALUES.put(value, this);
	}

	/**
	 * An unknown string, or null, throws WTInvalidParameterException instead of returning null.
	 */
	public static IXReferenceConflictResolution toIXReferenceConflictResolution(String internalString) throws WTInvalidParameterException {
		IXReferenceConflictResolution value = VALUES.get(internalString);
		if (value == null) {
			throw new WTInvalidParameterException("IXReferenceConflictResolution: " + internalString);
		}
		return value;
	}

	public static IXReferenceConflictResolution[] getIXReferenceConflictResolutionSet() {
		return VALUES.values().toArray(new IXReferenceConflictResolution[VALUES.size()]);
	}

	/**
	 * Swaps a deserialized copy for the registered instance found by toString(), so == keeps
	 * working.
	 */
	protected Object readResolve() {
		return VALUES.get(toString());
	}
}
