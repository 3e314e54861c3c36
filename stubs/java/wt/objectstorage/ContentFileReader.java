// Stand-in for the platform's reader of a content file's bytes.
package wt.objectstorage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import wt.objectstorage.exception.ContentFileDoesNotExistsException;
import wt.objectstorage.exception.ObjectStorageException;

public class ContentFileReader {
	private final ContentFile file;

	public ContentFileReader(ContentFile file) {
		this.file = file;
	}

	public InputStream fetchContentStream() throws ObjectStorageException {
		try {
			return new FileInputStream(file.getPhysicalFile());
		}
		catch (FileNotFoundException e) {
			throw new ContentFileDoesNotExistsException(e);
		}
	}
}
