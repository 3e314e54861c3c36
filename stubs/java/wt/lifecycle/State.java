// Stand-in for the platform's life cycle state enumeration: a state is identified by its key; a null key is no state.
package wt.lifecycle;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import wt.fc.EnumeratedType;

public final class State extends EnumeratedType {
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
	public EnumeratedType[] getValueSet() {
		return valueSet();
	}

	@Override
	protected EnumeratedType[] valueSet() {
		return STATES.values().toArray(new State[0]);
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return valueSet();
	}

	@Override
	public String getStringValue() {
		return State.class.getName() + "." + key;
	}

	@Override
	public String getDisplay() {
		return key;
	}

	@Override
	public String getDisplay(Locale locale) {
		return key;
	}

	@Override
	protected Object readResolve() {
		return toState(key);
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
