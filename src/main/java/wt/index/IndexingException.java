package wt.index;

import wt.util.WTException;

/**
 * A failure while indexing or searching an index.
 */
public class IndexingException extends WTException {
	private static final long serialVersionUID = 1L;

	public IndexingException(String message) {
		super(message);
	}

	public IndexingException(Throwable cause) {
		super(cause);
	}
}
