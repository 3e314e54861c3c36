// Stand-in for the platform's print stream that sends each printed line to a logger at INFO.
package wt.log4j.jmx;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class LogPrintStream extends PrintStream {
	private LogPrintStream(OutputStream out) {
		super(out, true);
	}

	public static PrintStream newLogPrintStream(String loggerName) {
		final Logger logger = LogR.getLogger(loggerName);
		return new LogPrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) {
				if (b == '\n') {
					flushLine();
				} else if (b != '\r') {
					line.write(b);
				}
			}

			private void flushLine() {
				logger.info(line.toString());
				line.reset();
			}
		});
	}
}
