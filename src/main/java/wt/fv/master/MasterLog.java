package wt.fv.master;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTProperties;

/**
 * The log of the master side of the vault tools (replica cleanup, revaulting):
 * &lt;wt.logs.dir&gt;/MasterLog.log, opened by openLog and closed by closeLog; lines written while it
 * is closed go to the master logger only.
 */
public final class MasterLog {

	private static final String FILE_NAME = "MasterLog.log";

	private static final Logger logger = LogR.getLogger("wt.fv.master");

	private static PrintWriter writer = null;

	private MasterLog() {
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
			logger.error("Cannot open the master log", e);
		}
	}

	public static synchronized void closeLog() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	public static synchronized void writeLog(String message) {
		logger.info(message);
		if (writer != null) {
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
		}
	}

	public static synchronized void logException(Exception e) {
		logger.error(e.getMessage(), e);
		if (writer != null) {
			e.printStackTrace(writer);
		}
	}
}
