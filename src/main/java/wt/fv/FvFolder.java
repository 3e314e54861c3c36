/*
 * A master-vault folder, with a factory that initializes new instances and a stream reader that
 * hands all reading to the parent class.
 */
package wt.fv;

/**
 * A folder of a master vault.
 */
public class FvFolder extends FileFolder {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = FvFolder.class.getName();

	public static FvFolder newFvFolder() throws wt.util.WTException {
		FvFolder instance = new FvFolder();
		instance.initialize();
		return instance;
	}

	boolean readVersion_3286694660429651657L(java.io.ObjectInput input, long version, boolean withSupers)
			throws java.io.IOException, ClassNotFoundException {
		return super.readVersion_3286694660429651657L(input, version, withSupers);
	}

	/**
	 * Removes every stored item of this folder.
	 */
	public void purge() throws wt.util.WTException {
		wt.query.QuerySpec qs = new wt.query.QuerySpec(StoredItem.class);
		// Matches each stored item's folder reference key id against this folder's own object
		// identifier id.
		qs.appendWhere(new wt.query.SearchCondition(StoredItem.class, "folderReference.key.id", wt.query.SearchCondition.EQUAL, getPersistInfo().getObjectIdentifier().getId()), new int[] { 0 });
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		// Deletes the items one at a time as the result is walked; purge leaves the folder itself
		// in place, while delete removes it.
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
