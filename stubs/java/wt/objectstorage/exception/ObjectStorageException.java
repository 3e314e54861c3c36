// Stand-in for the platform's object storage exception: any failure of the content storage layer.
package wt.objectstorage.exception;

import wt.util.WTException;

public class ObjectStorageException extends WTException {
	private static final long serialVersionUID = 1L;

	private String resource;
	private String key;
	private Object[] params;

	public ObjectStorageException() {
		super();
	}

	public ObjectStorageException(Exception cause) {
		super(cause);
	}

	public ObjectStorageException(String resource, String key, Object[] params) {
		super(resource, key, params);
		this.resource = resource;
		this.key = key;
		this.params = params;
	}

	public ObjectStorageException(Exception cause, String resource, String key, Object[] params) {
		super(cause, resource, key, params);
		this.resource = resource;
		this.key = key;
		this.params = params;
	}

	/**
	 * Sets the message this exception reports from a bundle key and its arguments.
	 */
	protected void setLocalizedMessage(String resource, String key, Object[] params) {
		this.resource = resource;
		this.key = key;
		this.params = params;
	}

	@Override
	public String getMessage() {
		if (key == null) {
			return super.getMessage();
		}
		return new wt.util.WTMessage(resource, key, params).getLocalizedMessage(null);
	}
}
