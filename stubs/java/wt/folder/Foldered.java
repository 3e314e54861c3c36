// Stand-in for the platform's foldered object: an object that lives in a folder.
package wt.folder;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

public interface Foldered extends Persistable {
	/** The reference to the folder the object is in. */
	ObjectReference getParentFolder();
}
