package wt.facade.persistedcollection;

import wt.fc.Persistable;

/**
 * An object that can be a member of a persisted collection.
 */
public interface PersistedCollectable extends Persistable {
}
