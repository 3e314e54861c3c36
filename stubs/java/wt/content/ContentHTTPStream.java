// Stand-in for the platform's HTTP form/content input stream handed to form processors.
package wt.content;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ContentHTTPStream extends FilterInputStream {
	public ContentHTTPStream(InputStream in) {
		super(in);
	}
}
