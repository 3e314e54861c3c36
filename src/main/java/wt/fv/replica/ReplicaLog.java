package wt.fv.replica;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import wt.util.WTProperties;

/**
 * The log of the replica side of the vault tools (replica cleanup, content verification):
 * &lt;wt.logs.dir&gt;/ReplicaLog.log, opened by openLog and closed by closeLog; lines written while it
 * is closed go to the replica logger only.
 */
public final class ReplicaLog {

	private static final String FILE_NAME = "ReplicaLog.log";

	private static PrintWriter writer = null;

	private ReplicaLog() {
	}

	public static synchronized void openLog() {
		if (writer != null) {
			return;
		}
		try {
			String dir = WTProperties.getLocalProperties().getProperty("wt.logs.dir", "logs");
			new File(dir).mkdirs();
			writer = new PrintWriter(new FileWriter(new File(dir, FILE_NAME), true), true);
		} catch (IOException e) {
			ReplicaProperties.replica_logger.error("Cannot open the replica log", e);
		}
	}

	public static synchronized void closeLog() throws wt.util.WTException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	public static synchronized void writeLog(String message) {
		ReplicaProperties.replica_logger.info(message);
		if (writer != null) {
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
		}
	}

	public static synchronized void logException(Exception e) {
		ReplicaProperties.replica_logger.error(e.getMessage(), e);
		if (writer != null) {
			e.printStackTrace(writer);
		}
	}
}
