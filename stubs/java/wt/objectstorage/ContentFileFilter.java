// Stand-in for the platform's filter of content files, used when a storage folder is listed.
package wt.objectstorage;

import wt.objectstorage.exception.ObjectStorageException;

public interface ContentFileFilter {
	boolean accept(ContentFile file) throws ObjectStorageException;
}
