// Stand-in for the platform's content file: a file or folder of a vault mount, here on the local file system.
package wt.objectstorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wt.objectstorage.exception.ObjectStorageException;

public class ContentFile {
	private final File file;
	private final String mountType;

	public ContentFile(String mountType, File file) {
		this.mountType = mountType;
		this.file = file;
	}

	public String getMountType() {
		return mountType;
	}

	public File getPhysicalFile() {
		return file;
	}

	public String getName() throws ObjectStorageException {
		return file.getName();
	}

	public String getAbsolutePath() throws ObjectStorageException {
		return file.getAbsolutePath();
	}

	public String getSeparator() {
		return File.separator;
	}

	public ContentFile getParentFile() throws ObjectStorageException {
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? null : new ContentFile(mountType, parent);
	}

	public boolean exists() throws ObjectStorageException {
		return file.exists();
	}

	public boolean isDirectory() throws ObjectStorageException {
		return file.isDirectory();
	}

	public long length() throws ObjectStorageException {
		return file.length();
	}

	public long uncachedLength() throws ObjectStorageException {
		return file.length();
	}

	public long getLastModified() throws ObjectStorageException {
		return file.lastModified();
	}

	public boolean delete() throws ObjectStorageException {
		return file.delete();
	}

	public boolean mkdir() throws ObjectStorageException {
		return file.mkdirs() || file.isDirectory();
	}

	public boolean renameTo(ContentFile target) throws ObjectStorageException {
		return file.renameTo(target.file);
	}

	/**
	 * The files of this folder that the filter accepts (all of them for a null filter); null if
	 * this is not a folder.
	 */
	public ContentFile[] listFiles(ContentFileFilter filter) throws ObjectStorageException {
		File[] files = file.listFiles();
		if (files == null) {
			return null;
		}
		List<ContentFile> result = new ArrayList<>();
		for (File f : files) {
			ContentFile cf = new ContentFile(mountType, f);
			if (filter == null || filter.accept(cf)) {
				result.add(cf);
			}
		}
		return result.toArray(new ContentFile[0]);
	}

	public List<ContentDirectoryFileStat> getDirectoryStats(ContentFileFilter filter) throws ObjectStorageException {
		List<ContentDirectoryFileStat> stats = new ArrayList<>();
		ContentFile[] files = listFiles(filter);
		if (files != null) {
			for (ContentFile cf : files) {
				stats.add(new ContentDirectoryFileStat(cf.getName(), cf.length()));
			}
		}
		return stats;
	}

	@Override
	public String toString() {
		return file.getAbsolutePath();
	}
}
