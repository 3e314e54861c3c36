// Stand-in for the platform's folder service exception.
package wt.folder;

import wt.util.WTException;

public class FolderException extends WTException {
	private static final long serialVersionUID = 1L;

	public FolderException(String message) {
		super(message);
	}

	public FolderException(Throwable cause) {
		super(cause);
	}
}
