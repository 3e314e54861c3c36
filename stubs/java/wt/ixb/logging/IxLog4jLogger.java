// Stand-in for the platform's import/export logging: IxLoggingIfc over log4j, logger name = owner class[.category].
package wt.ixb.logging;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class IxLog4jLogger implements IxLoggingIfc {

	private final String name;

	private final Logger logger;

	public IxLog4jLogger(String name) {
		this.name = name;
		this.logger = LogR.getLogger(name);
	}

	public IxLoggingIfc getLogger(String category) {
		return new IxLog4jLogger(name + "." + category);
	}

	public void log(Object loggable, Severity severity) {
		logger.log(severity == Severity.ERROR ? Level.ERROR : severity == Severity.WARNING ? Level.WARN : Level.INFO, loggable);
	}

	public void logData(Map data, String messageKey, Object... params) {
		if (logger.isInfoEnabled()) {
			logger.info((messageKey == null ? "" : messageKey + " " + Arrays.toString(params) + " ") + data);
		}
	}

	public void logLink(Object linkElement, Object elementImporter) {
		if (logger.isInfoEnabled()) {
			logger.info("link " + linkElement + " by " + elementImporter);
		}
	}

	public void logAction(String action, String localId, String identity, LoggableAction.LocatableObjectType objectType) {
		if (logger.isInfoEnabled()) {
			logger.info(action + " " + objectType + " " + localId + " " + identity);
		}
	}
}
