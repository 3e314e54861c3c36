// Stand-in for the platform's exception for a unique constraint violation.
package wt.pom;

public class UniquenessException extends PersistenceException {
	private static final long serialVersionUID = 1L;

	public UniquenessException(String message) {
		super(message);
	}

	/** The object already exists (its identity is taken). */
	public UniquenessException(wt.fc.Persistable object) {
		super("wt.pom.pomResource", "UNIQUENESS", new Object[] { object });
	}

	public UniquenessException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
