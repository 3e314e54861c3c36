// Stand-in for the platform's object output stream.
package wt.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class WTObjectOutputStream extends ObjectOutputStream {
	public WTObjectOutputStream(OutputStream out) throws IOException {
		super(out);
	}
}
