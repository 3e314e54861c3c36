// Stand-in for the platform's folder (a cabinet or a sub-folder): a named place with its path.
package wt.folder;

import wt.fc.Persistable;

public interface Folder extends Persistable {
	String getName();

	String getFolderPath();
}
