// Stand-in for the maker's integration engine (com.infoengine) log writer: statistics are written to the "ie.<category>"
// logger when verboseStat is on (setting ie.log.verboseStat).
package com.infoengine.log;

import org.apache.log4j.Logger;

public class LogWriter {
	public static final LogWriter log = new LogWriter();
	public boolean verboseStat = Boolean.getBoolean("ie.log.verboseStat");

	public void println(String category, Object message) {
		Logger.getLogger("ie." + category).info(message);
	}
}
