// Stand-in for the platform's persistence helper: the persistence manager and identity helpers.
package wt.fc;

import java.sql.Timestamp;

import wt.util.WTException;

public class PersistenceHelper {
	public static final int DB_MAX_SQL_STRING_SIZE = 4000;
	public static final int DB_MAX_BYTES_PER_CHAR = 3;

	/** In a tool logged in to the method server its calls run there; elsewhere the JVM keeps its objects itself. */
	public static final PersistenceManager manager = wt.method.HelperServiceFwd.of(PersistenceManager.class, PersistenceHelper.class,
			StandardPersistenceManager.getInstance());

	public static ObjectIdentifier getObjectIdentifier(Persistable obj) {
		if (obj == null || obj.getPersistInfo() == null) {
			return null;
		}
		return obj.getPersistInfo().getObjectIdentifier();
	}

	public static boolean isPersistent(Object obj) {
		return obj instanceof Persistable && ((Persistable) obj).getPersistInfo() != null
				&& ((Persistable) obj).getPersistInfo().isPersisted();
	}

	public static boolean isEquivalent(Persistable a, Persistable b) {
		if (a == b) {
			return true;
		}
		ObjectIdentifier oa = getObjectIdentifier(a);
		return oa != null && oa.equals(getObjectIdentifier(b));
	}

	public static Timestamp getCreateStamp(Persistable obj) {
		return obj.getPersistInfo() == null ? null : obj.getPersistInfo().getCreateStamp();
	}

	public static Timestamp getModifyStamp(Persistable obj) {
		return obj.getPersistInfo() == null ? null : obj.getPersistInfo().getModifyStamp();
	}

	/** True when the value fits in the given number of characters and in the datastore's string column. */
	public static boolean checkStoredLength(String value, int maxLength, boolean truncate) {
		if (value == null) {
			return true;
		}
		int limit = Math.min(maxLength, DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR);
		return value.length() <= limit;
	}

	public static boolean checkStoredLength(String value, int maxLength) {
		return checkStoredLength(value, maxLength, false);
	}

	public static void checkAttributes(Persistable obj) throws WTException {
		obj.checkAttributes();
	}
}
