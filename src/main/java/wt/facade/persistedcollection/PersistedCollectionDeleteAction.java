package wt.facade.persistedcollection;

/**
 * What happens to a collection when one of its members is deleted.
 */
public class PersistedCollectionDeleteAction extends _PersistedCollectionDeleteAction {

   static final long serialVersionUID = 1;

   public static final PersistedCollectionDeleteAction REMOVE = toPersistedCollectionDeleteAction("REMOVE");
}
