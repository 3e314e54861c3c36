/*
 * Defines the fixed set of resolution values an import conflict may be given, as a type-safe
 * enumeration on ResolutionType. Each constant registers itself in a static map under its string
 * while it is built. Lookup by string, listing of all values and deserialization all go through
 * that map.
 */
package wt.ixb.conflictFramework.conflictResolution;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.conflict.ResolutionType;
import wt.util.WTInvalidParameterException;

/**
 * The resolutions import conflicts can take. Each value is one shared instance, also after deserialization, so callers may compare
 * values with ==.
 */
public class IXBConflictResolution extends ResolutionType {
	private static final long serialVersionUID = 1L;
	/**
	 * Must stay declared above the constants: static fields are initialized in text order, so a
	 * constant built before the map exists would call put on null and the class would fail to
	 * load. The LinkedHashMap keeps declaration order, which the set method returns.
	 */
	private static final Map<String, IXBConflictResolution> VALUES = new LinkedHashMap<String, IXBConflictResolution>();

	public static final IXBConflictResolution RETRY_IMPORT = new IXBConflictResolution("RETRY_IMPORT");
	public static final IXBConflictResolution SKIP_OBJECT_IMPORT = new IXBConflictResolution("SKIP_OBJECT_IMPORT");
	public static final IXBConflictResolution OVERWRITE = new IXBConflictResolution("OVERWRITE");
	public static final IXBConflictResolution RENAME_TYPE = new IXBConflictResolution("RENAME_TYPE");
	public static final IXBConflictResolution Disable_and_Import = new IXBConflictResolution("Disable_and_Import");
	public static final IXBConflictResolution ITERATE_LCT = new IXBConflictResolution("ITERATE_LCT");
	public static final IXBConflictResolution ITERATE_WORKFLOW = new IXBConflictResolution("ITERATE_WORKFLOW");
	public static final IXBConflictResolution USE_DEFAULT_ORGANIZATION = new IXBConflictResolution("USE_DEFAULT_ORGANIZATION");
	public static final IXBConflictResolution IMPORT_TRANSLATABLE_OBJECT = new IXBConflictResolution("IMPORT_TRANSLATABLE_OBJECT");
	public static final IXBConflictResolution ABORT_TRANSLATABLE_IMPORT = new IXBConflictResolution("ABORT_TRANSLATABLE_IMPORT");

	private IXBConflictResolution(String value) {
		super(value, value);
		VALUES.put(value, this);
	}

	/**
	 * An unknown string, and also null, ends in WTInvalidParameterException, because the map holds
	 * no such key.
	 */
	public static IXBConflictResolution toIXBConflictResolution(String internalString) throws WTInvalidParameterException {
		IXBConflictResolution value = VALUES.get(internalString);
		if (value == null) {
			throw new WTInvalidParameterException("IXBConflictResolution: " + internalString);
		}
		return value;
	}

	public static IXBConflictResolution[] getIXBConflictResolutionSet() {
		// Builds a new array on each call, in declaration order, so changing it does not touch the
		// registered values.
		return VALUES.values().toArray(new IXBConflictResolution[VALUES.size()]);
	}

	/**
	 * Swaps a deserialized copy for the registered instance, found by toString(), so this works
	 * only while the base type's toString yields the string the constant was registered under.
	 */
	protected Object readResolve() {
		return VALUES.get(toString());
	}
}
