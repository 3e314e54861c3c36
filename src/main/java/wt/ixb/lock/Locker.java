package wt.ixb.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The locks an export run holds on the objects it writes, keyed by object; cleared when the
 * export is finalized.
 */
public class Locker {

	private final Map<Object, Object> lockMap = new ConcurrentHashMap<Object, Object>();

	public void clearLockMap() {
		lockMap.clear();
	}
}
