// Stand-in for the platform's life cycle state enumeration: a state is identified by its key; a null key is no state.
package wt.lifecycle;

import java.util.concurrent.ConcurrentHashMap;

public final class State implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final ConcurrentHashMap<String, State> STATES = new ConcurrentHashMap<>();

	private final String key;

	private State(String key) {
		this.key = key;
	}

	public static State toState(String key) {
		return key == null ? null : STATES.computeIfAbsent(key, State::new);
	}

	@Override
	public String toString() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof State && ((State) o).key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
