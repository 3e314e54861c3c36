// Stand-in for the platform's HTTP tunnelling failure on an unexpected content type.
package wt.boot;

import java.io.IOException;

public class UnsupportedContentTypeException extends IOException {
	private static final long serialVersionUID = 1L;

	public UnsupportedContentTypeException(String message) {
		super(message);
	}
}
