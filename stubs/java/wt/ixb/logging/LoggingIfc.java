// Stand-in for the platform's import/export logging: a category logger that records loggable items with a severity.
package wt.ixb.logging;

public interface LoggingIfc {

	enum Severity {
		INFO,
		WARNING,
		ERROR
	}

	void log(Object loggable, Severity severity);
}
