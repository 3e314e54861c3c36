// Stand-in for the platform's direct mover of content between two object stores of given mount types.
package wt.objectstorage.contentmover;

import wt.objectstorage.ContentFile;
import wt.objectstorage.exception.ObjectStorageException;

public interface ObjStorageContentMover {
	/**
	 * Moves the source file's content to the target file.
	 *
	 * @return the number of bytes moved
	 */
	long move(ContentFile source, ContentFile target) throws ObjectStorageException;
}
