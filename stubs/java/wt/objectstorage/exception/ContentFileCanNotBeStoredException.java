// Stand-in for the platform's object storage exception thrown when content could not be written.
package wt.objectstorage.exception;

public class ContentFileCanNotBeStoredException extends ObjectStorageException {
	private static final long serialVersionUID = 1L;

	public ContentFileCanNotBeStoredException() {
		super();
	}

	public ContentFileCanNotBeStoredException(Exception cause) {
		super(cause);
	}

	public ContentFileCanNotBeStoredException(String resource, String key, Object[] params) {
		super(resource, key, params);
	}

	public ContentFileCanNotBeStoredException(Exception cause, String resource, String key, Object[] params) {
		super(cause, resource, key, params);
	}
}
