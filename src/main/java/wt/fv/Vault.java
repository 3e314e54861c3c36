/*
 * A stored vault record, abstract, holds a name, several flags (enabled, read-only, cached items,
 * automatic folder creation, default target for system objects, automatic cleanup) and references
 * to its site and container. Each subclass supplies getNewStoredItemForMove, the kind of item that
 * receives content moved into it. isWriteEnabled combines two of the flags. purge finds every
 * FileFolder whose vaultReference id equals this vault's persisted id and purges each folder,
 * while delete removes only the vault itself.
 */
package wt.fv;

/**
 * A vault: a named set of folders at one site that content is stored in.
 */
public abstract class Vault extends wt.enterprise.Simple implements Storage, Recordable {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = Vault.class.getName();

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
	/**
	 * Unlike the other flag setters here, this one declares no WTPropertyVetoException.
	 */
	public void setReadOnly(boolean _readOnly) {
		readOnly = _readOnly;
	}

	public static final String FOR_CACHED_ITEMS = "forCachedItems";
	boolean forCachedItems;
	public boolean isForCachedItems() {
		return forCachedItems;
	}
	public void setForCachedItems(boolean _forCachedItems) throws wt.util.WTPropertyVetoException {
		forCachedItems = _forCachedItems;
	}

	public static final String AUTO_FOLDER_CREATE = "autoFolderCreate";
	boolean autoFolderCreate;
	public boolean isAutoFolderCreate() {
		return autoFolderCreate;
	}
	public void setAutoFolderCreate(boolean _autoFolderCreate) throws wt.util.WTPropertyVetoException {
		autoFolderCreate = _autoFolderCreate;
	}

	public static final String DEFAULT_TARGET_FOR_SYSTEM_OBJECTS = "defaultTargetForSystemObjects";
	boolean defaultTargetForSystemObjects;
	public boolean isDefaultTargetForSystemObjects() {
		return defaultTargetForSystemObjects;
	}
	public void setDefaultTargetForSystemObjects(boolean _defaultTargetForSystemObjects) throws wt.util.WTPropertyVetoException {
		defaultTargetForSystemObjects = _defaultTargetForSystemObjects;
	}

	public static final String INCLUDE_FOR_AUTO_CLEANUP = "includeForAutoCleanup";
	boolean includeForAutoCleanup;
	public boolean isIncludeForAutoCleanup() {
		return includeForAutoCleanup;
	}
	public void setIncludeForAutoCleanup(boolean _includeForAutoCleanup) throws wt.util.WTPropertyVetoException {
		includeForAutoCleanup = _includeForAutoCleanup;
	}

	public static final String SITE = "site";
	public static final String SITE_REFERENCE = "siteReference";
	/**
	 * getSite resolves this reference through getObject on each call and returns null when it is
	 * unset.
	 */
	wt.fc.ObjectReference siteReference;
	public wt.intersvrcom.Site getSite() {
		return siteReference == null ? null : (wt.intersvrcom.Site) siteReference.getObject();
	}
	public wt.fc.ObjectReference getSiteReference() {
		return siteReference;
	}
	public void setSite(wt.intersvrcom.Site _site) throws wt.util.WTPropertyVetoException {
		try {
			// A null site clears the reference. A WTException from building the reference becomes
			// a WTPropertyVetoException.
			siteReference = _site == null ? null : wt.fc.ObjectReference.newObjectReference(_site);
		}
		catch (wt.util.WTException e) {
			throw new wt.util.WTPropertyVetoException(e);
		}
	}
	public void setSiteReference(wt.fc.ObjectReference _ref) throws wt.util.WTPropertyVetoException {
		siteReference = _ref;
	}

	/**
	 * The container reference has no property-name constant, unlike the other persisted fields
	 * here.
	 */
	wt.inf.container.WTContainerRef containerReference;

	public wt.inf.container.WTContainerRef getContainerReference() {
		return containerReference;
	}

	public void setContainerReference(wt.inf.container.WTContainerRef ref) throws wt.util.WTPropertyVetoException {
		containerReference = ref;
	}

	/** The container the vault belongs to; null when none is set. */
	public wt.inf.container.WTContainer getContainer() {
		// The container is resolved from the reference on each call.
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	/**
	 * Content can be written to the vault: it is enabled and not read-only.
	 */
	public boolean isWriteEnabled() {
		// With enabled true and readOnly false, the result is true. With enabled true and readOnly
		// true, it is false. A disabled vault gives false whatever readOnly holds.
		return isEnabled() && !isReadOnly();
	}

	/**
	 * A new, not yet stored item of the kind this vault holds, for content moved into it.
	 */
	public abstract StoredItem getNewStoredItemForMove() throws wt.util.WTException;

	public String getIdentity() {
		return getName();
	}

	/**
	 * Purges every folder of this vault.
	 */
	public void purge() throws wt.util.WTException {
		wt.query.QuerySpec qs = new wt.query.QuerySpec(FileFolder.class);
		// The vault's persisted id is read here, so the vault must be stored. Index 0 selects
		// FileFolder, the only class in the spec.
		qs.appendWhere(new wt.query.SearchCondition(FileFolder.class, "vaultReference.key.id", wt.query.SearchCondition.EQUAL, getPersistInfo().getObjectIdentifier().getId()), new int[] { 0 });
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		// Folders are purged one at a time. The first exception stops the loop and propagates,
		// leaving later folders unpurged.
		while (qr.hasMoreElements()) {
			((FileFolder) qr.nextElement()).purge();
		}
	}

	/**
	 * Removes this object from the database.
	 */
	public void delete() throws wt.util.WTException {
		// Only the vault is removed. Its folders and their contents are not purged here.
		wt.fc.PersistenceHelper.manager.delete(this);
	}

}
