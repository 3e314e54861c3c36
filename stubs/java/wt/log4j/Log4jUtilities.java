// Stand-in for the platform's log4j helpers: a logger's level as text, and setting it by name.
package wt.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jUtilities {
	public static String getLevelAsString(Logger logger) {
		Level level = logger.getLevel();
		return level == null ? null : level.toString();
	}

	public static void setLoggerLevel(Logger logger, String level) {
		logger.setLevel(level == null ? null : Level.toLevel(level));
	}
}
