// Stand-in for the platform's profiler registry: the profiling keys and their listeners; enabling
// a key tells its listener.
package wt.tools.profiler;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.util.WTException;

public class AdapterListMap {
	private static final AdapterListMap INSTANCE = new AdapterListMap();
	private final Map<String, Object[]> operations = new LinkedHashMap<>();

	public static AdapterListMap getInstance() {
		return INSTANCE;
	}

	public synchronized void regProfOperation(ProfilingKeyAdapter key, ProfilingListener listener) {
		operations.put(key.getDispName(), new Object[] { key, listener });
	}

	public synchronized ProfilingKeyAdapter getKey(String dispName) {
		Object[] op = operations.get(dispName);
		return op == null ? null : (ProfilingKeyAdapter) op[0];
	}

	public synchronized String[] getKeyNames() {
		return operations.keySet().toArray(new String[0]);
	}

	public void setEnabled(String dispName, boolean enabled) throws WTException {
		Object[] op;
		synchronized (this) {
			op = operations.get(dispName);
		}
		if (op == null) {
			throw new WTException("wt.tools.profiler.profilerResource", "UNKNOWN_KEY", new Object[] { dispName });
		}
		((ProfilingListener) op[1]).setEnabled(enabled);
	}
}
