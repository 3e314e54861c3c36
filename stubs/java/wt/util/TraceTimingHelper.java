// Stand-in for the platform's trace-timing helper: the registered loggers, told of every timed
// operation (the JDBC layer times each statement and each connection acquisition). The loggers
// named by wt.pom.traceTiming.loggers are registered when the helper is first used.
package wt.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class TraceTimingHelper {
	private static final Logger LOGGER = Logger.getLogger(TraceTimingHelper.class.getName());
	private static final List<TraceTimingLogger> INSTANCES = new CopyOnWriteArrayList<>();

	static {
		String names = wt.pom.DBProperties.getDBProperties().getServerProperty("wt.pom.traceTiming.loggers", "");
		for (String name : names.trim().split("[,\\s]+")) {
			if (name.isEmpty()) {
				continue;
			}
			try {
				INSTANCES.add((TraceTimingLogger) Class.forName(name).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException | ClassCastException e) {
				LOGGER.error("Trace-timing logger " + name + " could not be created", e);
			}
		}
	}

	public static void addInstance(TraceTimingLogger logger) {
		INSTANCES.add(logger);
	}

	public static void removeInstance(TraceTimingLogger logger) {
		INSTANCES.remove(logger);
	}

	public static boolean isEnabled() {
		return !INSTANCES.isEmpty();
	}

	public static List<TraceTimingLogger> getInstances() {
		return INSTANCES;
	}

	public static void addBeginEntry(String category, String name, Object info) {
		for (TraceTimingLogger l : INSTANCES) {
			l.addBeginEntry(category, name, info);
		}
	}

	public static void addEndEntry(String category, String name, Object info) {
		for (TraceTimingLogger l : INSTANCES) {
			l.addEndEntry(category, name, info);
		}
	}
}
