package wt.fv;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import wt.admin.Selector;
import wt.clients.filevault.AutoVaultCleanupMaster;
import wt.fv.master.ReplicaVault;
import wt.intersvrcom.Site;
import wt.method.RemoteInterface;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Service contract for file vault administration. It covers folders and root folders, mounts,
 * hosts, vaults, policy rules, revaulting, default replica targets and automated cleanup. Most
 * overload groups differ only in optional arguments.
 */
@RemoteInterface
public abstract interface FvService {

    /**
     * Adds the specified Folder to the specified Vault.
     * 
     * @param vault
     *            the Vault to which the Folder is added
     * @param folder
     *            the Folder to add
     * @return the newly-added Folder
     * @throws WTException
     */
    public FileFolder addFolder(Vault vault, FileFolder folder) throws wt.util.WTException;

    /**
     * Mounts the specified FileFolder into the local file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param filefolder
     *            the FileFolder to be mounted
     * @param mountpoint
     *            the location where this Folder is to be placed
     * @return the FvMount
     * @throws WTException
     */
    public FvMount mountFolder(FvHost host, FileFolder filefolder, String mountpoint) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    /**
     * Mounts the specified FileFolder into the local file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param filefolder
     *            the FileFolder to be mounted
     * @param mountpoint
     *            the location where this Folder is to be placed
     * @param verbose
     *            the verbose flag
     * @return the FvMount
     * @throws WTException
     */
    @Deprecated
    public FvMount mountFolder(FvHost host, FileFolder filefolder, String mountpoint, boolean verbose) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    /**
     * Unmounts the specified FileFolder from file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param filefolder
     *            the FileFolder to be unmounted
     * @throws WTException
     */
    public void unmountFolder(FvHost host, FileFolder filefolder) throws wt.util.WTException;

    /**
     * Updates the mount point associated with an FvMount.
     * 
     * @param fvMount
     *            the FvMount to be updated
     * @param mountpoint
     *            the new mount point
     * @throws WTException
     */
    public void updateMount(FvMount fvMount, String mountpoint) throws wt.util.WTException;

    /**
     * Cleans one folder and returns statistics on the deleted files.
     */
    public DeletedFilesStatistics cleanUpFolder(FvFolder fvfolder) throws wt.util.WTException;

    /**
     * Vault-wide counterpart of cleanUpFolder, taking an FvVault instead of a single FvFolder.
     */
    public DeletedFilesStatistics cleanUpFolders(FvVault fvvault) throws wt.util.WTException;

    /**
     * Policy rules and items are fetched by Selector key. getAllPolicyRules is filtered by a
     * server name string.
     */
    public FvPolicyRule addPolicyRule(FvPolicyRule fvpolicyrule) throws wt.util.WTException;

    public FvPolicyRule getPolicyRule(Selector key) throws wt.util.WTException;

    /**
     * Returns an array, so callers get all matching rules at once.
     */
    public FvPolicyRule[] getAllPolicyRules(String fvserver) throws wt.util.WTException;

    public FvPolicyItem getPolicyItem(Selector key) throws wt.util.WTException;

    public FvPolicyItem[] getPolicyItems() throws wt.util.WTException;

    /**
     * Moves a represented Folder between locations.
     * 
     * @param fvfolder
     *            the represented Folder to be moved
     * @param targetfvvault
     *            the target FvVault
     * @return wt.fv.FvFolder the moved Folder
     * @throws WTException
     */

    public FvFolder moveFolder(FvFolder fvfolder, FvVault targetfvvault) throws wt.util.WTException, wt.util.WTPropertyVetoException;

    /**
     * Updates sequence numbers on the specified Vault
     * 
     * @param fvvault
     *            the specified Vault
     * @param folderrchvect
     *            the collection of Folders on the specified Vault
     * @throws WTException
     */
    public void updateFolderSeqNumbers(Vault fvvault, Vector folderrchvect) throws wt.util.WTException, wt.util.WTPropertyVetoException;

    /**
     * Prints out current backup information on local Site
     * 
     * @throws WTException
     */
    public void dumpBackupInfo() throws wt.util.WTException;

    /**
     * Revaults a single FvVault. getAllRevaultableItems below lists candidates in batches limited
     * by maxresults.
     */
    public void revault(FvVault fvvault) throws wt.util.WTException;

