package wt.facade.persistedcollection;

/**
 * The state of a persisted collection: checked in, checked out or frozen.
 */
public class PersistedCollectionState extends _PersistedCollectionState {

   static final long serialVersionUID = 1;

   public static final PersistedCollectionState CHECKED_IN = toPersistedCollectionState("CHECKED_IN");
   public static final PersistedCollectionState CHECKED_OUT = toPersistedCollectionState("CHECKED_OUT");
   public static final PersistedCollectionState FROZEN = toPersistedCollectionState("FROZEN");
}
