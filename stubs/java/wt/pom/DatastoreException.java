// Stand-in for the platform's datastore exception.
package wt.pom;

public class DatastoreException extends PersistenceException {
	private static final long serialVersionUID = 1L;

	public DatastoreException(String message) {
		super(message);
	}

	public DatastoreException(Throwable cause) {
		super(cause);
	}

	public DatastoreException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}

	public DatastoreException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}
}
