package wt.fv;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.cache.CacheManager;
import wt.clients.filevault.Domain;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.intersvrcom.InterSvrComHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.pds.InflateSpec;
import wt.pds.PartialResultException;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.viewmarkup.DerivedImage;
import wt.viewmarkup.WTMarkUp;

/**
 * <p>
 *
 * <b>Title:</b> Vault Service Implementation (Revault, FolderEntry locating,
 * etc)
 * </p>
 * <p>
 * <b>Description:</b> Manages various vault services.
 * </p>
 *
 */
public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {
    private static boolean forceOneVault = false;

    private static final Logger logger;
    private static final Logger debugLogger;

    /**
     * cache of root Folder - for partition root mounts
     */
    public static class RootFolderCache extends CacheManager {
        public RootFolderCache() throws RemoteException {
        }

        /**
         * returns a snapshot of the keys of the cache; the iteration is retried once on
         * concurrent modification and <CODE>null</CODE> is returned if it fails again.
         */
        public Set getKeySet() {
            Set keySet = new HashSet();
            try {
                Iterator keys = getKeys();
                while (keys.hasNext()) {
                    keySet.add(keys.next());
                }
            } catch (ConcurrentModificationException cme) {
                try {
                    Iterator keys = getKeys();
                    while (keys.hasNext()) {
                        keySet.add(keys.next());
                    }
                } catch (ConcurrentModificationException cme2) {
                    return null;
                }
            }
            return keySet;
        }
    }

    /**
     * cache of root mounts
     */
    public static class RootMountCache extends CacheManager {
        public RootMountCache() throws RemoteException {
        }

        /**
         * returns a snapshot of the keys of the cache; the iteration is retried once on
         * concurrent modification and <CODE>null</CODE> is returned if it fails again.
         */
        public Set getKeySet() {
            Set keySet = new HashSet();
            try {
                Iterator keys = getKeys();
                while (keys.hasNext()) {
                    keySet.add(keys.next());
                }
            } catch (ConcurrentModificationException cme) {
                try {
                    Iterator keys = getKeys();
                    while (keys.hasNext()) {
                        keySet.add(keys.next());
                    }
                } catch (ConcurrentModificationException cme2) {
                    return null;
                }
            }
            return keySet;
        }
    }

    /**
     * finds the content to be revaulted and the vault it is to be moved to.
     */
    abstract class RevaultFinderAction {
        protected FvVault targetVault;
        protected RevaultElemFinder elemFinder;
        protected long revaultSessionId;

        public long getRevaultSessionId() {
            return revaultSessionId;
        }

        public FvVault getTargetVault() {
            return targetVault;
        }

        public FvVault getTargetVault(ApplicationData appData) throws WTException {
            return targetVault;
        }

        public FvVault getTargetVault(ContentHolder holder) throws WTException {
            return targetVault;
        }

        public abstract QueryResult executeFinder(Vector classList) throws WTException, WTPropertyVetoException;

        public RevaultFinderAction(FvVault targetVault, long revaultSessionId) {
            this.targetVault = targetVault;
            this.revaultSessionId = revaultSessionId;
            elemFinder = new RevaultElemFinder();
        }
    }

    /**
     * Reads wt.fv.forceContentToVault into the static forceOneVault on every call. When it is set,
     * at most one master vault may exist across the site, and that vault must belong to the local
     * site. Otherwise a WTException is thrown from wt.fv.fvResource.
     */
    private void checkForceContentToVaultConditions() throws WTException {
        // temporarily disable access enforcement to be able to read restricted objects
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        // Access enforcement is off here so that every master vault is counted, including ones
        // this user cannot read. The finally block restores the previous setting even when one of
        // the checks throws.
        try {
            forceOneVault = WTProperties.getServerProperties().getProperty("wt.fv.forceContentToVault", false);

            if (forceOneVault) {
                Vector masters = getAllMasterVaultsAcrossSite();

                if (masters.size() > 1)
                    throw new WTException("wt.fv.fvResource", "34", null);
                else if (masters.size() > 0 && !((Vault) masters.get(0)).getSite()
                        .equals(InterSvrComHelper.service.getLocalSite()))
                    throw new WTException("wt.fv.fvResource", "518", null);
            }
        } catch (IOException ioe) {
            throw new WTException(ioe);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }

    }

    /**
     * Determines whether the given content is special. It is considered special when it
     * is managed specially within the application server
     *
     * @param content content to be determined to be special or not
     * @return returns <CODE>true</CODE> if it is considered special, <CODE>false</CODE> otherwise.
     */
    static boolean isSpecialContent(Object content) {
        boolean special = false;

        if ((content instanceof DerivedImage) || (content instanceof WTMarkUp)
                || (content instanceof EPMSepFamilyTable)) {
            special = true;
        }

        return special;
    }

    /**
     * Determines whether the class is special. It is considered special when it
     * is managed specially within the application server
     *
     * @param contentClass class to be determined to be special or not
     * @return returns <CODE>true</CODE> if it is considered special, <CODE>false</CODE> otherwise.
     */
    static boolean isSpecialContentClass(Class contentClass) {

        boolean special = false;

        if (contentClass.getName().equals("wt.viewmarkup.DerivedImage") ||
                contentClass.getName().equals("wt.viewmarkup.WTMarkUp") ||
                contentClass.getName().equals("wt.epm.familytable.EPMSepFamilyTable")) {
            special = true;
        }

        return special;
    }

    /**
     * get all items of the specified StreamClass vaulted to this vault with ids
     * greater than what is specified in the given queryInfoList -- which in
     * this case there is only one such entry in the form: startingId,lastId
     * <BR>
     * The ids kept track of by queryInfo list are those of the StreamedClass
     * id's. This is used to determine which items of the StreamClass have
     * already been inspected and filtered through the various filters.
     *
     * @param vault             reference to this vault
     * @param holderClass       class of the holder (eg. wt.epm.EPMDocument)
     * @param queryInfo         list of information used on this and subsequent calls.
     * @param resultItems       list into which the ids of items to be returned are added.
     * @param streamedClassName name of the Class for the StreamedClass (eg. wt.fv.FvItem)
     * @param numElemToGet      number of elements to get
     * @param numElemToReturn   requested number of items to be returned
     */
    private void getAllRevaultableItems(Vault vault, Class holderClass, Vector queryInfo, Vector resultItems,
                                        String streamedClassName, int numElemToGet, int numElemToReturn)
            throws WTException, WTPropertyVetoException {

        logger.debug("\n ---- Entering getAllRevaultableItems 2222 ");
        logger.debug("     vault: " + vault.getName() + "; holderClass: " + holderClass);
        logger.debug("     resultItems size: " + resultItems.size() + "; queryInfo: " + queryInfo);
        logger.debug("     StreamedClass: " + streamedClassName + "; numElemToReturn: " + numElemToReturn);

        // queryInfo element 0 has the form "startingId,lastId", and only the part after the first
        // comma is read. For example, "100,250" gives lastId 250.
        String queryInfoStr = (String) queryInfo.elementAt(0);
        long lastId = Long.parseLong(queryInfoStr.substring(queryInfoStr.indexOf(",") + 1));

        // add query specifications to properly constraint the query
        //
        QuerySpec qs = null;
        qs = new QuerySpec();
        Object indeces[] = null;
        qs.setAdvancedQueryEnabled(true);
        Class strmClass = null;

        try {
            strmClass = Class.forName(streamedClassName);
        } catch (ClassNotFoundException e) {
            throw new WTException(e);
        }

        indeces = new Object[6];
        indeces[0] = new Integer(qs.addClassList(strmClass, true));
        indeces[1] = new Integer((qs.addClassList(holderClass, false)));
        indeces[2] = new Integer((qs.addClassList(ApplicationData.class, false)));
        indeces[3] = new Integer((qs.addClassList(HolderToContent.class, false)));
        indeces[4] = new Integer(qs.addClassList(FvPolicyItem.class, false));
        // HolderToContent links the holder (roleA) to its ApplicationData (roleB). The next two
        // joins tie holder, link and content together.
        qs.appendWhere(new SearchCondition(HolderToContent.class, "roleBObjectRef.key.id",
                ApplicationData.class, "thePersistInfo.theObjectIdentifier.id"), ((Integer) indeces[3]).intValue(),
                ((Integer) indeces[2]).intValue());
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(holderClass, "thePersistInfo.theObjectIdentifier.id",
                HolderToContent.class, "roleAObjectRef.key.id"), ((Integer) indeces[1]).intValue(),
                ((Integer) indeces[3]).intValue());
        qs.appendAnd();

        qs.appendWhere(
                new SearchCondition(ApplicationData.class, "streamData.key.classname", "=", streamedClassName),
                ((Integer) indeces[2]).intValue(), -1);

        // -------------------------
        // POLICY TIE-IN
        // -------------------------
        qs.appendAnd();
        // Policy match: the holder's domain, exact class name and life cycle state must all equal
        // the selector of a policy item that targets this vault.
        qs.appendWhere(
                new SearchCondition(holderClass, "domainRef.key.id", FvPolicyItem.class, "selector.ownerRef.key.id"),
                ((Integer) indeces[1]).intValue(), ((Integer) indeces[4]).intValue());
        qs.appendAnd();
        qs.appendWhere(
                new SearchCondition(holderClass, "thePersistInfo.theObjectIdentifier.classname", FvPolicyItem.class,
                        "selector.typeId"), ((Integer) indeces[1]).intValue(), ((Integer) indeces[4]).intValue());

        qs.appendAnd();
        qs.appendWhere(new SearchCondition(holderClass, "state.state", FvPolicyItem.class, "selector.stateName"),
                ((Integer) indeces[1]).intValue(), ((Integer) indeces[4]).intValue());

        // -------------------------
        // END -- POLICY TIE-IN
        // -------------------------

        // constrain based on this vault
        ObjectIdentifier vaultId = PersistenceHelper.getObjectIdentifier(vault);
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(FvPolicyItem.class, "vaultReference.key.id", "=", vaultId.getId()),
                ((Integer) indeces[4]).intValue(), -1);

        qs.appendAnd();
        qs.appendWhere(
                new SearchCondition(ApplicationData.class, "streamData.key.id", strmClass,
                        "thePersistInfo.theObjectIdentifier.id"), ((Integer) indeces[2]).intValue(),
                ((Integer) indeces[0]).intValue());

        // constrain based on the deepest class
        qs.appendAnd();
        // Only rows whose holder is exactly holderClass qualify. Subclass instances are found by
        // separate calls for their own concrete class.
        qs.appendWhere(
                new SearchCondition(holderClass, "thePersistInfo.theObjectIdentifier.classname", "=",
                        holderClass.getName()), ((Integer) indeces[1]).intValue(), -1);

        // needed to accommodate fetch of ApplicationData corresponding >lastId
        // of
        // entries from streamedclass. this constrains the number of size of
        // result
        // returned appropriately.
        qs.appendAnd();
        // Only streamed rows with an id above lastId are selected, so repeated calls page forward
        // through the stream class without returning a row twice.
        qs.appendWhere(new SearchCondition(strmClass, "thePersistInfo.theObjectIdentifier.id", ">", lastId),
                ((Integer) indeces[0]).intValue(), -1);

        // The row cap is numElemToReturn. Rows dropped in the loop below still use up this limit,
        // so one call can return fewer items than requested.
        qs.setQueryLimit(numElemToReturn);
        logger.debug("  !!!   query string is " + qs);

        QueryResult qr = null;
        try {
            qr = PersistenceHelper.manager.find(qs);
        } catch (PartialResultException pe) {
            qr = pe.getQueryResult();
        }

        logger.debug("     size of query result is " + qr.size());
        Persistable persistables[];
        long maxId = lastId;

        while (qr.hasMoreElements()) {
            persistables = (Persistable[]) qr.nextElement();
            boolean isPersistable = true;
            Streamed streamed = (Streamed) persistables[0];

            // check that this is still a persistable
            try {
                // The refresh detects rows deleted since the query ran. Those rows are skipped,
                // and their ids do not advance maxId.
                streamed = (Streamed) PersistenceHelper.manager.refresh(streamed);
            } catch (ObjectNoLongerExistsException e) {
                isPersistable = false;
            }

            if (isPersistable) {
                // add the stream id or the sequence number as appropriate
                if (streamed instanceof StreamData) {
                    // resultItems gets a mixed type list: a Long stream id for StreamData and a
                    // String sequence number for FvItem. An object that is both adds two entries.
                    resultItems.addElement(new Long(streamed.getStreamId()));
                }

                if (streamed instanceof FvItem) { //FvItem derives from StoredItem
                    resultItems.addElement("" + ((StoredItem) streamed).getUniqueSequenceNumber());
                }

                long temp = PersistenceHelper.getObjectIdentifier(streamed).getId();
                if (maxId < temp)
                    maxId = temp;
            }
        }

        // update the queryInfo to reflect the last id that has been processed.
        String oldStr = (String) queryInfo.elementAt(0);
        // The starting id before the comma is kept and the tail becomes the highest id processed.
        // For example, "100,250" becomes "100,300" after row 300. If no row survived, the string
        // keeps lastId and is unchanged.
        String newStr = oldStr.substring(0, oldStr.indexOf(",")) + ("," + maxId);
        queryInfo.setElementAt(newStr, 0);

        logger.debug(" --- leaving getAllRevaultableItems 2222...queryInfo: " + queryInfo + "; size of returned: "
                + resultItems);
    }

    /**
     * Finds an list of content holder classes for this vault. This is the list
     * of all content-holders that are rules to this vault.
     *
     * @param vault vault for which the list is being determined
     * @return <CODE>Vector</CODE> of <CODE>String</CODE>s which are name
     *         of classes of holders for which rules are defined to this
     *         vault
     */
    private Vector findAllContHolderClasses(Vault vault) throws WTException {
        Vector contHolderClasses = new Vector();
        QueryResult qr;

        // first find all rules that are target to this vault and get a uniqe
        // list
        // of holder type ids
        QuerySpec qs = new QuerySpec();
        int selIdx = qs.appendClassList(FvPolicyRule.class, false);
        qs.setAdvancedQueryEnabled(true);

        // Only the typeId column is selected, so each row is an Object[] with the type id at index
        // 0.
        qs.appendSelectAttribute("selector.typeId", selIdx, false);

        qs.appendWhere(
                new SearchCondition(FvPolicyRule.class, "vaultReference.key.id", "=",
                        PersistenceHelper.getObjectIdentifier(vault).getId()), selIdx, -1);

        qr = PersistenceHelper.manager.find(qs);

        while (qr.hasMoreElements()) {
            Object simpleArr[] = (Object[]) qr.nextElement();
            String typeId = (String) simpleArr[0];
            logger.debug("++++  className: " + typeId);
            accumulateAllConcreteHolders(typeId, contHolderClasses);
        }

        return contHolderClasses;
    }

    /**
     * recursively accumulate all end-class definition for the given class Name
     *
     * @param className name of the system class for which ConcreteClass
     *                  definitions are being sought.
     * @param result    result Vector to which the found classes are appended.
     */
    private void accumulateAllConcreteHolders(String className, Vector result) throws WTException {
        try {
            Vector contentClasses = getAllContentHolderClassesInfo();

            if (className.equals("wt.fc.WTObject")) {
                for (int i = 0; i < contentClasses.size(); i++) {
                    accumulateAllConcreteHolders(((String) contentClasses.elementAt(i)).trim(), result);
                }
            }

            // Classes outside the lifecycle-managed content holder trees are ignored. This
            // includes WTObject itself once it has been expanded above.
            if (!isHolderClassASubClassOf(className, contentClasses)) {
                return;
            }

            ClassInfo dummyClassInfo = WTIntrospector.getClassInfo("wt.content.ContentHolder");
            ClassInfo cInfo = WTIntrospector.getClassInfo(className);
            if (cInfo.isConcrete() && !result.contains(className)) {
                logger.debug("    **** ADD " + className);
                result.addElement(className);
            }

            ClassInfo cInfos[] = cInfo.getDirectDescendentInfos();

            if (cInfos == null || cInfos.length == 0)
                return;

            int len = cInfos.length;

            // for each subeclass find and accumulate end-class definitions.
            for (int i = 0; i < len; i++) {
                if (dummyClassInfo.isSuperclassOf(cInfos[i])) {
                    accumulateAllConcreteHolders(cInfos[i].getBusinessClass().getName(), result);
                }
            }

        } catch (Exception exe) {
            throw new WTException(exe);
        }
    }

    /**
     * determine whether the given <CODE>className</CODE> is a subclass of
     * any one of the classes defined in as system classes in <CODE>contentHolders</CODE>.
     *
     * @param className name of a class to test
     * @param contentHolders collection of class names with which to test for subclass.
     * @return <CODE> true</CODE> if <CODE>className</CODE> is a subclass otherwise <CODE> false</CODE>
     */
    private boolean isHolderClassASubClassOf(String className, Vector contentHolders) throws WTException {
        boolean ans = false;

        try {
            Class cls2 = Class.forName(className);
            Class cls1;

            for (int cnt = 0; cnt < contentHolders.size(); cnt++) {
                cls1 = Class.forName(((String) contentHolders.elementAt(cnt)).trim());
                ans = cls1.isAssignableFrom(cls2);

                if (ans)
                    return true;
            }
        } catch (ClassNotFoundException exc) {
            throw new WTException(exc);
        }

        return ans;
    }

    /**
     * return the list of all system classes that are both LifeCycleManaged
     * and ContentHolder, except <CODE>wt.fc.WTObject</CODE>.
     *
     * @return list of system class names. For example, <CODE>wt.doc.WTDocument</CODE>.
     */
    private Vector getAllContentHolderClassesInfo() throws Exception {
        Vector result = new Vector();
        Vector other = new Vector();
        Vector lfcmngClasses = Domain.getClassesTree("wt.lifecycle.LifeCycleManaged");
        Vector holders = Domain.getClassesTree("wt.content.ContentHolder");

        String value = null;
        Enumeration derivedEnum = lfcmngClasses.elements();

        while (derivedEnum.hasMoreElements()) {
            String derivedClass = (String) derivedEnum.nextElement();
            Enumeration holderEnum = holders.elements();
            value = derivedClass.trim();

            while (holderEnum.hasMoreElements()) {
                String holderClass = (String) holderEnum.nextElement();

                if (value.equals(holderClass.trim()) && !result.contains(derivedClass))
                    result.addElement(derivedClass);
            }
        }
        // WTObject is removed because accumulateAllConcreteHolders treats it as a wildcard.
        // Leaving it in would make that method expand it again.
        if (result.contains("wt.fc.WTObject"))
            result.removeElement("wt.fc.WTObject");

        return result;
    }

    /**
     * execute the revaulting of the particular class of content.
     *
     * @param revFinderActn RevaultFinderAction to be executed.
     * @param moduleId unique identifier for the module that initiated the operation
     * @param eventType event type passed to the queued RevaultingEvents
     * @param numToConsume number of elements to consume (not used)
     * @param update revaulting session the queued elements belong to
     * @param classList list passed to the finder
     * @return number of items queued for revaulting
     */
    private int revaultStep(RevaultFinderAction revFinderActn, long moduleId, String eventType, int numToConsume,
                            RevaultingSession update, Vector classList) throws WTException, WTPropertyVetoException {

        boolean processBatch = true;
        int batch = 0;

        Integer retryCount = new Integer(0);

        FvTimer timer = new FvTimer();
        timer.startTimer();
        QueryResult qr = revFinderActn.executeFinder(classList);
        if (qr == null) {
            return batch;
        }

        List objects = new ArrayList(FvProperties.REVAULT_QUERY_SIZE);
        int cnt = 0;

        while (qr.hasMoreElements()) {
            if (objects.size() < FvProperties.REVAULT_QUERY_SIZE) {
                // Appending the name of the class saves on
                // processResults lookup in DefaultPreparedQueryStatement
                objects.add(new Object[]{ApplicationData.class.getName(), ((Object[]) qr.nextElement())[0]});
            } else {
                // only queue the batch when this revaulting session has not been aborted
                if (!isAbortRevaulting(update)) {
                    cnt = queueAppDatasForRevaulting(revFinderActn, moduleId, eventType, update, objects, retryCount, timer);
                    batch += cnt;
                    objects.clear();
                }
            }
        }


        // Rows left over after the last full batch are queued here. The abort check is not applied
        // to this final batch.
        if (objects.size() != 0) {
            batch += queueAppDatasForRevaulting(revFinderActn, moduleId, eventType, update, objects, retryCount, timer);
        }

        return batch;
    }


    private int queueAppDatasForRevaulting(RevaultFinderAction revFinderActn, long moduleId,
                                           String eventType, RevaultingSession update, List<Object> objects,
                                           Integer retryCount, FvTimer timer)
            throws WTException, WTPropertyVetoException {
        // The ApplicationData for the whole batch is inflated in one query rather than fetched one
        // object at a time.
        QueryResult batchAppData = PersistenceServerHelper.manager.query(new InflateSpec(objects.toArray()));
        Transaction trx = new Transaction();
        int batch = 0;

        try {
            // one transaction for the whole batch of queued events.
            trx.start();

            // Iterate through the batch of application data:
            // queue the ObjectReferences of the objects to be revaulted.
            while (batchAppData.hasMoreElements()) {
                ApplicationData appData = (ApplicationData) batchAppData.nextElement();
                ObjectReference contentRef = appData.getStreamData();
                FvVault targetVault = revFinderActn.getTargetVault(appData);

                // dispatch the RevaultingEvent
                String uniqueID = new Long(((ObjectIdentifier) contentRef.getKey()).getId()).toString();

                if (logger.isDebugEnabled()) {
                    logger.debug("Adding " + contentRef + " of " + appData + " for revaulting to target vault " + targetVault);
                }

                RevaultingEvent revEvt = RevaultingEvent.newRevaultingEvent(uniqueID, eventType,
                        new Serializable[]{contentRef, ObjectReference.newObjectReference(appData),
                                ObjectReference.newObjectReference(targetVault)},
                        update);

                getManagerService().dispatchVetoableEvent(revEvt, revEvt.getEventKey());
                batch++;
            }

            // update the service statuses while current transaction is open.
            updateNumElemInRevSession(update, batch, false, false);
            trx.commit();
            // Clearing trx after commit stops the finally block from rolling back work that has
            // already been committed.
            trx = null;

            timer.endTimer("Finder. Retrieved/Queued set of [" + batch + "] items.");
        } catch (WTException e) {
            e.printStackTrace();
            retryCount++;

            // The exception is rethrown only when the incremented count exceeds 1. Otherwise the
            // finally block rolls back and 0 is returned for the batch.
            if (retryCount > 1) {
                throw e;
            }
        } finally {
            if (trx != null) {
                trx.rollback();
                trx = null;
                // A rolled-back batch counts as 0 items queued.
                batch = 0;
                timer.endTimer("Finder. Batch Failed.");
            }
        }

        return batch;
    }

    /**
     * Return the application data for the requested content.
     *
     * @param txH ContentHolder that is pointing to the data
     * @param data Streamed object pointed to by requested application data
     * @return ApplicationData requested
     * @throws WTException
     */
    private ApplicationData getAppData(ContentHolder txH, Streamed data) throws WTException {
        ApplicationData appData = null;

        QuerySpec qs = new QuerySpec();
        qs.setAdvancedQueryEnabled(true);

        int txIdx = qs.appendClassList(HolderToContent.class, false);
        int appIdx = qs.appendClassList(ApplicationData.class, true);
        qs.appendWhere(new SearchCondition(HolderToContent.class, "roleAObjectRef.key.id", "=",
                        PersistenceHelper.getObjectIdentifier(txH).getId()), txIdx, -1);

        qs.appendAnd();
        qs.appendWhere(new SearchCondition(HolderToContent.class, "roleBObjectRef.key.id",
                        ApplicationData.class, "thePersistInfo.theObjectIdentifier.id"), txIdx, appIdx);

        qs.appendAnd();
        qs.appendWhere(new SearchCondition(ApplicationData.class, "streamData.key.id", "=",
                        PersistenceHelper.getObjectIdentifier(data).getId()), appIdx, -1);
        QueryResult qr = PersistenceServerHelper.manager.query(qs);

        if (qr.hasMoreElements()) {
            Persistable appObjects[] = (Persistable[]) qr.nextElement();
            appData = (ApplicationData) appObjects[0];
        }

        return appData;
    }

    /**
     * return the cached Mount for the requested host and folder.
     *
     * @param folder FileFolder for which to return the Mount of the specified Host
     * @param host host for which the Mount object is to be returned
     * @return FvMount for the folder on the specified host. If it is not found <CODE>null</CODE> is returned.
     */
    public static FvMount getFvMountFromCache(FileFolder folder, FvHost host) throws WTException {
        logger.debug("getFvMountFromCache: get mount for folder : " +
                PersistenceHelper.getObjectIdentifier(folder) + " on host " + host);

        FvMount thisMount = null;
        boolean found = false;
        // get all mounts for folder and find the one for this host
        Vector allMounts = getFvMountsFromCache(folder);

        if (allMounts != null) {
            Iterator mountsI = allMounts.iterator();
            ObjectIdentifier hostOid = PersistenceHelper.getObjectIdentifier(host);

            while (mountsI.hasNext() && !found) {
                FvMount candidate = (FvMount) mountsI.next();

                if (hostOid.equals(candidate.getRoleBObjectId())) {
                    thisMount = candidate;
                    found = true;
                }
            }
        }
        logger.debug("getFvMountFromCache: found mount " + thisMount);
        return thisMount;
    }

    /**
     * return the RootMount for the requested host and folder among the mounts to the folder.
     *
     * @param folder RootFolder for which to return the Mount of the specified Host
     * @param host host for which the Mount object is to be returned
     * @return RootMount for the folder on the specified host. If it is not found <CODE>null</CODE> is returned.
     */
    private static RootMount getMountForRootFolder(RootFolder folder, FvHost host) throws WTException {
        logger.debug("getFvMountFromCache: get mount for folder : " + PersistenceHelper.getObjectIdentifier(folder));

        RootMount thisMount = null;
        boolean found = false;
        // get all mounts for folder and find the one for this host
        Vector allMounts = getMountsToRootFolder(folder);

        if (allMounts != null) {
            Iterator mountsI = allMounts.iterator();
            ObjectIdentifier hostOid = PersistenceHelper.getObjectIdentifier(host);

            while (mountsI.hasNext() && !found) {
                RootMount candidate = (RootMount) mountsI.next();

                if (hostOid.equals(candidate.getRoleAObjectId())) {
                    thisMount = candidate;
                    found = true;
                }
            }
        }

        logger.debug("getMountForRootFolder: found mount " + thisMount);
        return thisMount;
    }

    /**
     * Remove the mount from the cache of mounts
     */
    private static void removeFvMountFromCache(FvMount mount) throws WTException {
        if (getFvMountCache() != null) {
            // only look for the cached mount if there is a cache
            removeFvMountFromCache((ObjectIdentifier) mount.getRoleAObjectId());

        }
    }

    /**
     * Remove the mount for the given folder from the cache of mounts
     */
    private static void removeFvMountFromCache(ObjectIdentifier folderId) throws WTException {
        if (getFvMountCache() != null) {
            // only look for the cached mount if there is a cache
            logger.debug("removeFvMountFromCache: removing mount for folder = " + folderId);
            debugLogger.debug("removeFvMountFromCache: removing mount for folder = " + folderId);
            debugLogger.debug("removeFvMountFromCache: FvMount = " + getFvMountCache().get(folderId));

            getFvMountCache().remove(folderId);
        }

    }

    /**
     * Remove all entries for the folder from the cache of root folders
     */
    private static void removeRootFolderFromCache(RootFolder folder) throws WTException {
        logger.debug("removeRootFolderFromCache");
        if (getRootFolderCache() != null) {
            // only look for the cached folder if there is a cache
            List folderKeyList = new ArrayList();
            RootFolderCache theRootFolderCache = getRootFolderCache();
            Set theSet = theRootFolderCache.getKeySet();
            Iterator theKeys = theSet.iterator();
            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                RootFolder cachedRootFolder = (RootFolder) theRootFolderCache.get(key);

                if (folder.equals(cachedRootFolder)) {
                    folderKeyList.add(key);
                }

            }
            theKeys = folderKeyList.iterator();

            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                if (logger.isDebugEnabled()) {
                    logger.debug("removeRootFolderFromCache: removing mount for key = " + key);
                    logger.debug("removeRootFolderFromCache: RootFolder = " + theRootFolderCache.get(key));
                }

                theRootFolderCache.remove(key);
            }
        }

    }

    /**
     * Remove all entries for the mount from the cache of root mounts
     */
    private static void removeRootMountFromCache(RootMount mount) throws WTException {
        logger.debug("removeRootMountFromCache");
        if (getRootMountCache() != null) {
            // only look for the cached mount if there is a cache
            List mountKeyList = new ArrayList();
            RootMountCache theRootMountCache = getRootMountCache();
            Set theSet = theRootMountCache.getKeySet();
            Iterator theKeys = theSet.iterator();
            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                RootMount cachedRootMount = (RootMount) theRootMountCache.get(key);

                if (mount.equals(cachedRootMount)) {
                    mountKeyList.add(key);
                }

            }
            theKeys = mountKeyList.iterator();

            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                if (logger.isDebugEnabled()) {
                    logger.debug("removeRootMountFromCache: removing mount for key = " + key);
                    logger.debug("removeRootMountFromCache: RootMount = " + theRootMountCache.get(key));
                }

                theRootMountCache.remove(key);
            }
        }

    }

    /**
     * Remove the entries for the folder from the cache of root folders
     */
    private static void removeRootFolderFromCache(FileFolder folder) throws WTException {
        if (getRootFolderCache() != null) {
            // only look for the cached folder if there is a cache
            removeRootFolderFromCache(PersistenceHelper.getObjectIdentifier(folder));
        }

    }

}
