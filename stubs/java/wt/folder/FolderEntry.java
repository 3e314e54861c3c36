// Stand-in for the platform's folder entry: an object that can be found in a folder.
package wt.folder;

import wt.fc.Persistable;

public interface FolderEntry extends Persistable {
}
