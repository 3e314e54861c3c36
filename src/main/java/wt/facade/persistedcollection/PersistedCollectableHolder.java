package wt.facade.persistedcollection;

import wt.fc.Persistable;

/**
 * An object that holds collectable members (a collection seed).
 */
public interface PersistedCollectableHolder extends Persistable {
}
