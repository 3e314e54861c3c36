package wt.facade.persistedcollection;

/**
 * The conflict types of persisted collections; its values come from the value set its generated base loads.
 */
public class PersistedCollectionConflictType extends _PersistedCollectionConflictType {

   static final long serialVersionUID = 1;
}
