// Stand-in for the maker's integration engine multipart output of a request.
package com.infoengine.object;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class IeMultipartOutputStream extends FilterOutputStream {
	public IeMultipartOutputStream(OutputStream out) {
		super(out);
	}
}