    /**
     * The validateRelatedFvMounts overloads differ only in what selects the mounts: a vault, a
     * folder, a host, a single mount or a site. The report and fix flags are passed the same way
     * in each.
     */
    public int validateRelatedFvMounts(Vault sourcevault, boolean report, boolean fix) throws wt.util.WTException;

    public int validateRelatedFvMounts(FileFolder filefolder, boolean report, boolean fix) throws wt.util.WTException;

    public int validateRelatedFvMounts(FvHost sourcehost, boolean report, boolean fix) throws wt.util.WTException;

    public int validateRelatedFvMounts(FvMount fvmount, boolean report, boolean fix) throws wt.util.WTException;

    /**
     * Same report and fix flags, applied to mounts given directly in a Vector.
     */
    public int validateRelMounts(Vector vec, boolean report, boolean fix) throws wt.util.WTException;

    /**
     * Site-scoped lookups. Most take the site as the first argument, and folder lookups also
     * narrow by storage vault.
     */
    public Enumeration getAllHosts(Site localsite) throws wt.util.WTException;

    public Vector getLocalVaults(Site site) throws wt.util.WTException;

    public Vector getAllFolders(Site site, Vault storagevault) throws wt.util.WTException;

    /**
     * Adding a host or vault to a site returns the object as added, which callers should use in
     * place of the argument.
     */
    public FvHost addHostToSite(Site localsite, FvHost localhost) throws wt.util.WTException;

    public Vault addVaultToSite(Site localsite, Vault vault) throws wt.util.WTException;

    public Enumeration getLocalFolders(Site localsite, Vault storagevault) throws wt.util.WTException;

    public Vector getSiteMounts(Site localsite) throws wt.util.WTException;

    /**
     * Gets the revaultable items of a vault.
     * 
     * @param vault
     * @param newsinceref
     * @param maxresults
     *            limit on the number of results
     * @return
     * @throws WTException
     */
    public Vector getAllRevaultableItems(Vault vault, Vector newsinceref, int maxresults) throws wt.util.WTException, wt.util.WTPropertyVetoException;

    /**
     * Returns names as plain strings for a single mount.
     */
    public String[] getFileLists(FvMount fvmount) throws wt.util.WTException;

    /**
     * Method to synchronize locally stored FvMounts from the currently active servers(s) on the current Site
     * 
     * @param localsite
     *            the site whose mounts are validated
     * @param reportsOnly
     *            report only
     * @param fixExistingMounts
     *            parameter to control the fix (or update) of existing mounts
     * @return
     * @throws WTException
     */
    public int validateRelatedFvMounts(Site localsite, boolean reportsOnly, boolean fixExistingMounts) throws wt.util.WTException;

    /**
     * Get all RootFolders on a vault
     * 
     * @param fvvault
     *            the target Vault
     * 
     * @throws WTException
     */
    public Collection getRootFolders(Vault fvvault) throws wt.util.WTException;

