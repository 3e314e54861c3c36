// Stand-in for the platform's object storage exception thrown when the file to be read does not exist.
package wt.objectstorage.exception;

public class ContentFileDoesNotExistsException extends ObjectStorageException {
	private static final long serialVersionUID = 1L;

	public ContentFileDoesNotExistsException() {
		super();
	}

	public ContentFileDoesNotExistsException(Exception cause) {
		super(cause);
	}

	public ContentFileDoesNotExistsException(String resource, String key, Object[] params) {
		super(resource, key, params);
	}

	public ContentFileDoesNotExistsException(Exception cause, String resource, String key, Object[] params) {
		super(cause, resource, key, params);
	}
}
