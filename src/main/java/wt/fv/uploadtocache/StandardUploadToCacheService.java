package wt.fv.uploadtocache;

import java.util.Vector;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvItem;
import wt.fv.FvVault;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.fv.master.MasteredOnReplicaItem;
import wt.intersvrcom.Site;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The upload-to-cache service: finds the vault of a site that uploaded content is cached in and
 * the master vaults, and creates the stored items of an import in a folder.
 */
public class StandardUploadToCacheService extends StandardManager {
	private static final long serialVersionUID = 1L;

	public static StandardUploadToCacheService newStandardUploadToCacheService() throws WTException {
		StandardUploadToCacheService svc = new StandardUploadToCacheService();
		svc.initialize();
		return svc;
	}

	/** The enabled vaults of the class at the site. */
	private static Vector<Vault> getEnabledVaults(Site site, Class vaultClass) throws WTException {
		Vector<Vault> vaults = new Vector<Vault>();
		QuerySpec qs = new QuerySpec(vaultClass);
		if (site != null) {
			qs.appendWhere(new SearchCondition(vaultClass, "siteReference.key.id", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(site).getId()), new int[] { 0 });
		}
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			Vault vault = (Vault) qr.nextElement();
			if (vault.isEnabled()) {
				vaults.add(vault);
			}
		}
		return vaults;
	}

	/** The enabled vault of the class at the site designated for cached content; null if none. */
	public static Vault getEnabledCacheDesignatedVault(Site site, Class vaultClass) throws WTException {
		for (Vault vault : getEnabledVaults(site, vaultClass)) {
			if (vault.isForCachedItems()) {
				return vault;
			}
		}
		return null;
	}

	public static Vault getEnabledCacheDesignatedVault(Site site) throws WTException {
		return getEnabledCacheDesignatedVault(site, Vault.class);
	}

	/** The site's master vault when it has exactly one enabled one that is not for cached content. */
	public static Vault getEnabledSingleMasterVault(Site site) throws WTException {
		Vault single = null;
		for (Vault vault : getEnabledVaults(site, FvVault.class)) {
			if (vault.isForCachedItems()) {
				continue;
			}
			if (single != null) {
				return null;
			}
			single = vault;
		}
		return single;
	}

	/** The enabled master vault that is the default target for system objects; null if none. */
	public static Vault getPreferredMasterVault() throws WTException {
		for (Vault vault : getEnabledVaults(null, FvVault.class)) {
			if (!vault.isForCachedItems() && vault.isDefaultTargetForSystemObjects()) {
				return vault;
			}
		}
		return null;
	}

	public Persistable[] createMultipleFvItems(FileFolder folder, int count) throws WTException {
		Persistable[] items = new Persistable[count];
		for (int i = 0; i < count; i++) {
			items[i] = inFolder(FvItem.newFvItem(), folder);
		}
		return items;
	}

	public Persistable[] createMultipleMasteredOnReplicaItems(FileFolder folder, int count) throws WTException {
		Persistable[] items = new Persistable[count];
		for (int i = 0; i < count; i++) {
			items[i] = inFolder(MasteredOnReplicaItem.newMasteredOnReplicaItem(), folder);
		}
		return items;
	}

	private static Persistable inFolder(StoredItem item, FileFolder folder) throws WTException {
		try {
			item.setFolder(folder);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return item;
	}

	/**
	 * For each holder, where its content files go: the preferred master vault (the folder left to
	 * the vault), a new stream id and file name per file.
	 */
	public java.util.Map<wt.content.ContentHolder, CacheDescriptor> getCacheDescriptorForHolders(
			java.util.Map<wt.content.ContentHolder, java.util.List<wt.content.ApplicationData>> holders) throws WTException {
		Vault vault = getPreferredMasterVault();
		if (vault == null) {
			throw new WTException("No enabled master vault is the default target for content");
		}
		long vaultId = PersistenceHelper.getObjectIdentifier(vault).getId();
		java.util.Map<wt.content.ContentHolder, CacheDescriptor> result = new java.util.HashMap<wt.content.ContentHolder, CacheDescriptor>();
		for (java.util.Map.Entry<wt.content.ContentHolder, java.util.List<wt.content.ApplicationData>> e : holders.entrySet()) {
			int n = e.getValue() == null ? 0 : e.getValue().size();
			long[] streamIds = new long[n];
			long[] fileNames = new long[n];
			for (int i = 0; i < n; i++) {
				streamIds[i] = wt.fv.StreamIdPool.getStreamId();
				fileNames[i] = wt.fv.FileNameUSNPool.getNextUniqueSequenceNumber();
			}
			result.put(e.getKey(), new CacheDescriptor(vaultId, -1L, streamIds, fileNames));
		}
		return result;
	}
}