    /**
     * Mounts the specified RootFolder into the local file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param rootFolder
     *            the RootFolder to be mounted
     * @param mountPoint
     *            the location where this RootFolder is to be placed
     * @return the RootMount object mounted
     * @throws WTException
     */
    public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String mountPoint) throws wt.util.WTException;

    /**
     * Mounts the specified RootFolder into the local file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param rootFolder
     *            the RootFolder to be mounted
     * @param mountPoint
     *            the location where this Folder is to be placed
     * @param verbose
     *            the verbose flag
     * @return the RootMount
     * @throws WTException
     */
    @Deprecated
    public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String mountPoint, boolean verbose) throws wt.util.WTException;

    /**
     * Mounts the specified RootFolder into the local file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param rootFolder
     *            the RootFolder to be mounted
     * @param mountPoint
     *            the location where this Folder is to be placed
     * @param mountType
     *            the type of the RootMount
     * @return the RootMount
     * @throws WTException
     */
    public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String mountPoint, String mountType) throws wt.util.WTException;

    /**
     * Mounts the specified RootFolder into the local file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param rootFolder
     *            the RootFolder to be mounted
     * @param mountPoint
     *            the location where this Folder is to be placed
     * @param mountType
     *            the type of the RootMount
     * @param verbose
     *            the verbose flag
     * @return the RootMount
     * @throws WTException
     */
    @Deprecated
    public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String mountPoint, String mountType, boolean verbose) throws wt.util.WTException;

    /**
     * Method to create a RootFolder on a default host
     * 
     * @param vault
     *            the vault that the folder is to be created on
     * @param host
     *            the Host for which we are creating RootFolder
     * @param name
     *            the display name for the new RootFolder
     * @return the new RootFolder
     * @throws WTException
     */
    public RootFolder createRootFolder(Vault vault, FvHost host, String name) throws wt.util.WTException;

    /**
     * Method to create a RootFolder on a default host with a relative path to the vault storage
     * 
     * @param vault
     *            the vault that the folder is to be created on
     * @param host
     *            the Host for which we are creating RootFolder
     * @param name
     *            the display name for the new RootFolder
     * @param relativeCreateDir
     *            relative path to be created under vault storage
     * @return the new RootFolder
     * @throws WTException
     */
    public RootFolder createRootFolder(Vault vault, FvHost host, String name, String relativeCreateDir) throws wt.util.WTException;

    /**
     * Method to create a RootFolder on a vault
     * 
     * @param vault
     *            the vault that the folder is to be created on
     * 
     * @return the new RootFolder
     * @throws WTException
     */
    public RootFolder createRootFolder(Vault vault) throws wt.util.WTException;

    /**
     * Method to get the mounts for RootFolders for a site
     * 
     * @param localSite
     *            the site (usually local) for which the RootMounts are to be retrived
     * 
     * @return the Vector of RootMounts for the RootFolders
     * 
     * @throws WTException
     */
    public Vector getSiteRootMounts(Site localSite) throws wt.util.WTException;

    /**
     * Adds RootFolder to a Vault
     * 
     * @param fvvault
     *            the Vault to which the RootFolder is being added
     * @param rRootFolder
     *            the RootFolder to be added
     * @param flag
     *            tells whether a RootMount should be created
     * 
     * @return the RootFolder that was just created
     * @throws WTException
     */
    public RootFolder addRootFolder(Vault fvvault, RootFolder rRootFolder, boolean flag) throws wt.util.WTException;

    /**
     * Finds ContentHolder classes descended from the specified class
     * 
     * @param superclass
     *            matching class
     * @return descendants of the matching class found
     * @throws WTException
     */
    public Hashtable findAllContHolderClasses(Class superclass) throws wt.util.WTException;

    /**
     * Updates the mount point associated with an RootMount.
     * 
     * @param rootMount
     *            the RootMount to be updated
     * @param mountPoint
     *            the new mount point
     * @throws WTPropertyVetoException
     */
    public void updateRootMount(RootMount rootMount, String mountPoint) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    /**
     * Updates the mount point associated with an RootMount.
     * 
     * @param rootMount
     *            the RootMount to be updated
     * @param mountPoint
     *            the new mount point
     * @param mountType
     *            the type of the RootMount
     * @throws WTPropertyVetoException
     */
    public void updateRootMount(RootMount rootMount, String mountPoint, String mountType) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    /**
     * Unmounts the specified RootFolder from the local file system.
     * 
     * @param host
     *            the Host used to determine the hostname of the local host
     * @param rootFolder
     *            the RootFolder to be unmounted
     * @throws WTException
     */
    public void unmountRootFolder(FvHost host, RootFolder rootFolder) throws wt.util.WTException;

    /**
     * Updates the RootFolder on the local site or at the home site of that RootFolder
     * 
     * @param rootFolder
     *            the RootFolder to be updated
     * @param sync
     *            tells whether to make a synchronous call
     * @param redirect
     *            tells whether to force a redirect
     * @return the updated RootFolder
     * @throws WTException
     */
    public RootFolder updateRootFolder(RootFolder rootFolder, boolean sync, boolean redirect) throws wt.util.WTException;

    /**
     * The unset and get methods come in pairs: one pair for a site's default replica target and
     * one for the system-wide default target. unset returns a String, get returns the vault.
     */
    public String unsetOldDefaultTargetForSite(Site localsite) throws wt.util.WTException;

    public ReplicaVault getDefaultTargetForSite(Site localsite) throws wt.util.WTException;

    /**
     * System-wide counterpart of unsetOldDefaultTargetForSite, taking no site.
     */
    public String unsetOldDefaultSysTarget() throws wt.util.WTException;

    /**
     * Returns an FvVault, whereas the per-site getter returns a ReplicaVault.
     */
    public FvVault getDefaultSysTarget() throws wt.util.WTException;

    /**
     * Repopulates the file vault policy rules
     * 
     * @throws WTException
     */
    public void repopulateFvPolicyRules() throws wt.util.WTException;

    /**
     * Gets the rules for an automated Vault cleanup script
     * 
     * @throws WTException
     */
    public AutoVaultCleanupMaster getAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster AV) throws wt.util.WTException;

    /**
     * Creates the rules for an automated Vault cleanup script
     * 
     * @throws WTException
     */
    public void createAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster AV) throws wt.util.WTException;

    /**
     * Edits the rules for an automated Vault cleanup script
     * 
     * @throws WTException
     */
    public void editAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster AV) throws wt.util.WTException;

    /**
     * deletes configuration for an automated Vault cleanup script
     * 
     * @throws WTException
     */
    public void deleteAutoCleanupRuleAndSchedule(String fv) throws wt.util.WTException;

    /**
     * Invokes the Automated Vault cleanUp immediately
     * 
     * @throws WTException
     */
    public void runAutoVaultCleanupImmediately(AutoVaultCleanupMaster AV) throws wt.util.WTException;

    /**
     * Updates the fvpolicyrule object in the database
     * 
     * @return wt.fv.FvPolicyRule the object it ended up updating or creating
     * @throws WTException
     */
    public FvPolicyRule updateFvPolicyRule(FvPolicyRule fvpolicyrule) throws wt.util.WTException;

    /**
     * Returns the Vault cleanup audit entries
     * 
     * @return wt.fv.VaultCleanupAuditLogs the audit entries
     */
    public VaultCleanupAuditLogs getVaultCleanupAuditLogs(String OID);

    /**
     * Returns the saved host, which callers should keep instead of the argument.
     */
    public FvHost saveHost(FvHost fvhost) throws wt.util.WTException;

    /**
     * The OnCluster methods take the same parameters as the single-server mount, unmount and
     * update methods above. The overloads with a trailing verbose flag are deprecated in the same
     * way.
     */
    public FvMount mountFolderOnCluster(FvHost host, FileFolder filefolder, String mountpoint) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    /**
     * Deprecated; it differs from the three-argument form only by the verbose flag.
     */
    @Deprecated
    public FvMount mountFolderOnCluster(FvHost host, FileFolder filefolder, String mountpoint, boolean verbose) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPoint) throws wt.util.WTException;

    @Deprecated
    public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPoint, boolean verbose) throws wt.util.WTException;

    public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPoint, String mountType) throws wt.util.WTException;

    @Deprecated
    public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPoint, String mountType, boolean verbose) throws wt.util.WTException;

    /**
     * Cluster counterpart of updateMount, with the same two parameters.
     */
    public void updateMountOnCluster(FvMount fvmount, String mouintPoint) throws wt.util.WTException;

    public void updateRootMountOnCluster(RootMount rootMount, String mountPoint) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    public void updateRootMountOnCluster(RootMount rootMount, String mountPoint, String mountType) throws wt.util.WTPropertyVetoException, wt.util.WTException;

    /**
     * Cluster counterparts of unmountFolder and unmountRootFolder.
     */
    public void unmountFolderOnCluster(FvHost host, FileFolder filefolder) throws wt.util.WTException;

    public void unmountRootFolderOnCluster(FvHost host, RootFolder rootfolder) throws wt.util.WTException;

    /**
     * Mount types are plain strings. The configured types and their labels are offered with and
     * without a Locale argument.
     */
    public Map<String, String> getConfiguredMountTypes() throws WTException;

    public Map<String, String> getConfiguredMountTypes(Locale locale) throws WTException;

    public String getMountTypeLabel(String mountType) throws WTException;

    public String getMountTypeLabel(String mountType, Locale locale) throws WTException;

    /**
     * The mount type can be asked for by folder, by mount, or by root folder together with a host.
     */
    public String getMountType(FileFolder folder) throws WTException;

    public String getMountType(FvMount mount) throws WTException;

    public String getMountType(RootFolder folder, FvHost host) throws WTException;

}
