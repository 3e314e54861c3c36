/*
 * A folder of a replica vault, created through the initializing factory. purge deletes the
 * folder's stored items one at a time, and delete removes the folder itself.
 */
package wt.fv.master;

/**
 * A folder of a replica vault.
 */
public class ReplicaFolder extends wt.fv.FileFolder {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = ReplicaFolder.class.getName();

	public static ReplicaFolder newReplicaFolder() throws wt.util.WTException {
		ReplicaFolder instance = new ReplicaFolder();
		instance.initialize();
		return instance;
	}


	/**
	 * Removes every stored item of this folder.
	 */
	public void purge() throws wt.util.WTException {
		wt.query.QuerySpec qs = new wt.query.QuerySpec(wt.fv.StoredItem.class);
		// Matches stored items whose folder reference holds this folder's object id, so the folder
		// must already be persisted. Index 0 names the query's only class.
		qs.appendWhere(new wt.query.SearchCondition(wt.fv.StoredItem.class, "folderReference.key.id", wt.query.SearchCondition.EQUAL, getPersistInfo().getObjectIdentifier().getId()), new int[] { 0 });
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			wt.fc.PersistenceHelper.manager.delete((wt.fc.Persistable) qr.nextElement());
		}
	}

	/**
	 * Removes this object from the database.
	 */
	public void delete() throws wt.util.WTException {
		wt.fc.PersistenceHelper.manager.delete(this);
	}

}
