// Stand-in for the platform's storage manager of one mount type: makes, reads and writes content files.
package wt.objectstorage;

import java.util.Locale;

import wt.objectstorage.exception.ObjectStorageException;

public interface ContentStorageManager {
	ContentFile createNewFile(String path) throws ObjectStorageException;

	ContentFile createNewFile(String parentPath, String name) throws ObjectStorageException;

	ContentFileReader getContentFileReader(ContentFile file) throws ObjectStorageException;

	ContentFileWriter getContentFileWriter(ContentFile file) throws ObjectStorageException;

	String getPathSeperator();

	String getMountTypeLabel();

	String getMountTypeLabel(Locale locale);
}
