package wt.fv;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Executor;
import org.apache.log4j.Logger;
import wt.admin.Selector;
import wt.cache.CacheManager;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fv.master.ReplicatedItem;
import wt.fv.uploadtocache.BackupedFile;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.method.MethodContext;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileFilter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.query.AttributeRange;
import wt.query.ClassAttribute;
import wt.query.KeywordExpression;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.session.SessionServerHelper;
import wt.util.RMIServer;
import wt.util.WTException;

public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {

    private static Executor pool = null;

    private static final Logger logger;

    public static class HostCache extends CacheManager {

        public HostCache() throws RemoteException {

        }

    }

    /**
     * Auto folder creation runs at most once per vault at a time. The lock taken by
     * checkAndLockAutoFolderCreate is released only in the outer finally of run().
     */
    private static void autoFolderCheckAndCreate(final Vault vault){
        if (checkAndLockAutoFolderCreate(vault)){
            logger.debug("checkAndLockAutoFolderCreate returned true for vault"+vault)                ;
            // The principal and session context are read on the calling thread, because the pool
            // thread runs under a new MethodContext of its own.
            final MethodContext context = MethodContext.getContext();
            /**
             * Local class to create an auto folder in its own transaction and separate thread
             */
            final class CreateAutoFolder implements Runnable {
                private Vault vault = null;
                private Object currentUser = null;
                private Object sessionContext = null;
                
                public CreateAutoFolder(Vault vault, Object currentUser, Object sessionContext) {
                    this.vault = vault;
                    this.currentUser = currentUser;
                    this.sessionContext = sessionContext;;
                }
                
                public void run() {
                    try {
                        logger.debug("*** Creating new auto folder for vault " + vault);
                        MethodContext context = new MethodContext("", null);
                        context.setEffectivePrincipal(this.currentUser);
                        context.setSessionContext(this.sessionContext);
                        Transaction transaction = new Transaction();
                        boolean accessControlled = SessionServerHelper.manager.setAccessEnforced(false);
                        try {
                            transaction.start();
                            if (!vault.getSite().isLocalMaster()) {
                                addRemoteAutoFolder(vault);
                            }
                            else {
                                addLocalAutoFolder(vault);
                            }
                            transaction.commit();
                            // Clearing the reference after commit means the finally block rolls
                            // back only when the commit was not reached.
                            transaction = null;
                            logger.debug("folder added to vault=" + vault);
                            // The cached folder count is raised only after a successful commit.
                            int folderCount = getValidFolderCountFromCache(vault);
                            putValidFolderCountInCache(vault,++folderCount );
                        }
                        catch (WTException wte) {
                            logger.error(wte.getLocalizedMessage(), wte);
                        }
                        finally {
                            if (transaction != null) {
                                transaction.rollback();
                            }
                            logger.debug(" *** End new auto folder for vault " + vault);
                            // Access enforcement is put back to its earlier state, and the
                            // thread's context is unregistered, whether or not creation failed.
                            SessionServerHelper.manager.setAccessEnforced(accessControlled);
                            context.unregister();
                        }
    
                    }
                    finally{
                        unlockAutoFolderCreate(vault);
                        logger.debug("Auto Folder creation is unlocked for vault"+vault);
                    }
                } // end run()
    
            }// end class CreateAutoFolder implements Runnable
    
            CreateAutoFolder createVolume = new CreateAutoFolder(vault, context.getEffectivePrincipal(), context
                    .getSessionContext());
            logger.debug("putting CreateAutoFolder to thread pool, vault:"+vault);
            pool.execute(createVolume);

        }else{
            logger.debug("checkAndLockAutoFolderCreate returned false for vault"+vault);
        }
          
    }

    /**
     * Return the writable, enabled root folders of a Vault, ordered by sequence number.
     */
    private static QueryResult getActiveRootFolders(Vault vault) {
        // Returns null if the query fails. Folders are ordered by ascending seqNumber.
        QueryResult rootFolderResult = null;
        try {
            QuerySpec newQuery = new QuerySpec(RootFolder.class );
            int wherePosition[] = {};
            newQuery.appendWhere(new SearchCondition(RootFolder.class, "vaultReference.key.id", "=",
                    PersistenceHelper.getObjectIdentifier(vault).getId()), wherePosition);            
            newQuery.appendAnd();
            newQuery.appendWhere(new SearchCondition(RootFolder.class, "readOnly", "FALSE"),wherePosition);
            newQuery.appendAnd();
            newQuery.appendWhere(new SearchCondition(RootFolder.class, "enabled", "TRUE"),wherePosition);
            OrderBy orderBy = new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber"), false);
            int position[] = new int[1];
            position[0] = newQuery.getFromClause().getPosition(RootFolder.class);
            newQuery.appendOrderBy(orderBy, position);
            rootFolderResult = PersistenceHelper.manager.find((StatementSpec) newQuery);
        }
        catch (WTException wte) {
            logger.error(wte.getLocalizedMessage(), wte);
        }
        return rootFolderResult;
    }

    public static int getAutoFolderNameAppend(RootFolder rootfolder) throws WTException {
        QuerySpec newQuery = new QuerySpec(FileFolder.class );
        int wherePosition[] = {};
        newQuery.appendWhere(new SearchCondition(FileFolder.class, "rootFolderReference.key.id", "=",
                PersistenceHelper.getObjectIdentifier(rootfolder).getId()), wherePosition);
        newQuery.appendAnd();
        newQuery.appendWhere(new SearchCondition(FileFolder.class, "seqNumber", ">=", -1),wherePosition);
        OrderBy orderBy = new OrderBy(new ClassAttribute(FileFolder.class, "seqNumber"), true);
        int position[] = new int[1];
        position[0] = newQuery.getFromClause().getPosition(FileFolder.class);
        newQuery.appendOrderBy(orderBy, position);
        QueryResult queryResult = PersistenceHelper.manager.find((StatementSpec) newQuery);

        // Folders are sorted by descending seqNumber, so the first one read is the newest. Its
        // name suffix after the last underscore is parsed, so "x_7" gives 7. Returns 1 when the
        // root folder has no folders. A name with no underscore is parsed whole, and a non-numeric
        // suffix throws NumberFormatException.
        int lastSeqNumber = 1;
        if (queryResult.hasMoreElements()) {
            FileFolder folder = (FileFolder) queryResult.nextElement();
            String folderName = folder.getName();
            String lastPartOfTheName = folderName.substring(folderName.lastIndexOf("_") + 1);
            lastSeqNumber = new Integer(lastPartOfTheName);
        }

        return lastSeqNumber;

    }

    private static int getNumberFilesInFolderFromDB(FileFolder folder,boolean forced) throws WTException {
        int totalObjects = 0;
        try {
            // On a replica site, unless forced, replicated items are counted only when
            // LOCAL_REPLICA or DISABLEREPLCONTENTCOPY is set. Otherwise the count stays 0. A
            // master site, or a forced call, counts stored items.
            if (!folder.getVault().getSite().isLocalMaster() && !forced) {
                if (FvProperties.LOCAL_REPLICA || FvProperties.DISABLEREPLCONTENTCOPY) {
                    QuerySpec spec = new QuerySpec();
                    spec.setAdvancedQueryEnabled( true );
                    int position = spec.addClassList( ReplicatedItem.class, false );
                    spec.appendWhere(new SearchCondition(ReplicatedItem.class, "folderReference.key.id",
                            "=", PersistenceHelper.getObjectIdentifier(folder).getId()), position, -1);
                    SQLFunction sqlfunction = SQLFunction.newSQLFunction( "COUNT", KeywordExpression.COLUMN_WILDCARD );
                    spec.appendSelect( sqlfunction, false );
                    logger.debug( spec.toString() );
                    QueryResult queryResult = PersistenceServerHelper.manager.query( spec );
                    if (queryResult.size() > 0) {
                        Object[] o = (Object[]) queryResult.nextElement();

                        // The COUNT value arrives as a BigDecimal.
                        totalObjects = ( (BigDecimal) o[ 0 ] ).intValue();
                    }
                }
            }
            else {
                QuerySpec spec = new QuerySpec();
                spec.setAdvancedQueryEnabled( true );
                int position = spec.addClassList( StoredItem.class, false );
                spec.appendWhere(new SearchCondition(StoredItem.class, "folderReference.key.id",
                        "=", PersistenceHelper.getObjectIdentifier(folder).getId()), position, -1);
                SQLFunction sqlfunction = SQLFunction.newSQLFunction( "COUNT", KeywordExpression.COLUMN_WILDCARD );
                spec.appendSelect( sqlfunction, false );
                logger.debug( spec.toString() );
                QueryResult queryResult = PersistenceServerHelper.manager.query( spec );
                while (queryResult.hasMoreElements()) {
                    Object[] o = (Object[]) queryResult.nextElement();
                    totalObjects += ( (BigDecimal) o[ 0 ] ).intValue();
                }
            }
            logger.debug("getNumberFilesInFolderFromDB: Found " + totalObjects
                    + " files in active folder with id" + PersistenceHelper.getObjectIdentifier(folder).getId());
        }
        catch (WTException wte) {
            // A failed query is logged, and the count read so far, usually 0, is returned.
            logger.error(wte.getLocalizedMessage(), wte);
        }
        return totalObjects;
    }

    private static int getAutoFolderSeqNo(RootFolder rootfolder) throws WTException {
        QueryResult queryResult = null;
        // Returns the highest folder seqNumber plus one, so 4 becomes 5. Returns -1 when the root
        // folder has no folders.
        int seqFolderNumber = -1;
        try {
            QuerySpec newQuery = new QuerySpec(FileFolder.class );
            int wherePosition[] = {};
            newQuery.appendWhere(new SearchCondition(FileFolder.class, "rootFolderReference.key.id",
                    "=", PersistenceHelper.getObjectIdentifier(rootfolder).getId()), wherePosition);
            OrderBy orderBy = new OrderBy(new ClassAttribute(FileFolder.class, "seqNumber"), true);
            int position[] = new int[1];
            position[0] = newQuery.getFromClause().getPosition(FileFolder.class);
            newQuery.appendOrderBy(orderBy, position);
            queryResult = PersistenceHelper.manager.find((StatementSpec) newQuery);
            if (queryResult.hasMoreElements()) {
                FileFolder latestFileFolder = (FileFolder) queryResult.nextElement();
                seqFolderNumber = latestFileFolder.getSeqNumber() + 1;
            }
            return seqFolderNumber;
        }
        catch (QueryException qe) {
            throw new WTException(qe);
        }
        catch (WTException wte) {
            throw new WTException(wte);
        }

    }

    private static boolean hasActiveFolders(Vault vault) {
        boolean hasActiveFolders = false;
        try {
            if (getActiveFolder(vault) != null) {
                hasActiveFolders = true;
            }

        }
        catch (FvFileCanNotBeStored fvFileCannotBeStored) {
            hasActiveFolders = false;
        }
        return hasActiveFolders;
    }

    public static FvHost getMyFvHost() throws WTException {
        try {
            HostCache hostCache = getHostCache();
            logger.debug("In getMyFvHost");
            logger.debug(" hostCache = " + hostCache);
            // Hosts are cached under one fixed key. On a miss the cache is filled and read again.
            FvHost[] cacheHostArray = (FvHost[]) hostCache.get("FvHostCacheKey");
            logger.debug(" cacheHostArray = " + cacheHostArray);


            if (cacheHostArray != null) {
                logger.debug(" cacheHostArray.length " + cacheHostArray.length);
            }
            else {
                logger.debug(" cacheHostArray == null");
                boolean localSiteExists = putHostArrayToHostCache();
                logger.debug(" localSiteExists = " + localSiteExists);
                // Null means no local site exists. It is not an error.
                if (!localSiteExists) {
                    logger.debug(" Returning null from getMyFvHost");
                    return null;
                }
                cacheHostArray = (FvHost[]) hostCache.get("FvHostCacheKey");
                logger.debug("Again collecting cacheHostArray =  " + cacheHostArray);
                if (cacheHostArray == null) {
                    throw new FvException("wt.fv.fvResource", "12", null);
                }
                logger.debug(" cacheHostArray.length " + cacheHostArray.length);
            }

            for (int host = 0; host < cacheHostArray.length; host++) {
                logger.debug("getMyFvHost: numOfHosts = " + cacheHostArray.length);
                FvHost a_host = cacheHostArray[ host ];
                logger.debug(" FvHost a_host =  " + a_host);
                logger.debug("Checking Host " + a_host.getHostName());
                try {
                    // The default cluster node is never returned. The first host whose name
                    // resolves to this machine wins. A name that does not resolve is logged and
                    // skipped.
                    if (!FvClusterServerHelper.isDefaultNode(a_host) && RMIServer.isLocalHost(a_host.getHostName())) {
                        logger.debug("Found FvHost: " + a_host);
                        return a_host;
                    }
                }
                catch (UnknownHostException e) {
                    logger.error("Cannot resolve host " + a_host.getHostName(), e);
                }
            }
        }
        catch (IOException ex) {
            logger.error("Error while connecting to hosts", ex);
            throw new FvException("wt.fv.fvResource", "12", null);
        }
        // No host matched this machine, so resource message 12 is thrown.
        logger.warn(" no local host found in DB ");
        throw new FvException("wt.fv.fvResource", "12", null);
    }

    public static FvMount getLocalMount(FileFolder folder) throws WTException {
        FvMount mount = getFvMountFromCache(folder, getMyFvHost());
        logger.debug("Found FvMount " + mount);
        return mount;
    }

    private Selector[] getSelectors(Selector s) throws WTException
    {
      QuerySpec queryspec = new QuerySpec(FvPolicyRule.class);
      queryspec.appendWhere(new SearchCondition(FvPolicyRule.class,"selector.ownerRef.key"
                ,"=",(ObjectIdentifier)s.getOwnerRef().getKey()));
      Enumeration enm = PersistenceServerHelper.manager.query(queryspec);

      Vector selectors       = new Vector();


      // Each copy carries only owner, type and state of a rule with the same owner as the given
      // selector.
      while (enm.hasMoreElements()){

         FvPolicyRule pr = (FvPolicyRule) enm.nextElement();
         Selector selector = Selector.newSelector();
         selector.setOwnerRef(pr.getSelector().getOwnerRef());
         selector.setTypeId(pr.getSelector().getTypeId());
         selector.setStateName(pr.getSelector().getStateName());
         selectors.addElement(selector);
      }
      Selector[] sel = new Selector[selectors.size()];
      selectors.copyInto(sel);
      return sel;
    }

    private FvVault getVaultFromDB(Selector sel, Selector[] policyArray) {
        FvVault vault = null;
        boolean found = false;
        
        Selector newSelector = null;

        try {
            newSelector = Selector.newSelector();
            newSelector.setOwnerRef(sel.getOwnerRef());
            newSelector.setTypeId(sel.getTypeId());
            newSelector.setStateName(sel.getStateName());
        }
        catch (WTException wte) {
            return vault;
        }

        // Search order: exact type and state, then the same type with state "ALL", then the parent
        // class with the original state again. The search stops at TOP_CLASS, or when a class has
        // no parent.
        while (true) { //search through Classes hierarchy
            for (int ii = 0; ii < policyArray.length; ii++) {
                if ((newSelector.getTypeId()).equals(policyArray[ ii ].getTypeId())
                        && (newSelector.getStateName()).equals(policyArray[ ii ].getStateName())) {
                    FvPolicyRule policyRule;
                    try {
                        policyRule = getPolicyRule(newSelector);
                    }
                    catch (WTException wte) {
                        return null;
                    }
                    vault = (FvVault) (policyRule.getVaultReference().getObject());
                    // A rule whose vault is not write enabled is passed over, and the search goes
                    // on.
                    if (vault.isWriteEnabled()) {
                        found = true;
                        break;
                    }
                }
            }//end for

            if (found) {
                break;
            }

            //search detected =ALL= in selector
            newSelector.setStateName("ALL");
            for (int i = 0; i < policyArray.length; i++) {
                if ((newSelector.getTypeId()).equals(policyArray[ i ].getTypeId())
                        && (newSelector.getStateName()).equals(policyArray[ i ].getStateName())) {
                    FvPolicyRule policyRule;
                    try {
                        policyRule = getPolicyRule(newSelector);
                    }
                    catch (WTException wte) {
                        return null;
                    }
                    vault = (FvVault) policyRule.getVaultReference().getObject();
                    if (vault.isWriteEnabled()) {
                        found = true;
                        break;
                    }
                }
            }//end for

            if (found || newSelector.getTypeId().equals(Selector.TOP_CLASS)) {
                break;
            }

            //continue with the parent class
            try {
                Class parentClass = WTIntrospector.getClassInfo(newSelector.getTypeId()).getParentClassInfo()
                        .getBusinessClass();
                if (parentClass == null) {
                    break;
                }
                newSelector.setTypeId(WTIntrospector.getClassInfo(parentClass).getBusinessClass().getName());
                newSelector.setStateName(sel.getStateName());
            }
            catch (WTIntrospectionException wtie) {
                // search again with the current selector
            }
        }

        // The vault variable may still hold the last matched vault that was not write enabled, so
        // it is cleared.
        if (found == false) {
            vault = null;
        }
        return vault;
    }

    static boolean lockFilesExist(FvFolder folder) throws WTException {

        FvMount mount = null;
        try {
            // With no local mount, or a mount path that is not a directory, no lock files are
            // reported.
            mount = getLocalMount(folder);
        }
        catch (wt.fv.FvException fe) {
            mount = null;
        }
        if (mount == null) {
            return false;
        }

        String path = mount.getPath();
        String type = FvHelper.service.getMountType(mount);
        ContentStorageManager manager = ContentManagerFactory.getContentManager(type);
        ContentFile folderDir = manager.createNewFile(path);
        if (!folderDir.isDirectory()) {
            return false;
        }

        ContentFile[] files = folderDir.listFiles(new ContentFileFilter() {

            // Only the first ".lock" entry is accepted, so the listing holds at most one file. The
            // caller only checks whether it is empty.
            boolean alreadyFound = false;

            public boolean accept(ContentFile itemFile) {
                if (!alreadyFound) {
                    try {
                        alreadyFound = itemFile.getName().endsWith(".lock");
                        return alreadyFound;
                        
                    } catch (ObjectStorageException e) {
                        logger.error(e);
                        return false;
                    } 
                }
                return false;
            }
        });
        
        if (files.length > 0 ) {
            return true;
        }
        
        return false;
    }

    
    
    
    @Deprecated
    private DeletedFilesStatistics cleanUpFolder(ContentFile folderDir, FileFolder folder) throws WTException {
        logger.trace("Entered cleanUpFolder(dir, folder) method");
        DeletedFilesStatistics stats = new DeletedFilesStatistics();

        ContentStorageManager manager = ContentManagerFactory
                .getContentManager(ContentManagerFactory.getDefaultMountType());
        ContentFile listFile = manager.createNewFile(FvProperties.CLEANUP_TEMP_DIR, "CLUPLST");

        try {
            BackupedFile backupedFile = new BackupedFile(ContentManagerFactory.getDefaultMountType(),
                    FvProperties.CLEANUP_TEMP_DIR, "CLUPLST");
            OutputStream fos = manager.getContentFileWriter(backupedFile.getFirstContentFile()).getOutputStream(
                    backupedFile, false);
            final DataOutputStream listOut = new DataOutputStream(fos);
            ContentFile sortedListfile = null;

            try {
                try {
                    // The filter always returns false and is used only for its side effect of
                    // writing each numeric file name as a long to the listing. Names that do not
                    // parse give -1 and are left out.
                    folderDir.listFiles(new ContentFileFilter() {

                        public boolean accept(ContentFile itemFile) throws ObjectStorageException {
                            long number = checkFileName(itemFile.getName());

                            if (number >= 0) {
                                try {
                                    listOut.writeLong(number);
                                }
                                catch (IOException ex) {
                                    logger.trace("cleanUpFolder: caught IOException creating dir listing");
                                    int i = 1 / 0;
                                }
                            }

                            return false;
                        }
                    });
                }
                catch (ArithmeticException ex) {
                    throw new WTException("wt.fv.fvResource", "18", null);
                }
                finally {
                    // The listing is closed before sorting, so every written number is in the file
                    // when it is read back.
                    listOut.close();
                }

                logger.trace("Finished creating a directory listing");
                sortedListfile = FileSort.sortFile(listFile);
                logger.trace("Finished sorting the directory listing");
                
                try (InputStream reader = manager.getContentFileReader(sortedListfile).fetchContentStream();
                        DataInputStream in = new DataInputStream(reader)) {
                    int bufSize = FvProperties.CLEANUP_BUF_SIZE;
                    Vector itemNumbersVector = new Vector(bufSize);
                    boolean fileExhausted = false;

                    // The listing is consumed in batches of CLEANUP_BUF_SIZE numbers. A failed
                    // readLong marks the end of the file. The last, possibly empty, batch is still
                    // passed on, and an empty batch yields empty statistics.
                    while (!fileExhausted) {
                        for (int v = 0; v < bufSize; v++) {
                            try {
                                itemNumbersVector.addElement(new Long(in.readLong()));
                            }
                            catch (IOException ex) {
                                fileExhausted = true;
                                break;
                            }
                        }
                        
                        logger.trace("Finished creating the vector of file numbers");
                        DeletedFilesStatistics newStatistics = cleanUpFilesInFolder(folderDir, itemNumbersVector, folder);
                        logger.trace("Finished updating the statistics");
                        stats.updateStatistics(newStatistics);
                        itemNumbersVector.removeAllElements();
                    }
                }
                logger.trace("Successfully closed DataInputStream");
            }
            catch (WTException e) {
                logger.debug(e.getMessage(), e);
                throw new WTException(e, "wt.fv.fvResource", "18", null);
            }
            finally {
                // The sorted copy is removed whether or not the cleanup succeeded.
                if (sortedListfile != null) {
                    sortedListfile.delete();
                }

            }
            return stats;
        }
        catch (IOException e) {
            throw new WTException(e, "wt.fv.fvResource", "18", null);
        }
    }

    @Deprecated
    private DeletedFilesStatistics cleanUpFilesInFolder(ContentFile folderDir, Vector vector, FileFolder folder)
            throws WTException {
        logger.trace("Entered cleanUpFilesInFolder method");
        DeletedFilesStatistics stats = new DeletedFilesStatistics();
        long largestValue, currentNumber = -1;
        Enumeration numbers = vector.elements();

        if (numbers.hasMoreElements()) {

            QuerySpec sqls = new QuerySpec( FvItem.class );
            sqls.appendWhere(new SearchCondition(FvItem.class, "folderReference.key.id", "=",
                    PersistenceHelper.getObjectIdentifier(folder).getId()));
            sqls.appendAnd();
            // The range is bounded by the first and last numbers of the batch, so the vector must
            // already be in ascending order.
            sqls.appendWhere(new SearchCondition(FvItem.class, "uniqueSequenceNumber", true, new AttributeRange(
                    ((Long) vector.firstElement()).longValue(), ((Long) vector.lastElement()).longValue())));
            sqls.appendOrderBy(new OrderBy(new ClassAttribute(FvItem.class, "uniqueSequenceNumber"), false), sqls
                    .getFromClause().getPosition(FvItem.class));
            QueryResult results = PersistenceHelper.manager.find(sqls);
            logger.trace("Finished executing query");

            while (numbers.hasMoreElements()) {
                largestValue = ((Long) numbers.nextElement()).longValue();
                while (results.hasMoreElements() && currentNumber < largestValue) {
                    FvItem item = (FvItem) results.nextElement();
                    currentNumber = item.getUniqueSequenceNumber();
                    if (currentNumber < largestValue) {                        
                        
                        logger.debug("Possibly corrupted DB: item #" + currentNumber 
                                + " has no file in " + folderDir.getAbsolutePath());
                    }
                }
                // A file is removed when the query has already passed its number, or when the
                // results are exhausted below it. With no items at all, currentNumber stays -1 and
                // every listed file is deleted.
                if ((largestValue < currentNumber) || (largestValue > currentNumber && !results.hasMoreElements())) {
                    if (deleteFile(folderDir, StoredItem.buildFileName(largestValue))) {
                        stats.updateDeletedNum();
                    }
                    else {
                        stats.updateUndeletedNum();
                    }
                }

            }

        }

        return stats;
    }

    private long checkFileName(String fileName) {
        try {
            // File names are read as hexadecimal, so "1f" gives 31. A name with a minus sign
            // parses as a negative number and is skipped by the caller's number >= 0 check, just
            // like a name that does not parse.
            return Long.parseLong(fileName, 16);
        }
        catch (NumberFormatException nfe) {
            logger.debug("File name of unknown format: not an FvItem:" + fileName);
            return -1;
        }
    }

}
