// Stand-in for the platform's file payload: the bytes of a local file, streamed after the item.
package wt.wrmf.delivery;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileIS extends PayloadInputStreamDesc {
	private static final long serialVersionUID = 1L;

	private final String path;

	public FileIS(File file) {
		this.path = file.getAbsolutePath();
	}

	public FileIS(String path) {
		this.path = path;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(path);
	}

	@Override
	public long getSize() {
		return new File(path).length();
	}
}
