// Stand-in for the platform's buffered JDBC log appender: log4j's JDBCAppender (events written in
// batches of bufferSize); shutdown() writes what every instance still holds and closes it.
package wt.log4j.jmx;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.jdbc.JDBCAppender;

public class AsyncJDBCAppender extends JDBCAppender {
	private static final CopyOnWriteArrayList<AsyncJDBCAppender> instances = new CopyOnWriteArrayList<>();

	public AsyncJDBCAppender() {
		instances.add(this);
	}

	public static void shutdown() {
		for (AsyncJDBCAppender a : instances) {
			a.close();
			instances.remove(a);
		}
	}
}
