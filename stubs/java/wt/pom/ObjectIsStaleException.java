// Stand-in for the platform's exception for an object modified by someone else since it was read.
package wt.pom;

public class ObjectIsStaleException extends PersistenceException {
	private static final long serialVersionUID = 1L;

	public ObjectIsStaleException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
