package wt.fv;

import java.io.File;

/**
 * The mount path of a folder under a new root path: the root path, the separator used in that
 * path and the folder's name.
 */
public class BackupedPath {
	private final String rootPath;
	private final String folderName;
	private final String separator;

	public BackupedPath(String rootPath, String folderName, String separator) {
		this.rootPath = rootPath;
		this.folderName = folderName;
		this.separator = (separator == null || separator.isEmpty()) ? File.separator : separator;
	}

	public String getAbsolutePath() {
		if (rootPath.endsWith(separator)) {
			return rootPath + folderName;
		}
		return rootPath + separator + folderName;
	}

	public String toString() {
		return getAbsolutePath();
	}
}
