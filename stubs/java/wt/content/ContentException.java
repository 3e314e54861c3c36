// Stand-in for the platform's content service exception.
package wt.content;

import wt.util.WTException;

public class ContentException extends WTException {
	private static final long serialVersionUID = 1L;

	public ContentException(String resource, String key, Object[] params) {
		super(resource, key, params);
	}

	public ContentException(Throwable cause, String resource, String key, Object[] params) {
		super(cause, resource, key, params);
	}

	public ContentException(Throwable cause) {
		super(cause);
	}
}
