package wt.fv;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.cache.CacheManager;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.content.HolderToContent;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.method.MethodContext;
import wt.method.MethodServerException;
import wt.org.UserNotFoundException;
import wt.query.CompositeQuerySpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This is the concrete implementation of FvService.
 */

public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, java.io.Serializable
{
    private static FvFolderCache             _fvFolderCache      = null;
    private static FvMountCache              _fvMountCache       = null;
    private static RootFolderCache           _rootFolderCache    = null;
    private static RootMountCache            _rootMountCache     = null;
    private static ActiveFolderCache         _activeFolderCache  = null;
    private static HostCache                 _hostCache          = null;
    private static VaultCache                _vaultCache         = null;

    private static final Logger logger;
    private static final Object object;

    /*
    **  HostCache is a Cache for Fv Host array.
    */
    public static class HostCache extends CacheManager
    {
        public HostCache() throws RemoteException
        {
        }
    }

    // class for FV folder cache
    public static class FvFolderCache extends CacheManager
    {
        public FvFolderCache() throws RemoteException
        {
        }
    }

    // class for Root Folder cache
    public static class RootFolderCache extends CacheManager
    {
        public RootFolderCache() throws RemoteException {
        }

        /**
         * Copies the cache keys into a new set. If the keys change while being read, it retries
         * once and returns null if the retry fails too, so callers must handle null.
         */
        public Set getKeySet() {
            java.util.Set set = new java.util.HashSet();
            Iterator it = null;
            try
             {
                 Iterator keys = getKeys();
                 while (keys.hasNext())
                 {
                     Object key = keys.next();
                     set.add(key);
                 }
            }
            catch (ConcurrentModificationException cme)
            {
                // The retry adds into the same set, so keys already gathered on the first try are
                // not duplicated.
                try
                {
                    Iterator keys = getKeys();
                    while (keys.hasNext())
                    {
                        Object key = keys.next();
                        set.add(key);
                    }
                }
                catch (ConcurrentModificationException cme1)
                {
                    return null;
                }
            }
            return (set);
        }
    }

    // class for Root Mount Cache
    public static class RootMountCache extends CacheManager
    {
        public RootMountCache() throws RemoteException {
        }

        public Set getKeySet() {
            java.util.Set set = new java.util.HashSet();
            Iterator it = null;
            try
            {
                Iterator keys = getKeys();
                while (keys.hasNext())
                {
                  Object key = keys.next();
                  set.add(key);
                }
             }
             catch (ConcurrentModificationException cme)
             {
                 try
                 {
                     Iterator keys = getKeys();
                     while (keys.hasNext())
                     {
                       Object key = keys.next();
                       set.add(key);
                     }
                 }
                 catch (ConcurrentModificationException cme1)
                 {
                     return null;
                 }
             }
            return (set);
        }
    }

    /**
     * Creates only the caches that are still null. Any getter that calls this fills every missing
     * cache, not just its own.
     */
    private static void initCache()
    {
        try
        {
            if (_fvFolderCache == null)
               _fvFolderCache = new FvFolderCache();

            if (_rootFolderCache == null)
               _rootFolderCache = new RootFolderCache();

            if (_rootMountCache == null)
               _rootMountCache = new RootMountCache();

            if (_fvMountCache == null)
                _fvMountCache = new FvMountCache();

            if (_activeFolderCache == null)
                _activeFolderCache = new ActiveFolderCache();

            if (_hostCache == null)
                _hostCache = new HostCache();

            if (_vaultCache == null)
                _vaultCache = new VaultCache();
        }
        catch (RemoteException remoteexception)
        {
            // When a constructor throws, that cache and every cache after it in this order stay
            // null, and the getters then return null.
            logger.debug("StandardFvService: can not create new Cache:" + remoteexception);
            logger.error(remoteexception.getLocalizedMessage(), remoteexception);
            remoteexception.printStackTrace();
        }
    }

    protected static FvFolderCache getFvFolderCache()
            throws MethodServerException
    {
        if (_fvFolderCache == null)
            initCache();
        return (_fvFolderCache);
    }

    private static RootFolderCache getRootFolderCache()
            throws MethodServerException
    {
        if (_rootFolderCache == null)
           initCache();
        return (_rootFolderCache);
    }

    private static RootMountCache getRootMountCache()
            throws MethodServerException
    {
        if (_rootMountCache == null)
           initCache();
        return (_rootMountCache);
    }

    protected static FvMountCache getFvMountCache()
            throws MethodServerException
    {
        if (_fvMountCache == null)
            initCache();
        return (_fvMountCache);
    }

    protected static ActiveFolderCache getActiveFolderCache()
            throws MethodServerException
    {
        if (_activeFolderCache == null)
            initCache();
        return (_activeFolderCache);
    }

    protected static HostCache getHostCache()
            throws MethodServerException
    {
        if (_hostCache == null)
            initCache();
        return (_hostCache);
    }

    protected static VaultCache getVaultCache()
    {
        if (_vaultCache == null)
            initCache();
        return (_vaultCache);
    }

    /*
     * Cleans hosts array from the cache.
     */
    protected static void remHostArrayFromHostCache() throws WTException
    {
        logger.debug(" In remHostArrayFromHostCache ");
        HostCache hostCache = getHostCache() ;
        // This key must match the one used by putHostArrayToHostCache. The remove happens only
        // when an array is cached.
        FvHost[] hostsArr = (FvHost [])hostCache.get("FvHostCacheKey");
        if( hostsArr != null )
        hostCache.remove("FvHostCacheKey");
    }

    /*
     * Obtain all the Fv hosts of current site and put in the above cache.
     */
    protected static boolean putHostArrayToHostCache() throws WTException
    {
        logger.debug(" In putHostArrayToHostCache ");
        Site a_site = InterSvrComHelper.service.getLocalSite();
        logger.debug("for site " + a_site);
        // With no local site, no host array is cached and callers see false.
        if (a_site == null)
        {
            logger.error("StdFvService: could not find local site (ok if installation)");
            return false;
        }
        logger.debug("for site " + a_site.getName());
        QueryResult results = PersistenceHelper.manager.navigate(a_site, "host", SiteHostLink.class, true);
        // The array is sized from the result count before iterating, so it holds exactly the hosts
        // returned for the site.
        int hostNum = results.size();
        logger.debug(" Total number of hosts hostNum =  " + hostNum);
        FvHost[] hostArr = new FvHost[hostNum];


        int i = 0;
        while(results.hasMoreElements())
        {
            FvHost a_host = (FvHost)results.nextElement();
            logger.debug(" FvHost a_host = " + a_host.getHostName());
            hostArr[i++] = a_host;
        }
        logger.debug(" hostArr " + hostArr + " hostArr.length " + hostArr.length);
        getHostCache().put("FvHostCacheKey",hostArr);
        return true;
    }

    private void checkMasterAttr() throws ManagerException
    {
        // Access enforcement is switched off for the whole check and restored to its previous
        // value in the outer finally.
        boolean flag = SessionServerHelper.manager.setAccessEnforced(false);
        try
        {
            Site localSite = InterSvrComHelper.service.getLocalSite();
            // Nothing is written unless at least one of the master, replica or prodReplPeer flags
            // is set on the local site.
            if ((localSite != null) && (localSite.isMaster() || localSite.isReplica() || localSite.isProdReplPeer()))
            {
                // The update runs as administrator in a fresh session context. The previous
                // context is put back in the finally, even when the update fails.
                SessionContext sessioncontext = SessionContext.newContext();
                try
                {
                    SessionHelper.manager.setAdministrator();
                    localSite.setReplica(false);
                    localSite.setMaster(false);
                    localSite.setProdReplPeer(false);
                    PersistenceServerHelper.manager.update(localSite);
                }
                catch (UserNotFoundException usernotfoundexception)
                {
                }
                catch(WTException wtexception)
                {
                    logger.debug("Couldn't update the local master site to the default case.");
                    logger.error(null, wtexception);
                }
                catch(WTPropertyVetoException wtpropertyvetoexception)
                {
                    logger.debug("Couldn't update the local master site to the default case.");
                    logger.error(null, wtpropertyvetoexception);
                }
                finally
                {
                    SessionContext.setContext(sessioncontext);
                }
            }
        }
        catch (WTException e)
        {
            logger.debug("ERROR: in initializing default master site.");
            logger.error(null, e);
            return;
        }
        finally
        {
            SessionServerHelper.manager.setAccessEnforced(flag);
        }
    }

     /**
     * Finds and returns a FileFolder object by its OID.
     *
     * @return The matching <CODE>FileFolder</CODE>, or null if none is found.
     */
    public static FileFolder getFolderById(long fvFolderId)
            throws WTException
    {
        QueryResult  qr = null;
        QuerySpec qs;

        qs = new QuerySpec(FileFolder.class);
        // Matches on the object id, so at most the first row is returned. Null means no folder has
        // this id.
        SearchCondition sc = new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", "=", fvFolderId);
        qs.appendWhere(sc);
        qr = PersistenceHelper.manager.find(qs);
        if (qr.hasMoreElements())
        {
            FileFolder fvFolder = (FileFolder)qr.nextElement();
            logger.debug("getFolderById: Found FvFolder " + fvFolder);
            return(fvFolder);
        }
        else
        {
            return(null);
        }
    }

    /**
     * Returns a Vector of full paths in string representation for
     * the specified <CODE>ApplicationData</CODE> object.<br>
     *
     * If no URLs could be built, the Vector is empty and not null.
     *
     * @param apd The passed <CODE>ApplicationData</CODE> object.
     * @return A <CODE>Vector</CODE> of full paths in string representation.
     */
    public static Vector getFileLocation(ApplicationData apd)
    {
        return(getFileLocation(apd, (ContentHolder)null));
    }

    /**
     * Returns a Vector of full paths in string representation for
     * the specified <CODE>ApplicationData</CODE> object.<br>
     *
     * If no URLs could be built, the Vector is empty and not null.
     *
     * The last entry in the vector will be a http-URL, all previous entries will
     * be direct access paths.
     *
     * @param apd The passed <CODE>ApplicationData</CODE> object.
     * @param ch The <CODE>ContentHolder</CODE> containing the <CODE>ApplicationData</CODE> object.
     * @return A <CODE>Vector</CODE> of full paths in string representation.
     */
    public static Vector getFileLocation(ApplicationData apd, ContentHolder ch)
    {
        // Entries are appended in order: host-qualified file URLs, then mount-path-only file URLs,
        // then the view URL last. Two non-default mounts give 2 + 2 + 1 = 5 entries.
        Vector url = new Vector(5);
        String mountPath = new String("");

        try
        {
            ObjectReference streamRef = apd.getStreamData();
            // These early returns, and the ones for a missing folder or vault, also skip the view
            // URL, so the vector comes back empty.
            if (streamRef == null)
            {
                return(url);
            }

            Streamed streamRole = (Streamed)streamRef.getObject();
            if (streamRole != null)
            {
            }
            else
            {
                return(url);
            }

            // Only StoredItem streams have folder mounts. Other stream types get only the view
            // URL.
            if (streamRole instanceof StoredItem)
            {
                StoredItem fItem = (StoredItem)streamRole;
                Vector fvMountVector = new Vector();
                // Reading the folder, its vault and its mounts happens with access enforcement
                // off. The previous setting is restored in the finally.
                boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
                FileFolder f;
                try {
                    f = fItem.getFolder();
                    if (f == null)
                    {
                        // file item has no folder
                        return(url);
                    }
                    else if (f.getVault() == null)
                    {
                        // the folder object is no longer existing
                        return(url);
                    }

                    fvMountVector = (Vector)StandardFvService.getFvMountsFromCache(f);
                    for (int i = 0; i < fvMountVector.size(); i++)
                     {
                        // path among mounts might differ
                        FvMount fvMount = (FvMount)fvMountVector.elementAt(i);
                        FvHost fvHost = fvMount.getHost() ;

                        // Mounts whose host is the default cluster node are left out of both
                        // passes.
                        if (!(FvClusterServerHelper.isDefaultNode(fvHost)))
                        {
                            mountPath = "file://" + fvHost.getHostName()+"/";
                            mountPath += fvMount.getPath()+"/";
                            url.addElement((mountPath + fItem.getName()));
                          }
                     }
                } finally {
                    enforce=SessionServerHelper.manager.setAccessEnforced(enforce);
                }

                // The second pass reuses the mounts already read and runs after access enforcement
                // is restored. It adds paths without the host name.
                for (int i = 0; i < fvMountVector.size(); i++)
                {
                    FvMount fvMount = (FvMount)fvMountVector.elementAt(i);
                    FvHost fvHost = fvMount.getHost();
                    if (!(FvClusterServerHelper.isDefaultNode(fvHost)))
                    {
                        mountPath = "file://" + fvMount.getPath()+"/";
                        url.addElement((mountPath + fItem.getName()));
                    }
                }
            }

            // The holder is looked up only when the caller passed none. Without a holder no view
            // URL is added.
            if (ch == null)
            {
                ch = getContentHolder(apd);
            }

            if (ch != null)
            {
                url.addElement(apd.getViewContentURL(ch).toString());
            }
        }
        catch(Exception e)
        {
            // Any failure is logged, and whatever entries were added before it are still returned.
            logger.error(e.getLocalizedMessage(), e);
            logger.debug("StandardFvService - Unable to get direct file location.");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("-- getFileLocation --------------------------------------");
            logger.debug("Paths found: " + url.size());
       }
        return(url);
    }

    /**
     * Returns a String of full paths in string representation for
     * the specified <CODE>ApplicationData</CODE> object. A delimiter may
     * be defined to insert into the string.<br>
     *
     * If no URLs could be built, the String is empty and not null.
     *
     * @param apd The passed <CODE>ApplicationData</CODE> object.
     * @param delimiterStr The passed delimiter string.
     * @return A <CODE>String</CODE> of full paths.
     */
    public static String getFileLocation(ApplicationData apd, String delimiterStr)
    {
        Vector vUrl;
        String delim;
        String url = new String("");

        // A null or empty delimiter falls back to ";".
        if ( (delimiterStr == null) || (delimiterStr.length() == 0) )
        {
            delim = ";";
        }
        else
        {
            delim = delimiterStr;
        }

        try
        {
            vUrl = getFileLocation(apd);
            for (int i = 0; i < vUrl.size(); i++)
            {
                url += vUrl.elementAt(i);

                // No delimiter follows the last entry: entries a, b and c give "a;b;c".
                if (i < vUrl.size() - 1)
                {
                    url += delim;
                }
            }
        }
        catch(Exception e)
        {
            logger.debug("StandardFvService - Unable to get direct file location.", e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("");
            logger.debug(url);
            logger.debug("-- getFileLocation - end --------------------------------");
        }
        return(url);
    }

    private static ContentHolder getContentHolder(ApplicationData apd)
    {
        ContentHolder toolContainer = null;

        try {
          // Takes the first holder linked to the content item. It returns null when there is none
          // or the lookup throws.
          QueryResult qr = PersistenceHelper.manager.navigate(apd, "theContentHolder", HolderToContent.class);
          if (qr.hasMoreElements()) {
              toolContainer = (ContentHolder)qr.nextElement();
          }
        } catch (Exception e) {
              logger.debug(e.getLocalizedMessage(), e);

        }
        return(toolContainer);
    }

    public static Vector getMountsToFolder (FileFolder folder)
    {
        Vector mounts = new Vector();
        try {
           // A WTException is logged and an empty vector is returned.
           mounts = getFvMountsFromCache(PersistenceHelper.getObjectIdentifier(folder));
        } catch (WTException e) {
           logger.error("Exception while getting mounts to folder",e);
        }
        return mounts;
    }
     public static Vector getMountsToRootFolder(RootFolder folder) {
         Vector mounts = new Vector();
         try {
          QueryResult  qr = null;
          QuerySpec qs1 = new QuerySpec(RootMount.class);
          // Selects every RootMount whose role B is this root folder. On an error the mounts
          // gathered so far are returned.
          SearchCondition sc = new SearchCondition(RootMount.class,"roleBObjectRef.key.id","=",PersistenceHelper.getObjectIdentifier(folder).getId());
          qs1.appendWhere(sc);
          qr = PersistenceHelper.manager.find(qs1);
          while(qr.hasMoreElements())
            {
                  mounts.addElement((RootMount)qr.nextElement());
            }
        }catch(Exception e)
             {
                logger.debug(e.getLocalizedMessage(), e);
             }
        return mounts;
    }

    public static Map<RootFolder, Map<FvHost, RootMount>> getMountsToRootFolder
        (WTList rootFolderWTLst) throws WTException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToRootFolder: rootFolderWTLst: " + rootFolderWTLst);
        }

        Map<RootFolder, Map<FvHost, RootMount>> rfToMountsMap =
            new HashMap<RootFolder, Map<FvHost, RootMount>>();

        // Only folders that appear in the expanded map get an entry in the result.
        Map mountMap = PersistenceServerHelper.expand(rootFolderWTLst, "host", RootMount.class);
        if (mountMap != null) {
            Iterator i = mountMap.entrySet().iterator();
            Map.Entry entry;
            while (i.hasNext()) {
                entry = (Map.Entry)i.next();
                RootFolder rf = (RootFolder)((ObjectReference)entry.getKey()).getObject();
                Map<FvHost, RootMount> hmMap = new HashMap<FvHost, RootMount>();
                rfToMountsMap.put(rf, hmMap);

                Collection mounts = ((WTArrayList)entry.getValue()).persistableCollection();
                Iterator j = mounts.iterator();
                RootMount rm;
                FvHost host;
                while (j.hasNext()) {
                    rm = (RootMount)j.next();
                    host = rm.getHost();
                    // Mounts are keyed by host, so a later mount on the same host replaces an
                    // earlier one.
                    hmMap.put(host, rm);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToRootFolder: rfToMountsMap: " + rfToMountsMap);
        }

        return rfToMountsMap;
    }

    public static Map<FileFolder, Map<FvHost, FvMount>> getMountsToFolder
        (WTList folderWTLst) throws WTException
    {
        Map<FileFolder, Map<FvHost, FvMount>> folderToMountsMap =
            new HashMap<FileFolder, Map<FvHost, FvMount>>();
        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToFolder: folderWTLst: " + folderWTLst);
        }

        Map mountMap = PersistenceServerHelper.expand(folderWTLst, "host", FvMount.class);
        if (mountMap != null) {
            Iterator i = mountMap.entrySet().iterator();
            Map.Entry entry;
            while (i.hasNext()) {
                entry = (Map.Entry)i.next();
                FileFolder ff = (FileFolder)((ObjectReference)entry.getKey()).getObject();
                Map<FvHost, FvMount> hmMap = new HashMap<FvHost, FvMount>();
                folderToMountsMap.put(ff, hmMap);

                Collection mounts = ((WTArrayList)entry.getValue()).persistableCollection();
                Iterator j = mounts.iterator();
                FvMount fm;
                FvHost host;
                while (j.hasNext()) {
                    fm = (FvMount)j.next();
                    host = fm.getHost();
                    // Mounts are keyed by host, so a later mount on the same host replaces an
                    // earlier one.
                    hmMap.put(host, fm);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToFolder: folderToMountsMap: " + folderToMountsMap);
        }

        return folderToMountsMap;
    }

    public static WTKeyedMap getFileURLs(WTKeyedMap woFileMap, WTValuedHashMap aieToFVMap) throws WTException
    {
        int n, step, nPageSize;

        HashSet hset;
        WTCollection wtc;
        Iterator j, k;

        // The HashSet drops repeated ids, so an ApplicationData listed under several keys of
        // woFileMap is queried only once.
        hset = new HashSet(woFileMap.size() * 2);

        for (j = woFileMap.values().iterator(); j.hasNext();)
        {
            wtc = (WTCollection)j.next();
            for (k = wtc.persistableIterator(); k.hasNext();)
            {
                ContentItem p = (ContentItem)k.next();
                // Content items that are not ApplicationData have no stored file here and are
                // skipped.
                if (p instanceof ApplicationData)
                    hset.add((ObjectIdentifier) PersistenceHelper.getObjectIdentifier((ApplicationData) p));
            }
        }

        // With no ApplicationData ids there is nothing to query, so the shared empty map is
        // returned and aieToFVMap is left untouched.
        if (hset.size() == 0)
            return CollectionsHelper.EMPTY_MAP;

        final WTKeyedMap wkm = new WTKeyedHashMap(hset.size());
        final Map urlMap = new HashMap(hset.size());

        final CompositeQuerySpec cqs = new CompositeQuerySpec();

QueryResult    qr;
QuerySpec      qs;

int adi, fi, fmi, fhi;

Class adc = ApplicationData.class;
Class sc = FvItem.class;                                                                         
Class fmc = FvMount.class;                                                                             
Class fhc = FvHost.class;

SearchCondition sc1, sc2, sc3, sc4;

// Object ids go into the IN clause in pages of nPageSize, one sub-query per page.
        nPageSize = 250;

        j = hset.iterator();		
        n = 0;
        do
        {
            // Each pass takes at most nPageSize ids: 600 distinct ids give passes of 250, 250 and
            // 100, and so three sub-queries in the composite query. The do-while body always runs
            // once, which is fine because an empty id set has already returned.
            step = Math.min(nPageSize, hset.size()-n);

            long[] objIds = new long[step];

            for (int i=0; i<step; i++)
            {
                ObjectIdentifier oid = (ObjectIdentifier) j.next();
                objIds[i] = oid.getId();
            }

				qs = new QuerySpec();

            // The class indices are fixed when the classes are added, and each result row is read
            // back through adi, fi, fmi and fhi.
            adi = qs.appendClassList(adc, true);
            fi = qs.addClassList(sc, true);
            fmi = qs.appendClassList(fmc, true);	
            fhi = qs.appendClassList(fhc, true);

            // This join chain runs from ApplicationData through its stream item and the item's
            // folder to every mount of that folder and the mount's host. It yields one row per
            // ApplicationData and mount pair.
            sc1 = new SearchCondition(adc, "thePersistInfo.theObjectIdentifier.id", objIds);
            qs.appendWhere(sc1, new int[]{adi});
            qs.appendAnd();
            sc2 = new SearchCondition(adc, "streamData.key.id", sc, "thePersistInfo.theObjectIdentifier.id");
            qs.appendWhere(sc2, new int[]{adi, fi});
             qs.appendAnd();
            sc3 = new SearchCondition(sc, "folderReference.key.id", fmc, "roleAObjectRef.key.id");
            qs.appendWhere(sc3, new int[]{fi, fmi});
             qs.appendAnd();
            sc4 = new SearchCondition(fhc, "thePersistInfo.theObjectIdentifier.id", fmc, "roleBObjectRef.key.id");
            qs.appendWhere(sc4, new int[]{fhi, fmi});
             
				qs.setAdvancedQueryEnabled(true);  
				cqs.addComponent(qs);
            n += nPageSize;
        }
        while (n < hset.size());

			cqs.setAdvancedQueryEnabled(true);  
			qr = PersistenceServerHelper.manager.query(cqs);

        // Each row is an array of Persistables laid out by the class indices above.
        while (qr.hasMoreElements()) {
            Persistable p[] = (Persistable[]) qr.nextElement();
            ApplicationData ad = (ApplicationData) p[adi];
            StoredItem item = (StoredItem) p[fi];
            FvMount  m = (FvMount) p[fmi];
            FvHost h = (FvHost) p[fhi];

            // Rows for the same ApplicationData carry the same item, so repeated puts leave one
            // entry per ApplicationData.
            aieToFVMap.put(ad, item);
            String url = "file://"
                       + h.getHostName()
                       + "/"
                       + m.getPath()
                       + "/"
                       + item.getName();

            List paths = (List) wkm.get(ad);
            if (paths == null) {
                paths = new ArrayList();
                wkm.put(ad, paths);
            }
            paths.add(url);
        }

        return wkm;
    }

    static class UnreferencedFvItemsPurging implements java.lang.Runnable {
        private SessionContext sessionCtxt;
        public UnreferencedFvItemsPurging(SessionContext ctxt) {
            this.sessionCtxt = ctxt;
        }
        public void run() {
            SessionContext oldCtxt = null;
            MethodContext mc = null;
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("==================================================");
                    java.sql.Timestamp ts = new java.sql.Timestamp(System.currentTimeMillis());
                    logger.debug("Entering UnreferencedFvItemsPurging thread: " + ts.toString());
                    logger.debug("==================================================");
                }
                // Lower down the priority of this thread

                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // sleep some time to let other waiting threads to run.
                Thread.sleep(2000);

                if (logger.isDebugEnabled()) {
                    logger.debug("==================================================");
                    java.sql.Timestamp ts = new java.sql.Timestamp(System.currentTimeMillis());
                    logger.debug("Executing UnreferencedFvItemsPurging thread: " + ts.toString());
                    logger.debug("==================================================");
                }
                // The thread's priority is lowered first, and the two-second sleep lets waiting
                // threads run before purging starts.
                mc = new MethodContext("", null);
                // The passed session context is installed for this thread, and the one it replaces
                // is restored in the finally.
                oldCtxt = SessionContext.setContext(sessionCtxt);

                SessionHelper.manager.setAdministrator();


                // Purging runs as administrator with access enforcement off, and the previous
                // enforcement setting is restored afterwards.
                boolean old = SessionServerHelper.manager.setAccessEnforced(false);
                try {
                    StandardFvService.activateUnreferencedFvItemsPurging();
                } finally {
                    SessionServerHelper.manager.setAccessEnforced(old);
                }

            } catch (Exception ex) {
                // Any failure ends the thread after the finally has unregistered the method
                // context and restored the session.
                logger.debug("Unable to spawn Unreferenced FvItems Purging thread.", ex);
                return;
            } finally {
                // The method context is unregistered only if it was created, so a failure before
                // that point skips this step.
                if (mc != null)
                    mc.unregister();
                if (oldCtxt != null)
                    SessionContext.setContext(oldCtxt);
            }
        }
    }

    private void spawnUnreferencedFvItemsPurging() {
        // The administrator session built here is the one handed to the purge thread. The caller's
        // context is restored in the finally.
        SessionContext context = SessionContext.newContext();
        try {
            SessionHelper.manager.setAdministrator();
            // No thread is started unless purging of unreferenced items is enabled in
            // FvProperties.
            if (FvProperties.PURGE_UNREFERENCED_FVITEMS) {
                SessionContext tmpCtxt = SessionContext.getContext();
                // The purge thread is created in the current thread's group.
                new Thread(java.lang.Thread.currentThread().getThreadGroup(),new UnreferencedFvItemsPurging(tmpCtxt)).start();
            }
        } catch (UserNotFoundException unfExcpt) {
            // A missing administrator user only logs an error, and no thread is started.
            logger.error("UnreferencedFvItemsPurging: failed to set Administrator (ok if installation)");
        } catch (Exception ex) {
            logger.debug("Unable to activate Unreferenced FvItem Purging.", ex);
        } finally {
            SessionContext.setContext(context);
        }
    }

}
