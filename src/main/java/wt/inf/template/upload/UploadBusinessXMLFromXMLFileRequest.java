/*
 * Opens a new stream over the file on each getInputStream call, leaving the caller to close it
 * through closeRequestStream; releaseRequest has nothing to free.
 */
package wt.inf.template.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import wt.inf.template.UploadBusinessXMLRequest;

/**
 * An upload of business XML read from a file, in UTF-8.
 */
public class UploadBusinessXMLFromXMLFileRequest implements UploadBusinessXMLRequest {
	private static final long serialVersionUID = 1L;

	private final File file;

	public UploadBusinessXMLFromXMLFileRequest(File file) {
		this.file = file;
	}

	@Override
	public String getEncoding() {
		return "UTF-8";
	}

	@Override
	public InputStream getInputStream() throws wt.util.WTException {
		try {
			// A missing or unreadable file surfaces here, as FileNotFoundException, and is wrapped
			// in WTException.
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new wt.util.WTException(e);
		}
	}

	@Override
	public void closeRequestStream(InputStream in) throws IOException {
		in.close();
	}

	@Override
	public void releaseRequest() {
	}
}
