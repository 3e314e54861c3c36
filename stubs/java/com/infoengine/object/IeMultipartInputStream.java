// Stand-in for the maker's integration engine multipart input of a request.
package com.infoengine.object;

import java.io.FilterInputStream;
import java.io.InputStream;

public class IeMultipartInputStream extends FilterInputStream {
	public IeMultipartInputStream(InputStream in) {
		super(in);
	}
}
