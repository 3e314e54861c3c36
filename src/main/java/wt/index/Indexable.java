package wt.index;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

/**
 * A persistable whose objects the index policy service indexes.
 */
public interface Indexable extends Persistable {
	IndexerSet getIndexerSet();

	void setIndexerSet(IndexerSet indexerSet);
}
