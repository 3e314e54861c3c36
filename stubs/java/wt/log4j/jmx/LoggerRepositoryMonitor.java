// Stand-in for the platform's log4j configuration monitor: loads a log4j properties file.
package wt.log4j.jmx;

import org.apache.log4j.PropertyConfigurator;

public class LoggerRepositoryMonitor {
	public static void loadLog4jConfig(String path) {
		PropertyConfigurator.configure(path);
	}
}
