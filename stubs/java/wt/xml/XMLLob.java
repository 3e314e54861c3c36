// Stand-in for the platform's XML large object: an XML text with the encoding it is stored in.
package wt.xml;

import java.io.Serializable;

public class XMLLob implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contents;
	private String encoding;

	public static XMLLob newXMLLob() {
		return new XMLLob();
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setEncoding(String encoding) throws wt.util.WTPropertyVetoException {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	/** The contents as bytes of the encoding. */
	public java.io.InputStream getInputStream(String contents, String encoding) throws java.io.UnsupportedEncodingException {
		return new java.io.ByteArrayInputStream(contents.getBytes(encoding == null ? "UTF-8" : encoding));
	}
}
