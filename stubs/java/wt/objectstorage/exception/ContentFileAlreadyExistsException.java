// Stand-in for the platform's object storage exception thrown when the file to be written exists already.
package wt.objectstorage.exception;

public class ContentFileAlreadyExistsException extends ObjectStorageException {
	private static final long serialVersionUID = 1L;

	public ContentFileAlreadyExistsException() {
		super();
	}

	public ContentFileAlreadyExistsException(Exception cause) {
		super(cause);
	}

	public ContentFileAlreadyExistsException(String resource, String key, Object[] params) {
		super(resource, key, params);
	}

	public ContentFileAlreadyExistsException(Exception cause, String resource, String key, Object[] params) {
		super(cause, resource, key, params);
	}
}
