// Stand-in for the platform's per-thread data holder that can also be read from another thread.
package wt.util;

import java.util.Map;
import java.util.WeakHashMap;

public class ThreadedData<T> {
	private final Map<Thread, T> map = new WeakHashMap<>();

	public synchronized T get() {
		return map.get(Thread.currentThread());
	}

	public synchronized T get(Thread thread) {
		return map.get(thread);
	}

	public synchronized void set(Thread thread, T value) {
		if (value == null) {
			map.remove(thread);
		} else {
			map.put(thread, value);
		}
	}

	public synchronized void set(T value) {
		if (value == null) {
			map.remove(Thread.currentThread());
		} else {
			map.put(Thread.currentThread(), value);
		}
	}
}
