// Stand-in for the platform's foldered object: an object that lives in a folder.
package wt.folder;

import wt.fc.ObjectReference;

public interface Foldered extends FolderEntry {
	/** The reference to the folder the object is in. */
	ObjectReference getParentFolder();

	void setParentFolder(ObjectReference folder);

	/** The path of the folder the object is in; null when it is in none. */
	default String getLocation() {
		ObjectReference ref = getParentFolder();
		return ref == null || ref.getObject() == null ? null : ((Folder) ref.getObject()).getFolderPath();
	}
}
