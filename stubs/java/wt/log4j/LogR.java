// Stand-in for the platform's log4j logger registry (wt.log4j.LogR).
package wt.log4j;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public final class LogR {

	private static boolean initialized;

	private LogR() {
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	/**
	 * Configures log4j once: from log4j.properties in wt.codebase.location when that file exists,
	 * else a console appender at WARN.
	 */
	public static synchronized void initProperties() {
		if (initialized) {
			return;
		}
		initialized = true;
		String codebase = System.getProperty("wt.codebase.location");
		File props = codebase == null ? null : new File(codebase, "log4j.properties");
		if (props != null && props.isFile()) {
			PropertyConfigurator.configure(props.getPath());
		} else if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
			LogManager.getRootLogger().setLevel(Level.WARN);
		}
	}
}
