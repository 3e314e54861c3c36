// Stand-in for the platform's object output stream into a datastore blob.
package wt.pds;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class PDSObjectOutput extends ObjectOutputStream {
	public PDSObjectOutput(OutputStream out) throws IOException {
		super(out);
	}
}
