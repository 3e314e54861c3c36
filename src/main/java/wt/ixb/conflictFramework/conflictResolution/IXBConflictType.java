/*
 * Defines the fixed set of conflict codes import can raise, as a type-safe enumeration on
 * ConflictType. Each constant puts itself into a static map under its string as it is built, and
 * toIXBConflictType, getIXBConflictTypeSet and readResolve all read that one map. Because only the
 * constructor writes the map and the constructor is private, the set of values is exactly the
 * constants declared in this class.
 */
package wt.ixb.conflictFramework.conflictResolution;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.conflict.ConflictType;
import wt.util.WTInvalidParameterException;

/**
 * The conflict codes of import. Each value is one shared instance, also after deserialization, so callers may compare
 * values with ==.
 */
public class IXBConflictType extends ConflictType {
	private static final long serialVersionUID = 1L;
	/**
	 * Has to come before the first constant: static initializers run in text order, so a constant
	 * created earlier would call put on a null map and class loading would fail. Being a
	 * LinkedHashMap, it keeps the order of declaration, and that order is what
	 * getIXBConflictTypeSet hands back, ending with the three codes below the comment.
	 */
	private static final Map<String, IXBConflictType> VALUES = new LinkedHashMap<String, IXBConflictType>();

	/**
	 * The general code; EPMHndHelper raises a conflict of this type when an element asks for an
	 * import action no actor is registered for.
	 */
	public static final IXBConflictType DEFAULT_IXB_CONFLICT = new IXBConflictType("DEFAULT_IXB_CONFLICT");
	public static final IXBConflictType EXISTING_OBJECT_CONFLICT = new IXBConflictType("EXISTING_OBJECT_CONFLICT");
	public static final IXBConflictType EXISTING_OBJECT_ATTRIBUTE_CONFLICT = new IXBConflictType("EXISTING_OBJECT_ATTRIBUTE_CONFLICT");
	public static final IXBConflictType OBJECT_ON_TARGET_HAS_BEEN_UPDATED = new IXBConflictType("OBJECT_ON_TARGET_HAS_BEEN_UPDATED");
	public static final IXBConflictType NO_MODIFY_ACCESS_FOR_OBJECT = new IXBConflictType("NO_MODIFY_ACCESS_FOR_OBJECT");
	public static final IXBConflictType NO_CREATE_ACCESS_FOR_OBJECT = new IXBConflictType("NO_CREATE_ACCESS_FOR_OBJECT");
	public static final IXBConflictType NO_READ_ACCESS_TO_CONTAINER = new IXBConflictType("NO_READ_ACCESS_TO_CONTAINER");
	public static final IXBConflictType NUMBER_NOT_FOUND_CONFLICT = new IXBConflictType("NUMBER_NOT_FOUND_CONFLICT");
	public static final IXBConflictType SECURED_INFO_CONFLICT = new IXBConflictType("SECURED_INFO_CONFLICT");
	public static final IXBConflictType VIEW_NOT_FOUND = new IXBConflictType("VIEW_NOT_FOUND");
	public static final IXBConflictType ORGANIZATION_NOT_FOUND = new IXBConflictType("ORGANIZATION_NOT_FOUND");
	public static final IXBConflictType ORGANIZATION_DOES_NOT_EXIST = new IXBConflictType("ORGANIZATION_DOES_NOT_EXIST");
	public static final IXBConflictType CONTEXT_NOT_FOUND = new IXBConflictType("CONTEXT_NOT_FOUND");
	public static final IXBConflictType CONTAINER_DOES_NOT_EXIST = new IXBConflictType("CONTAINER_DOES_NOT_EXIST");
	public static final IXBConflictType TYPE_DEFINITION_NOT_EXIST = new IXBConflictType("TYPE_DEFINITION_NOT_EXIST");
	public static final IXBConflictType TYPE_DOES_NOT_EXIST = new IXBConflictType("TYPE_DOES_NOT_EXIST");
	public static final IXBConflictType ATTRIBUTE_DOES_NOT_EXIST = new IXBConflictType("ATTRIBUTE_DOES_NOT_EXIST");
	public static final IXBConflictType USER_DOES_NOT_EXIST = new IXBConflictType("USER_DOES_NOT_EXIST");
	public static final IXBConflictType SOLUTION_NOT_FOUND = new IXBConflictType("SOLUTION_NOT_FOUND");
	public static final IXBConflictType PRINCIPAL_REF_PARTICIPANT_NOT_FOUND = new IXBConflictType("PRINCIPAL_REF_PARTICIPANT_NOT_FOUND");
	public static final IXBConflictType PROFILE_NAME_EXISTS_IN_SAME_CONTEXT = new IXBConflictType("PROFILE_NAME_EXISTS_IN_SAME_CONTEXT");
	public static final IXBConflictType PREFERENCE_INSTANCE_LOCKED = new IXBConflictType("PREFERENCE_INSTANCE_LOCKED");
	public static final IXBConflictType PREFERENCE_INSTANCE_ALREADY_EXISTS = new IXBConflictType("PREFERENCE_INSTANCE_ALREADY_EXISTS");
	public static final IXBConflictType PREFERENCE_DEFINITION_DOES_NOT_EXIST = new IXBConflictType("PREFERENCE_DEFINITION_DOES_NOT_EXIST");
	public static final IXBConflictType PREFERENCE_CLIENT_DOES_NOT_EXIST = new IXBConflictType("PREFERENCE_CLIENT_DOES_NOT_EXIST");
	public static final IXBConflictType OIR_WITH_SAME_IDENTITY_EXISTS = new IXBConflictType("OIR_WITH_SAME_IDENTITY_EXISTS");
	public static final IXBConflictType ANOTHER_OIR_WITH_ENABLED_STATUS_EXISTS = new IXBConflictType("ANOTHER_OIR_WITH_ENABLED_STATUS_EXISTS");
	public static final IXBConflictType LCT_WITH_SAME_IDENTITY_EXISTS = new IXBConflictType("LCT_WITH_SAME_IDENTITY_EXISTS");
	public static final IXBConflictType LCT_NEWER_ITERATION_EXIST = new IXBConflictType("LCT_NEWER_ITERATION_EXIST");
	public static final IXBConflictType LCT_CHECKED_OUT = new IXBConflictType("LCT_CHECKED_OUT");
	public static final IXBConflictType LCT_CANNOT_NARROW_SCOPE = new IXBConflictType("LCT_CANNOT_NARROW_SCOPE");
	public static final IXBConflictType LCT_FOLDER_LOCATION_NOT_FOUND = new IXBConflictType("LCT_FOLDER_LOCATION_NOT_FOUND");
	public static final IXBConflictType LCT_ROLE_NOT_FOUND = new IXBConflictType("LCT_ROLE_NOT_FOUND");
	public static final IXBConflictType LCT_ACTOR_ROLE_NOT_FOUND = new IXBConflictType("LCT_ACTOR_ROLE_NOT_FOUND");
	public static final IXBConflictType LCT_STATE_NOT_FOUND = new IXBConflictType("LCT_STATE_NOT_FOUND");
	public static final IXBConflictType LCT_TRANSITION_NAME_NOT_FOUND = new IXBConflictType("LCT_TRANSITION_NAME_NOT_FOUND");
	public static final IXBConflictType LCT_SUPPORTED_CLASS_NOT_FOUND = new IXBConflictType("LCT_SUPPORTED_CLASS_NOT_FOUND");
	public static final IXBConflictType LCT_SERIES_SELECTOR_NOT_FOUND = new IXBConflictType("LCT_SERIES_SELECTOR_NOT_FOUND");
	public static final IXBConflictType WORKFLOW_NOT_FOUND = new IXBConflictType("WORKFLOW_NOT_FOUND");
	public static final IXBConflictType WORKFLOW_WITH_SAME_IDENTITY_EXISTS = new IXBConflictType("WORKFLOW_WITH_SAME_IDENTITY_EXISTS");
	public static final IXBConflictType WORKFLOW_NEWER_ITERATION_EXIST = new IXBConflictType("WORKFLOW_NEWER_ITERATION_EXIST");
	public static final IXBConflictType WORKFLOW_CHECKED_OUT = new IXBConflictType("WORKFLOW_CHECKED_OUT");
	public static final IXBConflictType WORKFLOW_CANNOT_NARROW_SCOPE = new IXBConflictType("WORKFLOW_CANNOT_NARROW_SCOPE");
	public static final IXBConflictType WORKFLOW_FOLDER_LOCATION_NOT_FOUND = new IXBConflictType("WORKFLOW_FOLDER_LOCATION_NOT_FOUND");

