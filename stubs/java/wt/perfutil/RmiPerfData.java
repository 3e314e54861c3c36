// Stand-in for the platform's RMI performance data hand-off: a receiver gets the data of each
// RMI call that RmiPerfData.report is given.
package wt.perfutil;

import java.lang.reflect.Method;

public class RmiPerfData {
	public interface Receiver {
		boolean wantsData();

		void visitData(Data data);
	}

	public static final class Data {
		public Method method;
		public Object targetObject;
		public Object[] args;
		public long blockedMillis;
		public long waitedMillis;
		public long elapsedCpuNanos;
		public long elapsedUserNanos;
		public long elapsedNanos;
	}

	private static volatile Receiver receiver;

	public static void setReceiver(Receiver r) {
		receiver = r;
	}

	public static Receiver getReceiver() {
		return receiver;
	}

	public static void report(Data data) {
		Receiver r = receiver;
		if (r != null && r.wantsData()) {
			r.visitData(data);
		}
	}
}
