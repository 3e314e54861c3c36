package wt.facade.persistedcollection;

import wt.method.RemoteInterface;

/**
 * The persisted collection service.
 */
@RemoteInterface
public interface PersistedCollectionService {
}