	// Raised for translatable objects and for a type renamed on a BAC import; handled by the
	// AuthoringLanguage* and BACTypeRename resolvers.
	public static final IXBConflictType AUTHORING_LANGUAGE_NOT_SPECIFIED = new IXBConflictType("AUTHORING_LANGUAGE_NOT_SPECIFIED");
	public static final IXBConflictType AUTHORING_LANGUAGE_INVALID = new IXBConflictType("AUTHORING_LANGUAGE_INVALID");
	public static final IXBConflictType TYPE_RENAME_CONFLICT = new IXBConflictType("TYPE_RENAME_CONFLICT");

	/**
	 * The string of each constant must be unique: a repeated string would make put replace the
	 * earlier instance, so lookup and readResolve would return the later one.
	 */
	private IXBConflictType(String value) {
		super(value, value);
		VALUES.put(value, this);
	}

	/**
	 * Turns a stored string back into its constant; an unknown string or null throws
	 * WTInvalidParameterException instead of returning null.
	 */
	public static IXBConflictType toIXBConflictType(String internalString) throws WTInvalidParameterException {
		IXBConflictType value = VALUES.get(internalString);
		if (value == null) {
			throw new WTInvalidParameterException("IXBConflictType: " + internalString);
		}
		return value;
	}

	/**
	 * Returns a new array on each call, sized from the map, so callers may change it without
	 * effect on the registered codes.
	 */
	public static IXBConflictType[] getIXBConflictTypeSet() {
		return VALUES.values().toArray(new IXBConflictType[VALUES.size()]);
	}

	/**
	 * Replaces a deserialized copy with the registered instance, looked up by toString(), which
	 * keeps == comparisons valid only while that string equals the one the constant was registered
	 * under.
	 */
	protected Object readResolve() {
		return VALUES.get(toString());
	}
}
