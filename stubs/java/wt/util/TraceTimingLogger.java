// Stand-in for the platform's trace-timing logger: told when a timed operation begins and ends.
package wt.util;

import java.util.Map;

public interface TraceTimingLogger {
	void addBeginEntry(String category, String name, Object info);

	void addEndEntry(String category, String name, Object info);

	Map getPropertyMap();

	void setPropertyMap(Map map) throws WTPropertyVetoException;
}
