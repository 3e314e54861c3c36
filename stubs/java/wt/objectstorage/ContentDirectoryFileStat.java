// Stand-in for the platform's name and size of one file of a listed storage folder.
package wt.objectstorage;

public class ContentDirectoryFileStat {
	private final String fileName;
	private final long fileSize;

	public ContentDirectoryFileStat(String fileName, long fileSize) {
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}
}
