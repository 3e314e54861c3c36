// Stand-in for the platform's actor role enumeration (a role resolved from the object's actors, e.g. CREATOR): identified by its
// key; keys are an open set.
package wt.project;

import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTInvalidParameterException;

public final class ActorRole implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private static final ConcurrentHashMap<String, ActorRole> ROLES = new ConcurrentHashMap<>();

	private final String key;

	private ActorRole(String key) {
		this.key = key;
	}

	public static ActorRole toActorRole(String key) throws WTInvalidParameterException {
		if (key == null || key.trim().isEmpty()) {
			throw new WTInvalidParameterException("Actor role key must be given");
		}
		return ROLES.computeIfAbsent(key, ActorRole::new);
	}

	@Override
	public String toString() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ActorRole && ((ActorRole) o).key.equals(key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
