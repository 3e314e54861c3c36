package wt.lifecycle;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTInvalidParameterException;

/**
 * The name of a phase succession (PROMOTE, DEMOTE, ...): a transition is identified by its key;
 * keys are an open set.
 */
public final class Transition implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final ConcurrentHashMap<String, Transition> TRANSITIONS = new ConcurrentHashMap<>();

	private final String key;

	private Transition(String key) {
		this.key = key;
	}

	public static Transition toTransition(String key) throws WTInvalidParameterException {
		if (key == null || key.trim().isEmpty()) {
			throw new WTInvalidParameterException("Transition key must be given");
		}
		return TRANSITIONS.computeIfAbsent(key, Transition::new);
	}

	@Override
	public String toString() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Transition && ((Transition) o).key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
