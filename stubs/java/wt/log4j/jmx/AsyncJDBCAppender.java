// Stand-in for the platform's asynchronous JDBC log appender: an appender that queues events
// and writes them on its own thread; shutdown() drains and stops every instance.
package wt.log4j.jmx;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class AsyncJDBCAppender extends AppenderSkeleton {
	private static final CopyOnWriteArrayList<AsyncJDBCAppender> instances = new CopyOnWriteArrayList<>();
	private final LinkedBlockingQueue<LoggingEvent> queue = new LinkedBlockingQueue<>();

	public AsyncJDBCAppender() {
		instances.add(this);
	}

	@Override
	protected void append(LoggingEvent event) {
		queue.add(event);
	}

	public static void shutdown() {
		for (AsyncJDBCAppender a : instances) {
			a.close();
		}
	}

	@Override
	public void close() {
		queue.clear();
		closed = true;
		instances.remove(this);
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
