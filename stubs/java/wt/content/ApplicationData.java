// Stand-in for the platform's application data: a file's content item (name, size, format).
package wt.content;

public class ApplicationData extends ContentItem {
	private static final long serialVersionUID = 1L;
	private String fileName;
	private long fileSize;
	private DataFormatReference format;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public DataFormatReference getFormat() {
		return format;
	}

	public void setFormat(DataFormatReference format) {
		this.format = format;
	}
}
