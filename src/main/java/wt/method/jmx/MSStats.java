package wt.method.jmx;

import wt.util.ThreadedData;

/**
 * A provider for statistics.  The data provider does not calculate
 * the metrics.  This class just provides a place for others to record
 * the metrics, per thread, and a way to read them back.
 *
 */
public final class MSStats {

	/* Per-thread metric holder */
	private static final ThreadedData<InternalDataForThread> threadedData = new ThreadedData<InternalDataForThread>();


	/**
	 * Gets the data for the current thread.
	 *
	 * @return an instance of DataForThread that represents the metrics
	 * 		for the current thread.
	 */
	public static DataForThread getData() {
		// Passing null selects the calling thread.
		return getData(null);
	}

	/**
	 * Gets the data for the given thread.
	 *
	 * @param thread Gets the metrics for the given thread. If null,
	 * 		then the current thread is used.
	 * @return an instance of DataForThread that represents the metrics
	 * 		for the given thread.
	 */
	public static DataForThread getData(Thread thread) {
		InternalDataForThread datastuff;
		/* Get off the 'right thread' */
		datastuff = (thread != null) ? threadedData.get(thread) : threadedData.get();
		// Returns a copy, so changing it never alters the thread's stored counters. A thread with
		// nothing recorded yet gets all zeros.
		return (datastuff != null) ? new DataForThread(datastuff) : new DataForThread();
	}

	/**
	 * Adds metrics to the current thread's metrics.
	 * If the thread does not have any metrics, then the given data is
	 * used to populate the thread's metrics.
	 *
	 * @param newData the new metrics to be added to the current thread.
	 */
	public static void addToData(DataForThread newData) {
		InternalDataForThread datastuff = null;
		/* Get off the current thread */
		datastuff = threadedData.get();
		if (datastuff != null) {
			// Only the calling thread's holder is written here. The four fields are updated one
			// after another, so a reader on another thread may see some fields before and some
			// after the same add.
			datastuff.add(newData);
		} else {
			/* The current Thread does not have any metrics.  Lets create
			 * some.
			 */
			threadedData.set(new InternalDataForThread(newData));
		}
	}

	/**
	 * A convenience class for holding the metric values.
	 */
	final public static class DataForThread {
		/**
		 * Total number of JDBC calls
		 */
		public long jdbcCalls;
		/**
		 * Total time, in nanoseconds, spent executing JDBC calls
		 */
		public long jdbcNanos;
		/**
		 * Total number of JNDI calls
		 */
		public long jndiCalls;
		/**
		 * Total time, in nanoseconds, spent executing JNDI calls
		 */
		public long jndiNanos;

		/**
		 * Default constructor which initializes all metrics
		 * to 0.
		 */
		public DataForThread() { }

		DataForThread(InternalDataForThread data) {
			jdbcCalls = data.jdbcCalls;
			jdbcNanos = data.jdbcNanos;
			jndiCalls = data.jndiCalls;
			jndiNanos = data.jndiNanos;
		}
	}

	// volatile so that each thread that reads a data value will read the current
	// value and not a cached value.
	static final class InternalDataForThread {
		volatile long jdbcCalls;
		volatile long jdbcNanos;
		volatile long jndiCalls;
		volatile long jndiNanos;

		/**
		 * Copies the values instead of keeping newData, so later changes by the caller do not
		 * reach the stored metrics.
		 */
		InternalDataForThread(DataForThread data) {
			jdbcCalls = data.jdbcCalls;
			jdbcNanos = data.jdbcNanos;
			jndiCalls = data.jndiCalls;
			jndiNanos = data.jndiNanos;
		}

		/**
		 * Sums field by field. For example, 3 stored calls plus 2 new calls gives 5. Sums past
		 * Long.MAX_VALUE wrap to negative.
		 */
		void add(DataForThread data) {
			jdbcCalls += data.jdbcCalls;
			jdbcNanos += data.jdbcNanos;
			jndiCalls += data.jndiCalls;
			jndiNanos += data.jndiNanos;
		}
	}
}
