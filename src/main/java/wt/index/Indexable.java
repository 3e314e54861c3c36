package wt.index;

import wt.fc.Persistable;

/**
 * A persistable whose objects the index policy service indexes.
 */
public interface Indexable extends Persistable {
}
