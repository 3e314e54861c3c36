package wt.fv;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.cache.CacheManager;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fv.master.ReplicaVault;
import wt.intersvrcom.Site;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.method.MethodContext;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.queue.QueueMonitorHelper;
import wt.queue.ScheduleQueue;
import wt.queue.WtQueue;
import wt.services.StandardManager;
import wt.util.WTException;

public class StandardFvService
    extends StandardManager
    implements FvService, FvServiceSvr, Serializable {
  private static boolean executeQueues;

  private static final Logger logger;

  private static final Logger debugLogger;

  public static class FvFolderCache
      extends CacheManager {
    public FvFolderCache() throws RemoteException {
    }
  }

  public static class RootFolderCache
      extends CacheManager {
    public RootFolderCache() throws RemoteException {
    }

    /**
     * Copies the keys into a new set so callers can iterate it while the cache changes. If the key
     * iterator throws ConcurrentModificationException, the keys are read once more; keys from the
     * failed pass stay in the set and the set drops duplicates. Returns null when the second pass
     * fails too, so callers must handle null.
     */
    public Set getKeySet() {
      Set keySet = new HashSet();
      Iterator iterator = null;

      try {
        iterator = getKeys();
        while (iterator.hasNext()) {
          keySet.add(iterator.next());
        }

      }
      catch (ConcurrentModificationException cme) {

        try {
          iterator = getKeys();
          while (iterator.hasNext()) {
            keySet.add(iterator.next());
          }
        }
        catch (ConcurrentModificationException cme2) {
          // Both passes hit a concurrent change, so no complete key set can be given.
          return null;
        }

      }
      return keySet;
    }
  }

  public static class RootMountCache
      extends CacheManager {
    public RootMountCache() throws RemoteException {
    }

    /**
     * Same contract as RootFolderCache.getKeySet: a copied key set, one retry, and null if the
     * retry also hits a concurrent change.
     */
    public Set getKeySet() {
      Set keySet = new HashSet();
      Iterator iterator = null;

      try {
        iterator = getKeys();
        while (iterator.hasNext()) {
          keySet.add(iterator.next());
        }

      }
      catch (ConcurrentModificationException cme) {

        try {
          iterator = getKeys();
          while (iterator.hasNext()) {
            keySet.add(iterator.next());
          }
        }
        catch (ConcurrentModificationException cme2) {
          return null;
        }

      }
      return keySet;
    }
  }

  private static void removeRootFolderFromCache(FvMount fvMount) throws
      WTException {
    if (getRootFolderCache() != null) {
      ObjectIdentifier oIdentifier = PersistenceHelper.getObjectIdentifier(
          fvMount);
      removeRootFolderFromCache(oIdentifier);
    }
  }

  private static void removeRootFolderFromCache(ObjectIdentifier oIdentifier) throws
      WTException {
    if (getRootFolderCache() != null) {
      if (logger.isDebugEnabled()) {
        logger.debug(
            "removeRootFolderFromCache: removing rootFolder for object = " +
            oIdentifier);
      }

      if (debugLogger.isDebugEnabled()) {
        debugLogger.debug(
            "removeRootFolderFromCache: removing rootFolder for object = " +
            oIdentifier);
        debugLogger.debug("removeRootFolderFromCache: RootFolder = " +
                          getRootFolderCache().get(oIdentifier));
      }

      getRootFolderCache().remove(oIdentifier);
    }
  }

  private static void removeRootMountFromCache(RootFolder rootFolder) throws
      WTException {
    logger.debug("removeRootMountFromCache");
    RootMountCache cache = getRootMountCache();
    Set keys = cache.getKeySet();

    // A null key set means the keys could not be read twice in a row, so remove(null) is called in
    // place of the per-key removal below.
    if (keys == null) {
      cache.remove(null);
    }
    else {
      ObjectIdentifier oIdentifier = PersistenceHelper.getObjectIdentifier(
          rootFolder);
      String strFolderOID = oIdentifier.toString();

      // Root mount keys are the host id string followed by the root folder id string (see
      // getRootMountFromCache). Any key containing this folder's id string belongs to a mount of
      // it on any host. Removing inside the loop is allowed because keys is a separate copy.
      for (Object key : keys) {
        if ( (key instanceof String) && ( ( (String) key).contains(
            strFolderOID))) {
          if (logger.isDebugEnabled()) {
            logger.debug("removeRootMountFromCache: removing mount for key = " +
                         key);
            logger.debug("removeRootMountFromCache: RootMount = " +
                         cache.get(key));
          }
          cache.remove(key);
        }
      }
    }
  }

  private static void removeRootMountFromCache(FvHost fvHost) throws WTException {
    logger.debug("removeRootMountFromCache");
    RootMountCache cache = getRootMountCache();
    Set keys = cache.getKeySet();
    if (keys == null) {
      cache.remove(null);
    }
    else {
      ObjectIdentifier oIdentifier = PersistenceHelper.getObjectIdentifier(
          fvHost);
      String strHostOID = oIdentifier.toString();

      // Same substring match as the root folder variant, here on the host id part of the key, so
      // every root mount of this host is dropped.
      for (Object key : keys) {
        if ( (key instanceof String) && ( ( (String) key).contains(strHostOID))) {
          if (logger.isDebugEnabled()) {
            logger.debug("removeRootMountFromCache: removing mount for key = " +
                         key);
            logger.debug("removeRootMountFromCache: RootMount = " +
                         cache.get(key));
          }
          cache.remove(key);
        }
      }
    }
    return;
  }

  private static void removeRootMountFromCache(FvHost fvHost,
                                               RootFolder rootFolder) throws
      WTException {

    if (getRootMountCache() != null) {
      ObjectIdentifier hostID = PersistenceHelper.getObjectIdentifier(fvHost);
      ObjectIdentifier rFoldID = PersistenceHelper.getObjectIdentifier(
          rootFolder);
      // The key must be built exactly as in getRootMountFromCache, host id string then root folder
      // id string, or the entry is not found.
      String mountId = hostID.toString().concat(rFoldID.toString());
      removeRootMountFromCache(mountId);
    }
  }

  private static void removeRootMountFromCache(String key) throws WTException {
    if (getRootMountCache() != null) {
      if (logger.isDebugEnabled()) {
        logger.debug(
            "removeRootMountFromCache: removing rootMount for key = " + key);
      }
      if (debugLogger.isDebugEnabled()) {
        debugLogger.debug(
            "removeRootMountFromCache: removing rootMount for key = " + key);
        debugLogger.debug("removeRootMountFromCache: RootMount = " +
                          getRootMountCache().get(key));
      }
      getRootMountCache().remove(key);
    }
  }

  private static Vector getFvMountsFromCache(FileFolder folder) throws
      WTException {
    ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(folder);
    return getFvMountsFromCache(folderId);
  }

  /**
   * Looks up the mount id first and then the folder id. On a full miss it asks the folder and
   * caches the result under both ids, so a later lookup by either id hits. A null root folder is
   * never cached, so a folder without one is resolved again on every call.
   */
  private static RootFolder getRootFolderFromCache(FvMount fvMount) {
    logger.debug("getRootFolderFromCache: get rootFolder for mount");

    if (fvMount == null) {
      return null;
    }

    RootFolder rootFolder = null;
    RootFolderCache rootFolderCache = getRootFolderCache();

    ObjectIdentifier mountId = PersistenceHelper.getObjectIdentifier(fvMount);
    logger.debug("getRootFolderFromCache: mountId: " + mountId);

    if (rootFolderCache != null) {
      rootFolder = (RootFolder) rootFolderCache.get(mountId);
    }

    if (rootFolder == null) {
      logger.debug("getRootFolderFromCache: rootFolder is not in the cache");

      FileFolder ffolder = fvMount.getFolder();
      ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(ffolder);
      // A hit under the folder id is copied to the mount id, so the next call for this mount stops
      // at the first lookup.
      rootFolder = (RootFolder) rootFolderCache.get(folderId);
      if (rootFolder == null) {
        rootFolder = ffolder.getRootFolder();
        if (rootFolder != null) {
          rootFolderCache.put(mountId, rootFolder);
          rootFolderCache.put(folderId, rootFolder);
        }
      }
      else {
        rootFolderCache.put(mountId, rootFolder);
      }
    }

    return rootFolder;
  }

  /**
   * Null results are not cached, so a folder without a root folder is asked again each time.
   */
  private static RootFolder getRootFolderFromCache(FileFolder folder) {
    logger.debug("getRootFolderFromCache: get rootFolder for folder");
    if (folder == null) {
      return null;
    }
    RootFolder rootFolder = null;
    RootFolderCache rootFolderCache = getRootFolderCache();

    ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(folder);
    logger.debug("getRootFolderFromCache: folderId: " + folderId);

    if (rootFolderCache != null) {
      rootFolder = (RootFolder) rootFolderCache.get(folderId);
    }

    if (rootFolder == null) {
      logger.debug("getRootFolderFromCache: rootFolder is not in the cache");
      rootFolder = folder.getRootFolder();
      if (rootFolder != null) {
        rootFolderCache.put(folderId, rootFolder);
      }
    }

    return rootFolder;
  }

  /**
   * Returns null if either argument is null. The key is the two id strings joined with no
   * separator: host id "A" and root folder id "B" give "AB". Only non-null mounts are cached.
   */
  private static RootMount getRootMountFromCache(FvHost fvHost,
                                                 RootFolder rootFolder) throws
      WTException {
    logger.debug("getRootMountFromCache: get rootMount for host and rootFolder");
    if (fvHost != null && rootFolder != null) {
      RootMount rootMount = null;
      RootMountCache rootMountCache = getRootMountCache();

      ObjectIdentifier hostId = PersistenceHelper.getObjectIdentifier(fvHost);
      ObjectIdentifier rootFolderId = PersistenceHelper.getObjectIdentifier(
          rootFolder);
      logger.debug("getRootFolderFromCache: hostId: " + hostId +
                   ", rootFolderId: " + rootFolderId);
      // the cache key is the host id followed by the root folder id
      String mountKey = hostId.toString().concat(rootFolderId.toString());

      if (rootMountCache != null) {
        rootMount = (RootMount) rootMountCache.get(mountKey);
      }

      if (rootMount == null) {
        logger.debug("getRootFolderFromCache: rootFolder is not in the cache");
        rootMount = getRootMount(fvHost, rootFolder);
        if (rootMount != null) {
          rootMountCache.put(mountKey, rootMount);
        }
      }

      return rootMount;
    }
    return null;
  }

  /**
   * On a miss the folder is refreshed from persistence, and only a non-null result is cached.
   */
  public static FileFolder getFileFolderFromCache(ObjectIdentifier folderId) throws
      WTException {
    logger.debug("getFvFolderFromCache: get folder for folderId : " + folderId);
    FileFolder folder = null;
    FvFolderCache fvFolderCache = getFvFolderCache();

    if (fvFolderCache != null) {
      folder = (FileFolder) fvFolderCache.get(folderId);
    }

    if (folder == null) {
      logger.debug("getFvFolderFromCache: folder is not in the cache");
      folder = (FileFolder) PersistenceHelper.manager.refresh(folderId);
      if (folder != null && fvFolderCache != null) {
        fvFolderCache.put(folderId, folder);
      }
    }

    logger.debug("getFvFolderFromCache: found folder " + folder);
    return folder;
  }

  private static void removeFileFolderFromCache(FileFolder folder) throws
      WTException {
    if (getFvFolderCache() != null) {
      ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(folder);
      removeFileFolderFromCache(folderId);
    }
  }

  private static void removeFileFolderFromCache(ObjectIdentifier folderId) throws
      WTException {
    if (getFvFolderCache() != null) {
      logger.debug("removeFileFolderFromCache: removing folder with key = " +
                   folderId);
      getFvFolderCache().remove(folderId);
    }
  }

  // Runs the queue check with access enforcement switched off; a method
  // context created here is unregistered again afterwards.
  private static boolean purgeQueueThisHost() {
    // Returns false when executeQueues is off or when the queue lookup throws. Returns true when
    // no commonScheduleQueue exists.
    if (executeQueues) {
      MethodContext context = MethodContext.getContext(Thread.currentThread());
      boolean newContext = context == null;
      boolean wasEnforced = false;
      if (newContext) {
        context = new MethodContext(null, null);
        context.setAccessEnforced(false);
      }
      else {
        // The caller's previous enforcement flag is kept so the finally block can restore it.
        wasEnforced = context.setAccessEnforced(false);
      }
      try {
        QueueMonitorHelper helper = new QueueMonitorHelper();
        WtQueue queue = QueueMonitorHelper.getWtQueue("commonScheduleQueue",
            ScheduleQueue.class);
        if (queue != null) {
          return helper.thisQueueThisHost("commonScheduleQueue", queue);
        }
        return true;
      }
      catch (WTException wte) {
        wte.printStackTrace();
      }
      finally {
        // Only a context created here is unregistered. A caller's context stays registered with
        // its own flag restored.
        if (newContext) {
          context.unregister();
        }
        else {
          context.setAccessEnforced(wasEnforced);
        }
      }
    }
    return false;
  }

  /**
   * Serializable snapshot of one mount for validation. equals and hashCode use only
   * mount_reference, so two snapshots of the same mount are equal whatever their other fields
   * hold.
   */
  static class MountInfo
      implements Serializable {

    private ObjectReference mount_reference = null;
    private String mount_path = "";
    private String mount_details = "";
    private String host_name = null;
    private String folder_name = null;
    private String site_name = "";
    private wt.fv.FvHostType host_type = null;
    private String mount_type = null;

    public MountInfo(FvMount mountObj) throws WTException {
      try {
    	  
    	mount_path = mountObj.getPath();
        mount_reference = ObjectReference.newObjectReference(mountObj);

        FileFolder fooo = mountObj.getFolder();
        Vault vault = fooo.getVault();
        folder_name = fooo.getName();

        vault.getName();
        site_name = vault.getSite().getName();

        String folderId = PersistenceHelper.getObjectIdentifier(fooo).idAsString();
        String vaultId = PersistenceHelper.getObjectIdentifier(vault).idAsString();
        String siteId = PersistenceHelper.getObjectIdentifier(vault.getSite()).
            idAsString();

        // For example, site id 5, vault id 12 and folder id 40 give "SITE_5_12_40".
        mount_details = "SITE_" + siteId + "_" + vaultId + "_" + folderId;

        FvHost host = mountObj.getHost();
        host_name = host.getHostName();
        host_type = host.getHostType();

        // mount_type stays null when the folder has no root folder.
        RootFolder root = fooo.getRootFolder();
        if(root != null) {
        	mount_type = getRootMount(host, root).getMountType();
        }
      }
      catch (WTException wte) {
        wte.printStackTrace();
        throw new WTException(wte);
      }
    }

    public MountInfo(RootMount mountObj) throws WTException {
        try {
          mount_path = mountObj.getPath();
          mount_reference = ObjectReference.newObjectReference(mountObj);

          RootFolder fooo = mountObj.getRootFolder();
          folder_name = fooo.getName();

          // For a RootMount, the vault and the site are resolved by id through the vault cache and
          // FvServerHelper, not by following the references directly.
          Vault vault = getVaultbyId(((ObjectIdentifier) fooo.getVaultReference().getKey()).getId());
          vault.getName();
          Site site = FvServerHelper.getSiteById(((ObjectIdentifier) vault.getSiteReference().getKey()).getId());
          site_name = site.getName();

          String folderId = PersistenceHelper.getObjectIdentifier(fooo).idAsString();
          String vaultId = PersistenceHelper.getObjectIdentifier(vault).idAsString();
          String siteId = PersistenceHelper.getObjectIdentifier(site).idAsString();

          mount_details = "SITE_" + siteId + "_" + vaultId + "_" + folderId;

          FvHost host = mountObj.getHost();
          host_name = host.getHostName();
          host_type = host.getHostType();

          mount_type = mountObj.getMountType();
        }
        catch (WTException wte) {
          wte.printStackTrace();
          throw new WTException(wte);
        }
      }

    public String getMountPath() {
      return mount_path;
    }

    public String getHostName() {
      return host_name;
    }

    public FvHostType getHost_type() {
      return host_type;
    }

    public String getFolderName() {
      return folder_name;
    }

    public ObjectReference getMountReference() {
      return mount_reference;
    }

    public String getMountDetails() {
      return mount_details;
    }

    public String getSiteName() {
      return site_name;
    }

    public String getMountType(){
      return mount_type;
    }
    
    public String toString() {
      return ("MountInfo" + this.hashCode() + "::\tFvMountReference : " +
              mount_reference.toString() + " Mount Path : " + mount_path +
              "\tMount File : " + mount_details.toString() + " ");
    }

    public int hashCode() {
      return mount_reference.hashCode();
    }

    public boolean equals(Object object) {
      if (object instanceof MountInfo) {
        return mount_reference.equals( ( (MountInfo) object).getMountReference());
      }
      return false;
    }
  }

  /**
   * Compares the read-method results of both objects for each introspected property, except the
   * five infrastructure properties listed. The map holds the new value under the property name.
   */
  private HashMap<String, Object> getChangedattributes(Recordable oldValue,
      Recordable newValue) throws WTException {
    Class classObj = oldValue.getClass();

    ClassInfo classInfo = WTIntrospector.getClassInfo(classObj);
    PropertyDescriptor[] pDescriptors = classInfo.getPropertyDescriptors();

    HashMap<String, Object> changedAttribute = new HashMap<String, Object>();

    for (int Intcounter = 0; Intcounter < pDescriptors.length; Intcounter++) {

      PropertyDescriptor pDescriptor = pDescriptors[Intcounter];
      String propertyName = pDescriptor.getName();
      if (!propertyName.equalsIgnoreCase("allObjects") &&
          !propertyName.equalsIgnoreCase("displayIdentifier") &&
          !propertyName.equalsIgnoreCase("displayIdentity") &&
          !propertyName.equalsIgnoreCase("displayType") &&
          !propertyName.equalsIgnoreCase("persistInfo")
          ) {
        Class propertyType = pDescriptor.getPropertyType();

        Method method = pDescriptor.getReadMethod();
        Object referenceValue = null;
        Object currentValue = null;
        try {
          referenceValue = method.invoke(oldValue, (Object[]) null);
          currentValue = method.invoke(newValue, (Object[]) null);

          // A property that was null on the old object is never reported, even if it now has a
          // value.
          if (referenceValue == null ||
              referenceValue.equals(currentValue)) {
            continue;
          }
          changedAttribute.put(propertyName, currentValue);
        }
        catch (IllegalArgumentException ex) {
          ex.printStackTrace();
        }
        catch (IllegalAccessException ex) {
          ex.printStackTrace();
        }
        catch (InvocationTargetException ex) {
          ex.printStackTrace();
        }
        // stops at the first changed attribute or the first failed read
        return changedAttribute;
      }
    }

    return changedAttribute;
  }

  /**
   * Maps each class name to a Vector of its direct concrete descendants' names, recursing down the
   * tree. The entry is put before the recursion, so a leaf still maps to an empty Vector. A
   * descendant with no concrete class is skipped, and so is its whole subtree.
   */
  private static void addDescendent(Hashtable map, ClassInfo classInfo,
                                    Class clazz) throws WTException {
    Vector desc = new Vector();
    map.put(clazz.getName(), desc);

    ClassInfo descendents[] = classInfo.getDirectDescendentInfos();

    if (descendents == null) {
      return;
    }

    for (int i = 0; i < descendents.length; ++i) {
      Class dclazz = descendents[i].getConcreteClass();
      if (dclazz != null) {
        addDescendent(map, descendents[i], dclazz);
        desc.add(dclazz.getName());
      }
    }
  }

  private static boolean isAnyMountNotValid(FileFolder dst_folder) throws
      WTException {
    logger.trace("In isAnyMountNotValid : folder= " + dst_folder);
    Enumeration en = getMountsToFolder(dst_folder).elements();
    logger.debug("Checking mounts corresponding to Folder " +
                 dst_folder.getName());
    boolean result = evaluateIfMountNotValid(en);

    logger.debug("Return value from isAnyMountNotValid is " + result);
    return result;
  }
   

  /**
   * When getObject is true, each row is a Persistable array with the mount first; otherwise each
   * row is the mount itself. Returns null for an empty result. The map is created before the
   * default-node check, so if every host is a default cluster node the map is empty, not null.
   */
  protected static HashMap<FvHost, List<MountInfo>> getMountsForValidation(
      QueryResult qResult, boolean getObject) throws WTException {

    HashMap<FvHost, List<MountInfo>> host_mount_map = null;
    Site site = null;

    while (qResult.hasMoreElements()) {
      FvMount mount = null;
      if (getObject) {
        Persistable objArray[] = (Persistable[]) qResult.nextElement();
        mount = (FvMount) objArray[0];
      }
      else {
        mount = (FvMount) qResult.nextElement();
      }
      FileFolder fooo = mount.getFolder();

      if (host_mount_map == null) {
        host_mount_map = new HashMap<FvHost, List<MountInfo>>(1);
      }
      FvHost host = mount.getHost();

      if (FvClusterServerHelper.isDefaultNode(host))
    	  continue;

      // The site is fetched from the first host only and set into every later host's site
      // reference, so all hosts are treated as sharing that site.
      if (site == null) {
        site = host.getSite();
      }
      else {
    	  host.getSiteReference().setObject(site);
      }

      if (host_mount_map.containsKey(host)) {
        List<MountInfo> list = host_mount_map.get(host);
        list.add(new MountInfo(mount));
        host_mount_map.put(host, list);
      }
      else {
        List<MountInfo> list = new ArrayList<MountInfo>(1);
        list.add(new MountInfo(mount));
        host_mount_map.put(host, list);
      }

      // A disabled folder is only logged; its mount is still in the map.
      if (!fooo.isEnabled()) {
        logger.error("***  Folder [" + fooo.getName() +
                     "] is NOT enabled. Enable it for usage.");
      }
    }

    logger.debug("host_mount_map  " + host_mount_map);
    return host_mount_map;

  }
  
  /**
   * Single-mount variant: always returns a map with one host and one MountInfo. Unlike the
   * QueryResult variant, it does not skip default cluster nodes.
   */
  private HashMap<FvHost, List<MountInfo>> getMountsForValidation(
	      FvMount mount) throws WTException {

	    HashMap<FvHost, List<MountInfo>> host_mount_map = null;

	    FileFolder fooo = mount.getFolder();

	    if (host_mount_map == null) {
	      host_mount_map = new HashMap<FvHost, List<MountInfo>>(1);
	    }
	    FvHost host = mount.getHost();

	    if (host_mount_map.containsKey(host)) {
	      List<MountInfo> list = host_mount_map.get(host);
	      list.add(new MountInfo(mount));
	      host_mount_map.put(host, list);
	    }
	    else {
	      List<MountInfo> list = new ArrayList<MountInfo>(1);
	      list.add(new MountInfo(mount));
	      host_mount_map.put(host, list);
	    }

	    if (FvProperties.VERBOSE) {
	      logger.debug("host_mount_map  " + host_mount_map);
	    }
	    return host_mount_map;

	  }

	  /**
	   * Total number of MountInfo entries across all hosts, for example two hosts with 3 and 2
	   * mounts give 5.
	   */
	  private int getNumberOfMounts(
	      HashMap<FvHost, List<MountInfo>> host_mount_map) {

	    List<MountInfo> final_list = new ArrayList<MountInfo>();
	    Collection<List<MountInfo>> mounts_collection = host_mount_map.values();
	    if (mounts_collection != null) {
	      for (Collection<MountInfo> elem_list : mounts_collection) {
	        final_list.addAll(elem_list);
	      }
	    }
	    logger.debug("getNumberOfMounts :: Mount_list " + final_list.toString());
	    return final_list.size();

	  }
	public static ReplicaVault getDefaultReplicaVault(Site site) throws
	  WTException {
		  if (site == null) {
			    logger.debug(
			        "Wrong argument of the method getDefaultReplicaVault: site = " +
			        site);
		  }
		    // The site's numeric id is the cache key, and a hit returns without querying.
		    long key = PersistenceHelper.getObjectIdentifier(site).getId();
		    VaultCache vaultCache = getVaultCache();
		    // the mapping is : key1 = site_identifier.id ; value1 = ReplicaVault;
		    ReplicaVault targetVault = vaultCache.getEnabledDefaultTargetForSite(
		        key);
		    if (targetVault != null) {
		      return targetVault;
		    }
		    Class c = ReplicaVault.class;
		    QueryResult qr = getVaults(site, c, true, true, false);
		    targetVault = null;
		    if (qr == null) {
		      return targetVault;
		    }
		    // Only the first default target vault found is cached and returned; any further ones
		    // are only logged. A null or empty query result returns null without caching anything.
		    if (qr.hasMoreElements()) {
		      targetVault = (ReplicaVault) qr.nextElement(); // search for Default Target Vault
		      vaultCache.putEnabledDefaultTargetForSite(key, targetVault); // save the mapping
		      if (qr.hasMoreElements()) {
		        logger.debug("getDefaultReplicaVault: The Site " + site +
		                     "can't have more then one Default Target Vaults.");
		      }
		    }
		    return targetVault;
	  }

	  @Override
	  public Vault getLocalVault(long key) throws WTException {
		    VaultCache vaultCache = getVaultCache();
		    Vault vault = vaultCache.getVaultById(key);
		    if (vault != null) {
		      return vault;
		    }
		    // FORCE_ONE_VAULT switches the queried class to FvVault, otherwise ReplicaVault;
		    // either way the where clause filters on the Vault id. A miss returns null and is not
		    // cached.
		    Class c = FvProperties.FORCE_ONE_VAULT ? FvVault.class : ReplicaVault.class;
		    QuerySpec qSpec = new QuerySpec(c);
		    qSpec.appendWhere(new SearchCondition(Vault.class,
		                                          "thePersistInfo.theObjectIdentifier.id",
		                                          "=",
		                                          key), new int[] {});
		    QueryResult qr = PersistenceServerHelper.manager.query(qSpec);
		    if (!qr.hasMoreElements()) {
		      return null;
		    }
		    vault = (Vault) qr.nextElement();
		    vaultCache.putVaultById(key, vault);
		    return vault;
		  }

/**
 * Unlike getLocalVault, this matches any Vault class. Misses are not cached, so an unknown id is
 * queried on every call.
 */
public static Vault getVaultbyId(long key) throws WTException {
    VaultCache vaultCache = getVaultCache();
    Vault vault = vaultCache.getVaultById(key);
    if (vault != null) {
      return vault;
    }
    Class c = Vault.class;
    QuerySpec qSpec = new QuerySpec(c);
    qSpec.appendWhere(new SearchCondition(Vault.class,
                                          "thePersistInfo.theObjectIdentifier.id",
                                          "=", key),
                      new int[] {});
    QueryResult qr = PersistenceServerHelper.manager.query(qSpec);
    if (!qr.hasMoreElements()) {
      return null;
    }
    vault = (Vault) qr.nextElement();
    vaultCache.putVaultById(key, vault);
    return vault;
  }
}
