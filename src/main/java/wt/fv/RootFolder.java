/*
 * A stored root folder record holds a name, enabled and read-only flags, a sequence number, a
 * counter for the next folder name and a reference to its vault. It implements Storage's purge and
 * delete. purge finds every FileFolder whose rootFolderReference id equals this object's persisted
 * id and purges each one, while delete removes only this object. Both read or change stored state,
 * so the root folder must already be persisted.
 */
package wt.fv;

/**
 * A root folder of a vault: a folder mounted on a path under which folders are created automatically.
 */
public class RootFolder extends wt.enterprise.Simple implements Storage, Recordable {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = RootFolder.class.getName();

	public static final String NAME = "name";
	String name;
	public String getName() {
		return name;
	}
	public void setName(String _name) throws wt.util.WTPropertyVetoException {
		name = _name;
	}

	public static final String ENABLED = "enabled";
	boolean enabled;
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean _enabled) throws wt.util.WTPropertyVetoException {
		enabled = _enabled;
	}

	public static final String READ_ONLY = "readOnly";
	boolean readOnly;
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean _readOnly) throws wt.util.WTPropertyVetoException {
		readOnly = _readOnly;
	}

	public static final String SEQ_NUMBER = "seqNumber";
	int seqNumber;
	public int getSeqNumber() {
		return seqNumber;
	}
	public void setSeqNumber(int _seqNumber) {
		seqNumber = _seqNumber;
	}

	public static final String NEXT_FOLDER_NAME_APPEND = "nextFolderNameAppend";
	int nextFolderNameAppend;
	public int getNextFolderNameAppend() {
		return nextFolderNameAppend;
	}
	public void setNextFolderNameAppend(int _nextFolderNameAppend) throws wt.util.WTPropertyVetoException {
		nextFolderNameAppend = _nextFolderNameAppend;
	}

	public static final String VAULT = "vault";
	public static final String VAULT_REFERENCE = "vaultReference";
	/**
	 * Only the reference is held. getVault resolves it through getObject on each call and returns
	 * null when no reference is set.
	 */
	wt.fc.ObjectReference vaultReference;
	public Vault getVault() {
		return vaultReference == null ? null : (Vault) vaultReference.getObject();
	}
	public wt.fc.ObjectReference getVaultReference() {
		return vaultReference;
	}
	public void setVault(Vault _vault) throws wt.util.WTPropertyVetoException {
		try {
			// A null vault clears the reference. A WTException from building the reference is
			// rethrown as WTPropertyVetoException, the setter's only declared exception.
			vaultReference = _vault == null ? null : wt.fc.ObjectReference.newObjectReference(_vault);
		}
		catch (wt.util.WTException e) {
			throw new wt.util.WTPropertyVetoException(e);
		}
	}
	public void setVaultReference(wt.fc.ObjectReference _ref) throws wt.util.WTPropertyVetoException {
		vaultReference = _ref;
	}

	/**
	 * The factory runs initialize after construction, which a bare constructor call would skip.
	 */
	public static RootFolder newRootFolder() throws wt.util.WTException {
		RootFolder instance = new RootFolder();
		instance.initialize();
		return instance;
	}

	public String getIdentity() {
		return getName();
	}

	/**
	 * Purges every folder created under this root folder.
	 */
	public void purge() throws wt.util.WTException {
		wt.query.QuerySpec qs = new wt.query.QuerySpec(FileFolder.class);
		// The array index 0 selects FileFolder, the only class in the query spec, for this
		// condition.
		qs.appendWhere(new wt.query.SearchCondition(FileFolder.class, "rootFolderReference.key.id", wt.query.SearchCondition.EQUAL, getPersistInfo().getObjectIdentifier().getId()), new int[] { 0 });
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		// Folders are purged one at a time. An exception from one ends the loop and propagates, so
		// later folders stay unpurged.
		while (qr.hasMoreElements()) {
			((FileFolder) qr.nextElement()).purge();
		}
	}

	/**
	 * Removes this object from the database.
	 */
	public void delete() throws wt.util.WTException {
		// Only this object is removed. Its folders are neither purged nor deleted here.
		wt.fc.PersistenceHelper.manager.delete(this);
	}

}
