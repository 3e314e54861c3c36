// Stand-in for the platform's marker of objects that can be moved between folders and contexts.
package wt.folder.history;

import wt.fc.Persistable;

public interface Movable extends Persistable {
}
