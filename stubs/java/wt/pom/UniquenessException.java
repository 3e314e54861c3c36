// Stand-in for the platform's exception for a unique constraint violation.
package wt.pom;

public class UniquenessException extends PersistenceException {
	private static final long serialVersionUID = 1L;

	public UniquenessException(String message) {
		super(message);
	}

	public UniquenessException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
