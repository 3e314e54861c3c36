// Stand-in for the platform's exception for a datastore deadlock.
package wt.pom;

public class DeadlockDetectedException extends DatastoreException {
	private static final long serialVersionUID = 1L;

	public DeadlockDetectedException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
