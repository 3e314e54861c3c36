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
