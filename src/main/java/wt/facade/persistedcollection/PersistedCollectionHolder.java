package wt.facade.persistedcollection;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

/**
 * An object that holds a persisted collection.
 */
public interface PersistedCollectionHolder extends Persistable {

   PersistedCollectionInfo getCollectionInfo();

   void setCollectionInfo(PersistedCollectionInfo collectionInfo) throws WTPropertyVetoException;
}
