// Stand-in for the federation infrastructure's logging: the "wt.fedInfra" logger.
package wt.fedInfra;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class LogHelper {
	public static Logger getLogger() {
		return LogR.getLogger("wt.fedInfra");
	}
}
