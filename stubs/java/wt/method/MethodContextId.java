// Stand-in for the platform's method context identifier.
package wt.method;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public final class MethodContextId implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final AtomicLong next = new AtomicLong();
	private static final String JVM = java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
	private final String jvm;
	private final long id;

	MethodContextId() {
		jvm = JVM;
		id = next.incrementAndGet();
	}

	private MethodContextId(String jvm, long id) {
		this.jvm = jvm;
		this.id = id;
	}

	/** The id written by toString(). */
	public static MethodContextId parse(String text) {
		int dash = text.lastIndexOf('-');
		if (dash <= 0) {
			throw new IllegalArgumentException("Not a method context id: " + text);
		}
		return new MethodContextId(text.substring(0, dash), Long.parseLong(text.substring(dash + 1)));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MethodContextId && ((MethodContextId) o).id == id && ((MethodContextId) o).jvm.equals(jvm);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id) ^ jvm.hashCode();
	}

	@Override
	public String toString() {
		return jvm + "-" + id;
	}
}
