// Stand-in for the platform's access permission: READ, MODIFY, CREATE, DELETE, ADMINISTRATIVE,
// ... and ALL, which includes every other permission.
package wt.access;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import wt.util.WTInvalidParameterException;

public final class AccessPermission implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Map<String, AccessPermission> ALL_VALUES = new LinkedHashMap<>();

	public static final AccessPermission ALL = new AccessPermission("-1");
	public static final AccessPermission READ = new AccessPermission("0");
	public static final AccessPermission MODIFY = new AccessPermission("1");
	public static final AccessPermission CREATE = new AccessPermission("2");
	public static final AccessPermission DELETE = new AccessPermission("5");
	public static final AccessPermission ADMINISTRATIVE = new AccessPermission("6");
	public static final AccessPermission REVISE = new AccessPermission("7");
	public static final AccessPermission NEW_VIEW_VERSION = new AccessPermission("8");
	public static final AccessPermission CHANGE_DOMAIN = new AccessPermission("9");
	public static final AccessPermission CHANGE_CONTEXT = new AccessPermission("10");
	public static final AccessPermission CHANGE_PERMISSIONS = new AccessPermission("11");
	public static final AccessPermission SET_STATE = new AccessPermission("12");
	public static final AccessPermission MODIFY_IDENTITY = new AccessPermission("13");
	public static final AccessPermission MODIFY_CONTENT = new AccessPermission("14");
	public static final AccessPermission DOWNLOAD = new AccessPermission("15");

	private final String key;

	private AccessPermission(String key) {
		this.key = key;
		ALL_VALUES.put(key, this);
	}

	public static AccessPermission toAccessPermission(String key) throws WTInvalidParameterException {
		AccessPermission p = ALL_VALUES.get(key);
		if (p == null) {
			throw new WTInvalidParameterException("wt.access.accessResource", "INVALID_PERMISSION", new Object[] { key });
		}
		return p;
	}

	public static AccessPermission[] getAccessPermissionSet() {
		return ALL_VALUES.values().toArray(new AccessPermission[0]);
	}

	/** True when holding this permission grants the other one. */
	public boolean includes(AccessPermission other) {
		return this == ALL || this == other;
	}

	@Override
	public String toString() {
		return key;
	}

	Object readResolve() {
		return ALL_VALUES.getOrDefault(key, this);
	}
}
