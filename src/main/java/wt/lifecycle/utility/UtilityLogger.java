package wt.lifecycle.utility;

import wt.lifecycle.utility.helper.RemoveLCHistoryLogger;

/**
 * The log of the lifecycle utilities (the reassign utility): console output buffered into
 * "<mode>-<date>-<time>.log" under wt.logs.dir between startLogging and stopLogging, as the remove
 * history logger does.
 */
public class UtilityLogger extends RemoveLCHistoryLogger {
}
