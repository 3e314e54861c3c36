// Stand-in for the platform's begin entry of a timed operation: its start (System.nanoTime()),
// category, name and info.
package wt.util;

public class BeginTraceTimingEntry {
	private final long time;
	private final String className;
	private final String name;
	private final Object info;

	public BeginTraceTimingEntry(long time, String className, String name, Object info) {
		this.time = time;
		this.className = className;
		this.name = name;
		this.info = info;
	}

	/** The start as given to the constructor (a System.nanoTime() value). */
	public long getTimeMillis() {
		return time;
	}

	public String getClassName() {
		return className;
	}

	public String getName() {
		return name;
	}

	public Object getInfo() {
		return info;
	}
}
