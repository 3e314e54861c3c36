// Stand-in for the platform's exception for an object another transaction holds locked.
package wt.pom;

public class ObjectLockedException extends PersistenceException {
	private static final long serialVersionUID = 1L;

	public ObjectLockedException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
