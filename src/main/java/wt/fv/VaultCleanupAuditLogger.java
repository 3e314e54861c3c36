package wt.fv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The detailed log of one removal of unreferenced files: a file under the logs folder
 * (wt.logs.dir/RemoveUnreferencedFiles) named after the run, that the audit record of the run
 * keeps.
 */
public class VaultCleanupAuditLogger {

	private PrintWriter writer;

	/**
	 * Opens the log file of the run.
	 *
	 * @return the full name of the file
	 */
	public String openLog(String name) throws WTException {
		try {
			File dir = new File(WTProperties.getLocalProperties().getProperty("wt.logs.dir", "logs"), "RemoveUnreferencedFiles");
			dir.mkdirs();
			File file = new File(dir, name + "_" + System.currentTimeMillis() + ".log");
			writer = new PrintWriter(new FileWriter(file, true), true);
			return file.getAbsolutePath();
		}
		catch (IOException e) {
			throw new WTException(e);
		}
	}

	public void writeLine(String line) throws WTException {
		if (writer == null) {
			throw new WTException("wt.fv.fvResource", "LOG_NOT_OPEN", null);
		}
		writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line);
	}

	public void logException(Throwable t) {
		if (writer != null) {
			t.printStackTrace(writer);
		}
	}

	public void closeLog() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
