// Stand-in for the platform's data format: a format name, its MIME type and its file extensions.
package wt.content;

import java.util.Vector;

public class DataFormat implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final String formatName;
	private final String mimeType;
	private final Vector<String> extensions;

	public DataFormat(String formatName, String mimeType, Vector<String> extensions) {
		this.formatName = formatName;
		this.mimeType = mimeType;
		this.extensions = extensions;
	}

	public String getFormatName() {
		return formatName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Vector getExtensions() {
		return extensions;
	}

	public static DataFormat newDataFormat(String formatName) {
		return new DataFormat(formatName, null, new Vector<>());
	}
}
