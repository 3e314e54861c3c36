/*
 * Typed cache of vault lookups on top of CacheManager. Each get/put pair shares one key scheme and
 * casts the stored value back to its vault type. Vaults are cached by numeric id and by
 * ObjectReference. Per-site and system-wide choices are cached under string keys built from fixed
 * prefixes joined by an underscore. Callers put a value once they have resolved it and read it
 * back with the matching getter; nothing here works out a vault itself.
 */
package wt.fv;

import java.rmi.RemoteException;

import wt.cache.CacheManager;
import wt.fc.ObjectReference;
import wt.fv.master.ReplicaVault;

public class VaultCache extends CacheManager {

	/**
	 * Key prefixes. A getter must build exactly the same key as its putter, or its reads miss.
	 */
	private static final String DEFAULT_TARGET_FOR_SITE = "DefaultTargetForSite";
	private static final String DEFAULT_SYSTEM_TARGET = "DefaultSystemTarget";
	private static final String MASTER_VAULT_FOR_CONTENT = "MasterVaultForContent";
	private static final String CACHE_DESIGNATED_VAULT_FOR_SITE = "CacheDesignatedVaultForSite";
	private static final String SINGLE_MASTER_VAULT_FOR_SITE = "SingleMasterVaultForSite";
	private static final String PREFERRED_MASTER_VAULT = "PreferredMasterVault";
	private static final String ENABLED = "Enabled";
	/**
	 * Joins key parts, so site 42 gives DefaultTargetForSite_42.
	 */
	private static final String seperator = "_";

	/**
	 * Constructor for VaultCache.
	 * @throws RemoteException
	 */
	public VaultCache() throws java.rmi.RemoteException {
		super();
	}

	/**
	 * getVaultById
	 * @param in vault id
	 * @return Vault
	 */
	public Vault getVaultById(long in) {
		// The result is cast to Vault, so an entry of another type under this key throws
		// ClassCastException instead of returning null; a null from get passes the cast as null.
		return (Vault)get(in);
	}

	/**
	 * putVaultById
	 * @param in vault id
	 * @param c vault
	 */
	public void putVaultById(long in, Vault c) {
		put(in, c);
	}

	/**
	 * getDefaultTargetForSite
	 * @param siteId
	 */
	public ReplicaVault getDefaultTargetForSite(long siteId) {
		return (ReplicaVault)get(DEFAULT_TARGET_FOR_SITE + seperator + siteId );
	}

	/**
	 * putDefaultTargetForSite
	 * @param siteId
	 * @param c
	 */
	public void putDefaultTargetForSite(long siteId, ReplicaVault c) {
		put(DEFAULT_TARGET_FOR_SITE + seperator + siteId, c );
	}

	/**
	 * getEnabledDefaultTargetForSite
	 * @param siteId
	 */
	public ReplicaVault getEnabledDefaultTargetForSite(long siteId) {
		// The Enabled prefix keeps this entry apart from the plain default target for the same
		// site. Site 42 uses Enabled_DefaultTargetForSite_42 here and DefaultTargetForSite_42
		// above, so both can be cached at once.
		return (ReplicaVault)get(ENABLED + seperator + DEFAULT_TARGET_FOR_SITE + seperator + siteId );
	}

	/**
	 * putEnabledDefaultTargetForSite
	 * @param siteId
	 * @param value
	 */
	public void putEnabledDefaultTargetForSite(long siteId, ReplicaVault value) {
		put(ENABLED + seperator + DEFAULT_TARGET_FOR_SITE + seperator + siteId, value );
	}

	/**
	 * getDefaultSystemTarget
	 */
	public FvVault getDefaultSystemTarget() {
		// One system-wide key, so a later put replaces the earlier target.
		return (FvVault)get(DEFAULT_SYSTEM_TARGET );
	}

	/**
	 * putDefaultSystemTarget
	 * @param c
	 */
	public void putDefaultSystemTarget(FvVault c) {
		put(DEFAULT_SYSTEM_TARGET, c);
	}

	/**
	 * getMasterVaultForForceContent
	 */
	public Vault getMasterVaultForForceContent() {
		// Stored under MasterVaultForContent, the same key putMasterVaultForForceContent writes.
		return (Vault)get(MASTER_VAULT_FOR_CONTENT );
	}

	/**
	 * putMasterVaultForForceContent
	 * @param c
	 */
	public void putMasterVaultForForceContent(Vault c) {
		put(MASTER_VAULT_FOR_CONTENT, c);
	}

	/**
	 * getVaultFromReferenceCache
	 * @param ref
	 */
	public Vault getVaultFromReferenceCache(ObjectReference ref) {
		// Reference keys sit beside the numeric-id keys, so one vault can be cached under both,
		// and each must be put separately.
		return (Vault)get(ref);
	}

	/**
	 * addVaultToCache
	 * @param ref
	 * @param vault
	 */
	public void addVaultToCache(ObjectReference ref, Vault vault) {
		put(ref, vault);
	}

	/**
	 * getEnabledCacheDesignatedVaultForSite
	 * @param siteId
	 */
	public Vault getEnabledCacheDesignatedVaultForSite(long siteId) {
		// Site 7 reads Enabled_CacheDesignatedVaultForSite_7, written only by the matching putter.
		return (Vault)get(ENABLED + seperator + CACHE_DESIGNATED_VAULT_FOR_SITE + seperator + siteId );
	}

	/**
	 * putEnabledCacheDesignatedVaultForSite
	 * @param siteId
	 * @param value
	 */
	public void putEnabledCacheDesignatedVaultForSite(long siteId, Vault value) {
		put(ENABLED + seperator + CACHE_DESIGNATED_VAULT_FOR_SITE + seperator + siteId, value );
	}

	/**
	 * getEnabledSingleMasterVaultForSite
	 * @param siteId
	 */
	public Vault getEnabledSingleMasterVaultForSite(long siteId) {
		// Site 7 reads Enabled_SingleMasterVaultForSite_7.
		return (Vault)get(ENABLED + seperator + SINGLE_MASTER_VAULT_FOR_SITE + seperator + siteId );
	}

	/**
	 * putEnabledSingleMasterVaultForSite
	 * @param siteId
	 * @param value
	 */
	public void putEnabledSingleMasterVaultForSite(long siteId, Vault value) {
		put(ENABLED + seperator + SINGLE_MASTER_VAULT_FOR_SITE + seperator + siteId, value );
	}

	/**
	 * getPreferredMasterVault
	 */
	public Vault getPreferredMasterVault() {
		// Getter and putter both use Enabled_PreferredMasterVault, which has no per-site part.
		return (Vault)get(ENABLED + seperator + PREFERRED_MASTER_VAULT );
	}

	/**
	 * putPreferredMasterVault
	 * @param value
	 */
	public void putPreferredMasterVault(Vault value) {
		put(ENABLED + seperator + PREFERRED_MASTER_VAULT, value);
	}
}
