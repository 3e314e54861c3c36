// Stand-in for the platform's object input stream over a datastore blob.
package wt.pds;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class PDSObjectInput extends ObjectInputStream {
	public PDSObjectInput(InputStream in) throws IOException {
		super(in);
	}
}
