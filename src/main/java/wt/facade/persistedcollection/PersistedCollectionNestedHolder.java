package wt.facade.persistedcollection;

/**
 * A collection holder whose collection may hold other collection holders.
 */
public interface PersistedCollectionNestedHolder extends PersistedCollectionHolder {
}
