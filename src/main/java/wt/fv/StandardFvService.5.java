package wt.fv;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.admin.Selector;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fv.master.MasterHelper;
import wt.fv.master.ReplicaVault;
import wt.fv.master.StandardMasterService;
import wt.intersvrcom.Site;
import wt.method.MethodContext;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.pom.Transaction;
import wt.query.KeywordExpression;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.RMIServer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Implementation of the <code>FvService</code> methods.  This class is
 * responsible for carrying out the core logic for Windchill file vaulting.
 *
 */
public class StandardFvService extends StandardManager
    implements FvService, FvServiceSvr, Serializable {

    /**
     * Policy item surrogate.
     *
     * @see wt.fv.FvSurrogate
     */
    private static FvSurrogate surrogate = new FvSurrogate();

    /**
     * LogService stuff.
     */
    private static final Logger logger;
    private static final Object object;

    /**
     * Add an auto-mount for a new auto-folder for local file vaulting.
     *
     * @param rootFolder  the new RootFolder.
     * @param fileFolder  the new auto-folder.
     * @param fsep        the path separator used by the underlying file system.
     * @exception WTException if the auto-mounts could not be created.
     */
    public static void addAutoMounts(RootFolder rootFolder, 
            FileFolder fileFolder, String fsep) throws WTException {
        FvProperties.getInfoLogger().info("Adding FvMounts for new auto folder  " + fileFolder.getName());
     	// Passing false returns the RootMount link objects rather than the hosts at the other end,
     	// which is why each element is cast to RootMount.
     	QueryResult qr = PersistenceHelper.manager.navigate(rootFolder, "host", RootMount.class, false);
        // Add mounts for auto folders 
        while (qr.hasMoreElements()) {
            RootMount rootMount = (RootMount)qr.nextElement();
           	// Check for a local mount (only applies for local file vaulting)
            boolean local = false;
            // Only FvFolder targets can get a local mount. Any other FileFolder is always mounted
            // with local false.
            if (fileFolder instanceof FvFolder) {
                try {
            	   //added check for default node since it will never be in the current jvm
                	
                   if(!(FvClusterServerHelper.isDefaultNode(rootMount.getHost())) &&  RMIServer.isLocalHost(rootMount.getHost().getHostName())) {
            	      logger.debug("Found local FvHost: " + rootMount.getHost());
            	      local = true;
                   }
                } catch (IOException ioex) {
                	logger.error("Error while connecting to hosts" ,ioex);
                    // An IOException stops the loop. Mounts already saved for earlier RootMounts
                    // in this loop are not rolled back by this method.
                    throw new FvException("wt.fv.fvResource", "12", null);
                }
            }
     
            // build the mount path from each path of the root mount
            try {
                // Each ';'-separated root path gets the folder name appended. For example, root
                // path "/v1;/v2", fsep "/" and folder "af3" give "/v1/af3;/v2/af3". An empty root
                // path gives an empty mount path.
                StringTokenizer st = new StringTokenizer(rootMount.getPath(), ";");
                StringBuilder strBld = new StringBuilder(); 
                int tokenCount = st.countTokens();    
                for (int i = 0; i < tokenCount ; i++)  {
                 strBld.append(st.nextToken());
                 strBld.append(fsep);
                 strBld.append(fileFolder.getName());
                 //appending ";" only if there are more than one path in the path string
                 if (i != (tokenCount -1)) {
                  strBld.append(";");
                 }
                }
           
                FvHost roothost = rootMount.getHost();
                FvMount m =null;
                // Default hosts go through the cluster helper. Every other host is mounted with
                // internalCall true, so an individual cluster node is accepted here.
                if (FvClusterServerHelper.isDefaultNode(roothost)) {
                    logger.debug ("Adding mount on default host");
                    m = FvClusterServerHelper.mountFolderOnDefaultHost(roothost, fileFolder, strBld.toString(), local);
                }
                else {
                    logger.debug ("Adding mount on host " + roothost);
                    // Now mount the auto folder on the appropriate host 
                    m = getFvService().mountFolder(roothost, 
                                  fileFolder, strBld.toString(), local, true);
                }  
                if (logger.isDebugEnabled()){
                    logger.debug ("Added FvMounts for host " + roothost.getHostName() + " and folder name = " + 
                            fileFolder.getName() + " FileSeparator is " + fsep);
                    if (m != null){
                        logger.debug("Mount :: " + m.toString());
                    }
                }
            } catch (WTPropertyVetoException ex) {
                throw new WTException(ex);
            }
        }
		       
        
        // The mount validation is skipped when the method context asks for it during server startup.
        MethodContext context = MethodContext.getContext();
        Boolean skippedMountValidatedDuringStartup = (Boolean)context.get("skipMountValdationAtStartup");
        skippedMountValidatedDuringStartup = (skippedMountValidatedDuringStartup == null) ? new Boolean(false) : (Boolean)context.get("skipMountValdationAtStartup");
        
        // Validation runs once, after all hosts have been mounted, and only when the MethodContext
        // flag is absent or false.
        if (!skippedMountValidatedDuringStartup.booleanValue()) {
        	logger.debug("Validating the newly added mounts for the folder within RootFolder.");
        	FvHelper.service.validateRelatedFvMounts(fileFolder, false, false); 
        } else {
        	logger.debug("In StandardFvService.addAutoMounts : Skipping mount validation as value of SKIP_MOUNT_VALIDATION_AT_STARTUP is "+skippedMountValidatedDuringStartup);
        }
    }

    /**
     * Set RootFolder to read only.
     *
     * @param folder the RootFolder to set read only.
     * @exception WTException if it could not be read-only.
     */
    private static void setRootFolderReadOnly(RootFolder folder) throws WTException {
        logger.debug(" Cannot create folder in root folder " + folder.getName());
	Transaction trx = new Transaction();
        try {
            trx.start();

            // lock and restore folder with lock
            PersistenceServerHelper.manager.lock(folder,
                    FvProperties.REVAULTING_LOCK_TIME, 1);
            RootFolder f = (RootFolder)PersistenceServerHelper.manager.restore(folder);
            
            try {
                f.setReadOnly(true);
            } catch (WTPropertyVetoException ex) {
                throw new WTException(ex);
            }
            PersistenceHelper.manager.save(f);

            logger.debug("RootFolder [" + f.getName() + "] full.  " +
                         "Setting it as read-only");

            // Clearing trx after commit tells the finally block that there is nothing to roll
            // back. Any earlier exception leaves trx set and undoes the lock and save.
            trx.commit();
            trx = null;
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
    }

    /**
     * Create the CCS related objects - FvHost, Vault, RootFolder - needed for CCS.
     *
     * @param editedHost  the local Site object.
     * @param hostName    the name of the new FvHost.
     * @param path        the path of the RootFolder to be mounted.
     * @exception WTException if the objects could not be created or mounted.
     */
    public static void createCCSRelatedObjects(Site editedHost, String hostName, String path) throws WTException {
        // create FvHost
        logger.debug("Creating FvHost..." + hostName);
        // The host and vault are created first because createRootFolder needs both.
        FvHost fvhost = createCCSHost(editedHost, hostName);
        // create ReplicaVault
        logger.debug("Creating ReplicaVault..." );
        // The cast needs a replica Site. For any other Site createCCSVault builds an FvVault.
        ReplicaVault replicaVault = (ReplicaVault) createCCSVault(editedHost);
        // create RootFolder
        logger.debug("Creating RootFolder..." );
        FvHelper.service.createRootFolder(replicaVault, fvhost, path);
    }

    /**
     * Create the FvHost for use with CCS.
     *
     * @param editedHost  the local Site object.
     * @param hostName    the name of the new FvHost.
     * @exception WTException if the FvHost could not be created.
     */
    private static FvHost createCCSHost(Site editedHost, String hostName) throws WTException {
        FvHost fvhost = FvHost.newFvHost();
        // set host name
        try {
            fvhost.setHostName(hostName);
        } catch (WTPropertyVetoException pve) {
            logger.error(pve.getLocalizedMessage(), pve);
        }
        // set domain - same as domain to which the current Site belongs
        fvhost.setDomainRef(editedHost.getDomainRef());
        // save FvHost
        fvhost = (FvHost)PersistenceHelper.manager.save(fvhost);
        // add Host to new joined Site
        FvHelper.service.addHostToSite(editedHost, fvhost);
        // The refresh returns the host as persisted after addHostToSite has linked it to the site.
        fvhost = (FvHost)PersistenceHelper.manager.refresh(fvhost);
        return fvhost;
    }

    /**
     * Create the Vault for use with CCS.
     *
     * @param editedHost  the local Site object.
     * @exception WTException if the Vault could not be created.
     */
    private static Vault createCCSVault(Site editedHost) throws WTException {
        Vault vault = null;
        try {
            // create Vault appropriate for Site type (master vs replica)
            if (editedHost.isReplica()) {
                vault = ReplicaVault.newReplicaVault();
                ((ReplicaVault)vault).setContainerReference(editedHost.getContainerReference());
            } else {
                vault = FvVault.newFvVault();
            }
            // set vault properties
            vault.setForCachedItems(false);
            vault.setAutoFolderCreate(true);
            vault.setDomainRef(editedHost.getDomainRef());
            // A Site named "S1" gives the vault name "S1_Vault".
            vault.setName(editedHost.getName() + "_" + "Vault");
            vault.setReadOnly(false);
            vault.setEnabled(true);
            vault.setForCachedItems(true);
            vault.setDefaultTargetForSystemObjects(true);
            vault.setSite(editedHost);
            // save Vault
            if (editedHost.isReplica()) {
                vault = (ReplicaVault)PersistenceHelper.manager.save(vault);
            } else {
                vault = (FvVault)PersistenceHelper.manager.save(vault);
            }
        } catch (WTPropertyVetoException pve) {
            logger.error(pve.getLocalizedMessage(), pve);
        }
        return vault;
    }

    /**
     * Returns Vault marked for automatic rootfolder creation in the given WTHost site.
     * To work with CCS vault must be marked for automatic rootfolder creation and match a site code
     *
     * @param sourceSite  the given WTHost site
     * @exception WTException if no vault exists meeting this criterion of if multiple vaults exist meeting criterion
     */
    public static Vault getCCSVault(Site sourceSite) throws WTException {
        // Get all remote vaults withing the given site. Identify vault meeting the criteria of being marked
        // for automatic rootfolder creation
        Vector ccsVaults = MasterHelper.service.getRemoteVaults(sourceSite);
        ReplicaVault ccsVault = null;
        int count = 0;
        // The loop counts every auto-folder-create vault instead of stopping at the first, so
        // exactly one must exist.
        for (int i=0; i<ccsVaults.size(); i++) {
            ReplicaVault candidate = (ReplicaVault) ccsVaults.get(i);
            if (candidate.isAutoFolderCreate()) {
                ccsVault = candidate;
                count++;
            }
        }

        // No auto-folder-create vault in the site raises resource 42.
        if (count == 0) {
            logger.error("No vaults found designated for automatic folder creation.");
            throw new WTException("wt.fv.fvResource", "42", null);
        }

        // More than one auto-folder-create vault raises resource 43.
        if (count > 1) {
            logger.error ("More than one vault are designated for automatic folder creation.");
            throw new WTException("wt.fv.fvResource", "43", null);
        }
        return ccsVault;
    }

    /**
     * Check to be sure another RootMount is not trying to mount the same
     * RootFolder to the same FvHost.  If the RootMount has a primary ID value
     * that matches another RootMount with the same RootFolder and FvHost, then
     * it is the same object and is allowed.
     */
    public static void validateRootMount(RootMount mount) throws WTException {
        // Finds every RootMount that links this host to this RootFolder. A persisted mount may
        // match only itself, and only once.
        QueryResult qr = PersistenceHelper.manager.find(RootMount.class, mount.getHost(), "host", mount.getRootFolder());
        if (qr.hasMoreElements()) {
            RootMount m = (RootMount)qr.nextElement();
            if (PersistenceHelper.isPersistent(mount)) {
                ObjectIdentifier id1 = PersistenceHelper.getObjectIdentifier(mount);
                ObjectIdentifier id2 = PersistenceHelper.getObjectIdentifier(m);
                if (!id1.equals(id2)) {
                    throw new WTException("wt.fv.fvResource", "9", null);
                }
                // A second match means another RootMount already links this host and RootFolder,
                // even though the first match was this mount itself.
                if (qr.hasMoreElements()) {
                    throw new WTException("wt.fv.fvResource", "9", null);
                }
            } else {
                // A mount that is not yet persisted may not join any existing RootMount for the
                // same host and RootFolder.
                throw new WTException("wt.fv.fvResource", "9", null);
            }
        }
    }

    /**
     * Get the number of RootFolders associated with the specified Vault.
     *
     * @param vault [IN]  the Vault in which to get the number of
     * associated RootFolders.
     * @return the number of RootFolders associated with the
     * specified Vault.
     *
     */
    public static int getNoOfRootFolders(Vault vault) throws WTException {
        int numberOfRootFolders = 0;
        try {

            QuerySpec queryspec = new QuerySpec();
            queryspec.setAdvancedQueryEnabled(true);
            // Passing false keeps RootFolder columns out of the select list, so each row holds
            // only the COUNT value.
            int rfIdx = queryspec.addClassList(RootFolder.class, false);
            queryspec.appendWhere(new SearchCondition(RootFolder.class,
                                                      "vaultReference.key.id",
                          "=",
                          PersistenceHelper.getObjectIdentifier(vault).getId()),
                          rfIdx, -1);
            queryspec.appendSelect(SQLFunction.newSQLFunction(
                                           "COUNT",
                                           KeywordExpression.COLUMN_WILDCARD), false);
            logger.debug("getNoOfRootFolders: " + queryspec.toString());
            QueryResult qr = PersistenceServerHelper.manager.query(queryspec);

             // A COUNT query yields one row. The size check guards against an empty result, which
             // leaves the count at 0.
             if(qr.size()>0) {
                Object Vset[] = (Object[])qr.nextElement();
                // The COUNT column comes back as a BigDecimal in the first slot of the row array.
                numberOfRootFolders = ((BigDecimal)Vset[0]).intValue();
             }

            logger.debug("getNoOfRootFolders: numberOfRootFolders=" +
                         numberOfRootFolders);

        } catch (WTException wte) {
            // A query failure is only logged, so the method then reports 0 root folders instead of
            // throwing.
            logger.error(wte.getLocalizedMessage(), wte);
        }
        return numberOfRootFolders;
    }

    /**
     * Add a new RootFolder to a remote Vault (i.e. a ReplicaVault) using asynchronous
     * messaging.
     */
    public static void addRemoteAutoFolder(Vault vault, RootFolder rootFolder) throws WTException {

        // asynchronous call
        String objectID = PersistenceHelper.getObjectIdentifier(rootFolder).getId();
        // Only the RootFolder's object id string is handed on, and the remote side is reached
        // asynchronously.
        StandardMasterService.addRemoteAutoFolder(vault, objectID);
    }

    /**
     * Create a new auto folder within the given RootFolder and mount it on the
     * hosts on which the RootFolder is mounted.
     *
     * @param rootFolder - RootFolder in which to create the auto folder
     * @exception WTException if underlying call throws exception.
     */
    public static void addLocalAutoFolder(RootFolder rootFolder) throws WTException {

        String id = null;
        // A read-only RootFolder is rejected before any physical folder is created.
        if (rootFolder.isReadOnly()) {
            throw new WTException("wt.fv.fvResource", "ROOT_FOLDER_READ_ONLY", new Object[]{rootFolder.getName()});
        }
        else {
            // create the physical folder if the RootFolder is enabled
	    if(rootFolder.isEnabled()) {
            	id = createPhysicalFolder(rootFolder, getAutoFolderNameAppend(rootFolder));
            }
        }

        // A null id covers both a disabled RootFolder and a failed physical creation, and both
        // raise the same error.
        if (id == null) {
            logger.error("Creation of folder for vault " + rootFolder.getVault().getName() + " failed. Physical file cannot be created.");
            throw new WTException("wt.fv.fvResource", "41", new Object[]{rootFolder.getVault().getName()});
        }

        FileFolder folder = null;

        try {
            folder = createAutoFolder(rootFolder, id);
        } catch (WTException wte) {
            // createAutoFolder assigns folder only when it returns normally, so folder is still
            // null here and the physical folder is always removed before the original exception is
            // rethrown.
            if (folder == null || !PersistenceHelper.isPersistent(folder)) {
                try {
                    // It is possible that physical folder was created before database experienced a problem.
                    // Thus, attempt to delete the physical folder here.
                    deletePhysicalFolder(rootFolder, id);
                } catch (Exception e) {
                    // A failure to delete the physical folder is only logged, so the database
                    // exception is the one the caller sees.
                    logger.error("Exception while trying to delete physical folder " + id +
                            " for rootFolder : " + rootFolder, e);
                }
            }
            throw wte;
        }

        // The path separator comes from the content manager for this RootFolder's mount type on
        // this server's own FvHost.
        addAutoMounts(rootFolder, folder,(ContentManagerFactory.getContentManager(getFvService().getMountType(rootFolder,getMyFvHost())).getPathSeperator()));
    }

    /**
     * <strong>
     * <em>For internal use only.</em>
     * </strong>
     * Method to check if the Hashmaps passed as parameters are complete.
     *
     * @param status [IN] -  Integer indicating if the child folders have updated path or not.
     * @param contextKeyToUpdate [IN] -  Key to be used to associate contextHashMap as a value in the MethodContext.
     * @param contextHashMap [IN] - map of updated path of the child Folders keyed against their reference in MethodContext
     * @param updatedMountMap [IN] - map of updated path of the child Mounts keyed against their reference in MethodContext
     *
     */
    public static void checkFolderSubFolderMountPathsComplete( Integer status , String contextKeyToUpdate, HashMap contextHashMap, HashMap updatedMountMap ) throws WTPropertyVetoException, WTException
    {
       // A negative status defers the work: the map is parked in the MethodContext under the given
       // key. Any other status persists the mounts at once.
       if ( status.intValue() < 0)
       { // the updated mount paths are kept in the MethodContext for later processing
          MethodContext.getContext().put(contextKeyToUpdate, contextHashMap);
       }
       else
       { // update the folder/ child folder mount paths from updatedMountMap
          updateMountsWithoutChecking( updatedMountMap );
       }
    }

    /*
     * Given a map of updated path of the child mounts keyed against their reference in MethodContext,
     * sets each mount's updated path and simply persists the mount.
     * 
     */

    private static void updateMountsWithoutChecking( HashMap updatedMountMap )
    throws WTPropertyVetoException, WTException
    {
         ReferenceFactory rFactory = new ReferenceFactory();
         Transaction trx = new Transaction();
         try {
             trx.start();

             // A null map commits an empty transaction and changes nothing.
             if( updatedMountMap != null )
             {
                 for (Iterator iter = updatedMountMap.keySet().iterator(); iter.hasNext();) {
                     String ref = (String)iter.next();
                     String updatedFolderPath = (String)updatedMountMap.get(ref);

                     // Each key is a reference string that ReferenceFactory resolves back to the
                     // mount object.
                     ObjectToObjectLink mount = (ObjectToObjectLink) rFactory.getReference(ref).getObject() ;
                     // A changed FvMount path resets its status to UNKNOWN. A RootMount only gets
                     // the new path, and any other link type is saved unchanged.
                     if(mount instanceof FvMount){
                         ((FvMount)mount).setPath(updatedFolderPath);
                         // Set status as unknown, if mount path has changed.
                         ((FvMount)mount).setStatus(FvMountStatus.UNKNOWN);
                     }else if(mount instanceof RootMount){
                         ((RootMount)mount).setPath(updatedFolderPath);
                     }
                     PersistenceHelper.manager.save(mount);
                 }
             }

             // All mounts are saved in one transaction, so a failure on any of them rolls back
             // every path change.
             trx.commit();
             trx = null;
         } finally
         {
           if ( trx != null )
           {
             trx.rollback();
           }
         }
    }

    /**
     * Add an entry to vault folder table.
     */
    @Override
    public FileFolder addFolder(Vault vault, FileFolder folder)
        throws WTException {

        return FvSurrogate.doAddFolder(vault, folder);
    }

    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     */
    @Override
    public FvMount mountFolder(FvHost fvHost, FileFolder folder, String path)
        throws WTPropertyVetoException, WTException {

        // The short form mounts as non-local and non-internal, so cluster nodes are rejected.
        return mountFolder(fvHost, folder, path, false, false);
    }

    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @param local   the local mount flag.
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     * @see wt.fv.FvService#mountFolder(FvHost, FileFolder, String, boolean)
     */
    @Override
    @Deprecated
    public FvMount mountFolder(FvHost fvHost, FileFolder folder, String path, boolean local)
        throws WTPropertyVetoException, WTException {

        return mountFolder(fvHost, folder, path, local, false);
    }

    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @param local   the local mount flag.
     * @param internalCall indicates that the operation should be allowed even for individual cluster nodes
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     */
    public FvMount mountFolder(FvHost fvHost, FileFolder folder, String path, boolean local, boolean internalCall)
        throws WTPropertyVetoException, WTException {

        // skipMountingOnCluster is false here, so a default host also gets mounts on its cluster
        // nodes.
        return mountFolder(fvHost, folder, path, local, internalCall, false);
    }
    
    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @param local   the local mount flag.
     * @param internalCall indicates that the operation should be allowed even for individual cluster nodes
     * @param skipMountingOnCluster indicates that a default host is mounted alone, without its cluster nodes
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     */
    private FvMount mountFolder(FvHost fvHost, FileFolder folder, String path, boolean local, boolean internalCall, boolean skipMountingOnCluster)
        throws WTPropertyVetoException, WTException {

        if (logger.isDebugEnabled()){
            logger.debug("Mounting folder " + folder + " on host " + fvHost + ".");
            logger.debug("path: " + path + " local: " + local + " isInternalCall: " + internalCall +
        					" skipMountingOnCluster: " + skipMountingOnCluster);
        }

        // Mounting directly on a cluster node is allowed only for internal calls.
        if(FvClusterServerHelper.isClusterNode(fvHost) && !internalCall) {
           throw new WTException("Invalid Operation. Cannot mount on individual node in a cluster");
        }

        FvProperties.getInfoLogger().info("Mounting folder " + folder.getName() + " on " + fvHost.getHostName());

        FvMount fvMount = null;
        Transaction trx = new Transaction();;
        try {
            trx.start();

            // The path is validated before any lock is taken or any row is written.
            validateMountPath(path);
            
            // On the default node the default host gets a mount marked VALID, and every host in
            // the same site's cluster gets a mount with the same path and local flag. Only the
            // default-host mount is returned.
            if (FvClusterServerHelper.isDefaultNode(fvHost) && !skipMountingOnCluster) {
               // lock file folder
               PersistenceServerHelper.manager.lock(folder);
               // lock FvHost
               PersistenceServerHelper.manager.lock(fvHost);
               // create FvMount
               FvMount m = FvMount.newFvMount(folder, fvHost);
               m.setPath(path);
               m.setLocal(local);
               m.setStatus(FvMountStatus.VALID);
               validateMount(m);
               fvMount = (FvMount)PersistenceHelper.manager.save(m);
               
               WTCollection hosts = FvClusterServerHelper.getAllClusterHosts((ObjectIdentifier)fvHost.getSiteReference().getKey());
               // A default node without cluster hosts is only logged, and the default-host mount
               // is still committed.
               if(hosts ==null || hosts.size() ==0) {
            	  logger.error("No hosts in cluster !!!,most probably all are standalone  ");   
               }
               else {
            	   Iterator itr = hosts.persistableIterator();
            	  
            	   WTHashSet mounts = new WTHashSet();
            	   while(itr.hasNext()) {
            	   FvHost cluster_node = (FvHost)itr.next();
            		  
            	   // Every cluster-node mount is created under the same transaction as the
            	   // default-host mount, so a validation or save failure for any node rolls back
            	   // the default-host mount too.
            	   PersistenceServerHelper.manager.lock(fvHost);
            	   FvMount mount = FvMount.newFvMount(folder, cluster_node);
            	   mount.setPath(path);
            	   mount.setLocal(local);
            	   validateMount(mount);   
            	   
            	   mounts.add(mount);
               }
            	   
            	   // The cluster-node mounts are saved together in one batch after all of them
            	   // have passed validateMount. Their status is not set here.
            	   mounts = (WTHashSet)PersistenceHelper.manager.save(mounts);
            	
               }
            } 
            else {
               // lock file folder
               PersistenceServerHelper.manager.lock(folder);
               // lock FvHost
               PersistenceServerHelper.manager.lock(fvHost);
               // create FvMount
               FvMount m = FvMount.newFvMount(folder, fvHost);
               // Outside the default-node branch the mount's status is left at whatever
               // FvMount.newFvMount gives it.
               m.setPath(path);
               m.setLocal(local);
               validateMount(m);
               fvMount = (FvMount)PersistenceHelper.manager.save(m);
               
            }
            
            trx.commit();
            trx = null;
          
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
        return fvMount;
    }

    /**
     * Unmount a FileFolder from an FvHost (delete an FvMount).
     *
     * @param fvHost  the host from which to unmount.
     * @param folder  the folder to unmount.
     * @exception WTException if the unmount could not be performed.
     * @see wt.fv.FvService#unmountFolder(FvHost, FileFolder)
     */
    @Override
    public void unmountFolder(FvHost fvHost, FileFolder folder)
        throws WTException {
    	unmountFolder(fvHost, folder, false);
    }

    /**
     * Unmount a FileFolder from an FvHost (delete an FvMount).
     *
     * @param fvHost  the host from which to unmount.
     * @param folder  the folder to unmount.
     * @param internalCall  flag indicating whether the operation being performed is internal; if so the operation
     *                      is allowed on individual nodes in a cluster
     * @exception WTException if the unmount could not be performed.
     */
    public void unmountFolder(FvHost fvHost, FileFolder folder, boolean internalCall)
        throws WTException {
    	
        // A cluster node can be unmounted only by an internal call.
        if(FvClusterServerHelper.isClusterNode(fvHost) && !internalCall) {
        	throw new WTException("Invalid Operation. Cannot mount on individual node in a cluster");
            }
        	Transaction trx = new Transaction();
        	try {
        	trx.start();
        	// lock 
        	PersistenceServerHelper.manager.lock(folder);
	        // Unmounting from a DEFAULT host removes the folder's mounts from that host and from
	        // every host in its cluster, all in one transaction.
	        if (fvHost.getHostType().equals(FvHostType.DEFAULT)) {	
	    	   WTCollection hosts = FvClusterServerHelper.getAllClusterHosts(fvHost.getSiteReference().getObjectId());
	    	   hosts.add(fvHost);
	    	   WTHashSet mounts = new WTHashSet();
	    	   Iterator itr = hosts.persistableIterator();
	    	   while(itr.hasNext()) {
	    		  FvHost lhost = (FvHost)itr.next();
	    		  PersistenceServerHelper.manager.lock(lhost);
	    		  FvMount mount = getFvMountFromCache(folder, lhost);
	    		  // A host without a mount for this folder is skipped, and delete runs only when
	    		  // at least one mount was found.
	    		  if(mount!=null) {
	    			  mounts.add(mount);
	    		  }
	    	   }
	    	   if(mounts.size()>0) {
	    	     PersistenceHelper.manager.delete(mounts);
	           }
	        }
	        else {
	        	// lock FvHost
	            PersistenceServerHelper.manager.lock(fvHost);
	            FvMount mount = getFvMountFromCache(folder, fvHost);
	            // A missing mount is not an error; the unmount then changes nothing.
	            if (mount != null) {
	            	PersistenceHelper.manager.delete(mount);
	            }
	        } 
	        trx.commit();
	        trx = null;
        } finally {
	           if (trx != null) {
	               trx.rollback();
	           }  
        }
       
        
    }

    /**
     * Clean up all files that do not belong in an FvFolder.
     *
     * @param folder  the folder to clean up.
     * @return details regarding the deleted files.
     * @exception WTException if the folder could not be cleaned up.
     * @deprecated
     */
    @Override
    @Deprecated
    public DeletedFilesStatistics cleanUpFolder(FvFolder folder)
        throws WTException {

        // start is set only when debug is enabled, and the timing block reads it under the same
        // check.
        Date start = null;
        if (logger.isDebugEnabled()) {
            // Record current time if debug is enabled
            start = new Date();
        }

        // Retrieve the local mount for the folder being cleaned up;
        // it is required for the clean up.
        FvMount mount = getLocalMount(folder);
        // The clean-up works only through a local mount of the folder. Without one it fails with
        // resource 14.
        if (mount == null) {
            throw new WTException("wt.fv.fvResource", "14", null);
        }

        ContentFile root = ContentManagerFactory.getContentManager(FvHelper.service.getMountType(mount)).createNewFile(mount.getPath());
		
        // The local mount path must be an existing directory, otherwise resource 15 is raised.
        if (!root.isDirectory()) {
            throw new WTException("wt.fv.fvResource", "15", null);
        }

        logger.debug("Cleaning up FvFolder " + folder);
        DeletedFilesStatistics deleted = cleanUpFolder(root, folder);

        if (logger.isDebugEnabled()) {
            // Get current time and calculate difference from start time
            Date end = new Date();
            long totalTime = end.getTime() - start.getTime();
            logger.debug("CleanUp Started  at " + start);
            logger.debug("CleanUp Finished at " + end);
            logger.debug("CleanUp time was    " + totalTime + " milliseconds");
        }

        return deleted;
    }

    /**
     * Clean up all files that do not belong within an FvVault.
     *
     * @param vault   the vault whose folders to clean up.
     * @return details regarding the deleted files.
     * @exception WTException if the folder could not be cleaned up.
     * @deprecated
     */
    @Override
    @Deprecated
    public DeletedFilesStatistics cleanUpFolders(FvVault vault)
        throws WTException {

        DeletedFilesStatistics stats = new DeletedFilesStatistics();

        QuerySpec qs = new QuerySpec(FvFolder.class);
        qs.appendWhere(new SearchCondition(FvFolder.class,
                                           "vaultReference.key.id",
                                           "=",
                                           PersistenceHelper.getObjectIdentifier(vault).getId()));
        QueryResult rs = PersistenceHelper.manager.find(qs);

        // Each FvFolder of the vault is cleaned in turn, and its statistics are added to the
        // running total.
        while (rs.hasMoreElements()) {
            FvFolder folder = (FvFolder)rs.nextElement();
            DeletedFilesStatistics s = cleanUpFolder(folder);
            stats.updateStatistics(s);
        }

        return stats;
    }

    /**
     * Add FvPolicyRule to database.
     *
     * @param rule    the rule to be applied.
     * @return added rule added.
     * @exception WTException if the rule could not be added.
     */
    @Override
    public FvPolicyRule addPolicyRule(FvPolicyRule rule) throws WTException {
        return surrogate.doAddPolicyRule(rule);
    }

    /**
     * Get FvPolicyRule from database.
     *
     * @param selector  [IN]  the Selector with which to create the query,
     * @return any matching FvPolicyRule from the DB or null.
     * @see wt.fv.FvService#getPolicyRule(wt.admin.Selector)
     */
    @Override
    public FvPolicyRule getPolicyRule (Selector selector)
        throws WTException {

        logger.debug("Get Fv policy rule: " + selector);
        FvPolicyRule rule = null;
        QuerySpec query = selector.getQuerySpec(FvPolicyRule.class);
        Enumeration result = PersistenceServerHelper.manager.query(query);
        // Only the first matching rule is returned, and null when none matches.
        if (result.hasMoreElements()) {
            rule = (FvPolicyRule)result.nextElement();
        }
        return rule;
    }

    /**
     * Get all FvPolicyRules in the database of the specified type.
     *
     * @param policyType  [IN]  the type of FvPolicyRule to be returned.
     * @return array of FvPolicyRules.
     */
    @Override
    public FvPolicyRule[] getAllPolicyRules(String policyType)
        throws WTException {

        // Only rules whose class name is FvVault's are returned for the given policy type.
        Vector rules = surrogate.doGetPolicyRulesOfType(policyType, FvVault.class.getName());
        FvPolicyRule[] ruleArray = new FvPolicyRule[rules.size()];
        rules.copyInto(ruleArray);
        return ruleArray;
    }

    /**
     * Get the policy item for a selector, from the cache, the database,
     * or newly created.
     *
     * @param selector  [IN]  the Selector with which to search.
     * @return a FvPolicyItem or null.
     */
    @Override
    public FvPolicyItem getPolicyItem(Selector selector)
        throws WTException {

        // try cache first
        FvPolicyItemCache cache = getPolicyItemCache();
        // A cache hit returns at once. A database hit is cached. A newly created item is stored
        // but not cached here, so the next lookup finds it in the database and caches it then.
        FvPolicyItem item = (FvPolicyItem)cache.get(selector);

        // if item was in cache, then its overhead has been accounted for
        if (item == null) {

            // else, found it in database?
            logger.debug("list not in cache, checking db ...");
            QuerySpec query = selector.getQuerySpec(FvPolicyItem.class);
            Enumeration result = PersistenceServerHelper.manager.query(query);
            if (result.hasMoreElements()) {
                item = (FvPolicyItem)result.nextElement();
                cache.put(selector, item);
            }
        }

        // not in database either, so create FvPolicyItem
        if (item == null) {
            logger.debug("No policy item in the database, creating one ...");
            FvVault vault = null;
            Transaction tx = new Transaction();
            try {
                tx.start();
                Selector[] searchList = getSelectors(selector);

                // pass in the selector so that only this set of items act on
                // creating the item that will be associated with that selector
                vault = getVaultFromDB(selector, searchList);

                // When no vault matches the selector no item is stored, the transaction still
                // commits, and null is returned.
                if (vault != null) {
                    item = FvPolicyItem.newFvPolicyItem();
                    item.setSelector(selector);
                    item.setVaultReference(ObjectReference.newObjectReference(vault));
                    PersistenceHelper.manager.store(item);
                }
                tx.commit();
                tx = null;
            } catch (Exception ex) {
                // Any failure, including a WTException, is wrapped under resource 1 and the
                // transaction is rolled back.
                throw new WTException(ex, "wt.fv.fvResource", "1", null);
            } finally {
                if (tx != null) {
                    tx.rollback();
                }
            }
        }
        return item;
    }

    /**
     * Get all FvPolicyItems from the database.
     *
     * @return array of FvPolicyItems.
     */
    @Override
    public FvPolicyItem[] getPolicyItems()
        throws WTException {

        Vector items = new Vector();
        QuerySpec query = new QuerySpec(FvPolicyItem.class);
        Enumeration result = PersistenceServerHelper.manager.query(query);
        // Every FvPolicyItem is returned, with no filter and without using the cache.
        while (result.hasMoreElements()) {
            items.addElement((FvPolicyItem)result.nextElement());
        }
        FvPolicyItem[] itemArray = new FvPolicyItem[items.size()];
        items.copyInto(itemArray);
        return itemArray;
    }
}
