package wt.ixb.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.CollectionsServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.ixb.parallelImport.ImportObjectInfo;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.ImportExecutor;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXFidelity;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.util.IXBOwnershipHelper;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;

/**
 * Class to export Local ID. For collaboration exports, also exports persist info and the Local ID of the master object. <BR>
 * This attribute handler does the following:
 * <UL>
 * <li>Collects old Object ID and the new Object ID in the cache. </li>
 * </UL>
 */
@ExportableType(handlerType = "Attribute", className = Persistable.class, generateCode = false)
public class ExpImpForLocalIdAttr extends _ExpImpForLocalIdAttr {

    /**
     * This static lock guards every cache access across all handler instances. It is reentrant, so
     * putInCache can call getCache while already holding it.
     */
    private static final Lock threadLock = new ReentrantLock();

    private static final String CACHE_KEY_NAME = "wt.ixb.cacheSize";
    private static int MAX_CACHE_SIZE = 3000;

    static {
        try {
            // The property overrides the initial map capacity; if reading it fails, the default of
            // 3000 stays.
            MAX_CACHE_SIZE = IxbHndHelper.getIxbProperty(CACHE_KEY_NAME, 3000);
        } catch (WTException wte) {
        }
    }

    private Map cache = null;

    private Map getCache(Importer importer) throws WTException {
        Map map = null;
        threadLock.lock();
        try {
            map = getCacheForMultipleObjs(importer);
        } finally {
            threadLock.unlock();
        }
        return map;
    }

    private ImportObjectInfo getInfoFromCache(String oldLocalId, Importer importer) throws WTException {
        ImportObjectInfo info = null;
        Object ms = null;
        threadLock.lock();
        try {
            ms = getCache(importer).get(oldLocalId);
        } finally {
            threadLock.unlock();
        }
        if (ms != null && ms instanceof ImportObjectInfo) {
            info = (ImportObjectInfo) ms;
        }
        return info;
    }

    private synchronized void putInCache(Object oldLocalId, ImportObjectInfo info, Importer importer) throws WTException {
        if (info.getObjectRefrence() == null) {
            throw new WTException("ObjectReferece is null");
        }
        threadLock.lock();
        try {
            Map cache = getCache(importer);
            ImportExecutor executor = importer.getImportExecutor();
            // Only when more objects are imported than fit in one batch is the reference deflated
            // before caching, to limit memory. References without a key are never deflated.
            if (importer.getNoOfobjectsToImport() > importer.getBatchSize() && info.getObjectRefrence() != null && info.getObjectRefrence().getKey() != null)
                info.getObjectRefrence().deflate();
            cache.put(oldLocalId, info);
            // The executor is told the old-to-new mapping only when it exists and the reference
            // has a key.
            if (importer.getImportExecutor() != null && info.getObjectRefrence() != null && info.getObjectRefrence().getKey() != null) {
                executor.setOldNewObject(importer, oldLocalId, info.getObjectRefrence());
            }
        } finally {
            threadLock.unlock();
        }
    }

    /*
     * Callers hold threadLock while using this method.
     */
    private Map getCacheForMultipleObjs(Importer importer) throws WTException {
        Map cache = null;

        // The cache is chosen in this order: the import executor's cache, then a map kept in the
        // shared transaction, then this instance's own map. Callers without an importer never see
        // an executor's cache.
        if (importer != null && importer.getImportExecutor() != null) {
            this.cache = importer.getImportExecutor().getCache();
            cache = this.cache;
        } else {
            Transaction t = Transaction.getCurrentTransaction();
            if (t != null && t.isShared()) {
                Map m = Transaction.getSharedMap();
                // The shared-map entry under this key must be a HashMap. It is shared by every
                // handler instance working in the same shared transaction.
                cache = (HashMap) m.get(CACHE_KEY_NAME);
                if (cache == null) {
                    int ixbCacheMaxSize = MAX_CACHE_SIZE;
                    cache = new HashMap(ixbCacheMaxSize);
                    m.put(CACHE_KEY_NAME, cache);
                }
            } else {
                if (null == this.cache) {
                    int ixbCacheMaxSize = MAX_CACHE_SIZE;
                    this.cache = new HashMap(ixbCacheMaxSize);
                }
                cache = this.cache;

            }
        }
        return cache;
    }

    private WTCollection getInfoFromCache(List<String> listOfOldLocalIds, Importer importer) throws WTException {
        WTCollection objs = new WTHashSet();
        Object obj = null;
        try {
            threadLock.lock();
            Map cache = getCacheForMultipleObjs(importer);
            for (int i = 0; i < listOfOldLocalIds.size(); i++) {
                obj = cache.get(listOfOldLocalIds.get(i));
                if (obj != null && obj instanceof ImportObjectInfo) {
                    ImportObjectInfo info = (ImportObjectInfo) obj;
                    // Only keyed references that are not yet inflated are collected, so objects
                    // already in memory are not fetched again.
                    if (info != null && info.getObjectRefrence().getKey() != null) {
                        if (info != null && !info.getObjectRefrence().isObjectInflated()) {
                            PP("Got a valid object Reference for : " + listOfOldLocalIds.get(i));
                            objs.add(info.getObjectRefrence());
                        }
                    }
                }
            }
        } finally {
            threadLock.unlock();
        }
        return objs;
    }

    public void inflateObjsInCache(List<String> listOfOldLocalIds, Importer importer) throws WTException {
        WTCollection objsToInflate = getInfoFromCache(listOfOldLocalIds, importer);
        if (objsToInflate.size() > 0) {
            PP("Inflating " + objsToInflate.size() + " objects");
            // All collected references are inflated in one batch call.
            CollectionsServerHelper.inflate(objsToInflate);
        }
    }

    public void deflateObjsInCache(Importer importer) throws WTException {
        // If the number of objects to import is less than the batch size just return.
        if (importer.getNoOfobjectsToImport() < importer.getBatchSize())
            return;
        try {
            Object obj = null;
            threadLock.lock();
            Map cache = getCacheForMultipleObjs(importer);
            Iterator itr = cache.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                ImportObjectInfo ioi = (ImportObjectInfo) entry.getValue();

                if (ioi != null && ioi.getObjectRefrence() != null && ioi.getObjectRefrence().getKey() != null) {

                    ioi.getObjectRefrence().deflate();
                }
            }
        } finally {
            threadLock.unlock();
        }
    }

    /**
     * Call this method to remember relationship between old object (represented by Local Id) and new object (represented by persistable).
     * 
     * @param newObject
     *            - the new object; nothing is remembered if it is null
     * @param oldObjectLocalId
     *            - mandatory - the local ID of the old object
     * @throws WTException
     */
    public void rememberNewObjectInfoForOldObjectId(Persistable newObject, boolean newObjectIsNewlyCreated, String oldObjectLocalId, Importer importer) throws WTException {

        PP("rememberNewObjectInfoForOldObjectId oldObjectId=<" + oldObjectLocalId + ">, objectIsReallyNew=" + newObjectIsNewlyCreated);

        // A null object is only logged and nothing is cached, so later lookups for this id return
        // null.
        if (newObject == null) {
            PP("rememberNewObjectInfoForOldObjectId oldObjectId=<" + oldObjectLocalId + ">, newObjectId=null");
        }

        Map cache = getCache(importer);

        ObjectReference newObjectRef = null;

        if (newObject != null) {

            newObjectRef = ObjectReference.newObjectReference(newObject);
            ImportObjectInfo info = new ImportObjectInfo(newObjectRef, newObjectIsNewlyCreated);

            putInCache(oldObjectLocalId, info, importer);

        }

    }

    /**
     * call this method to find out whether object (represented by Local Id) is really new or just existing (-- which means:
     * the import xml was redundant and this particular object had been existing already, before).
     * Call this method ONLY after rememberNewObjectInfoForOldObjectId() was called for the same oldLocalId!
     * 
     * @param oldLocalId
     *            - mandatory ("local ID" attribute of the old <Object>)
     * @return TRUE if the object is newly created, FALSE if the object already existed before.
     *         Null if rememberNewObjectInfoForOldObjectId() has not been called for this Old Local ID.
     * @throws WTException
     */
    public Boolean getObjectIsNewByOldObjectId(String oldLocalId) throws WTException {
        return getObjectIsNewByOldObjectId(oldLocalId, null);
    }

    /**
     * call this method to find out whether object (represented by Local Id) is really new or just existing (-- which means:
     * the import xml was redundant and this particular object had been existing already, before).
     * Call this method ONLY after rememberNewObjectInfoForOldObjectId() was called for the same oldLocalId!
     * 
     * @param oldLocalId
     *            - mandatory ("local ID" attribute of the old <Object>)
     * @return TRUE if the object is newly created, FALSE if the object already existed before.
     *         Null if rememberNewObjectInfoForOldObjectId() has not been called for this Old Local ID.
     * @throws WTException
     */
    public Boolean getObjectIsNewByOldObjectId(String oldLocalId, Importer importer) throws WTException {
        if (oldLocalId == null) {
            return null;
        }
        Boolean objectIsReallyNew = null;

        ImportObjectInfo info = getInfoFromCache(oldLocalId, importer);

        if (info != null) {
            // The result is null when no entry exists for the id.
            objectIsReallyNew = new Boolean(info.isNew());
        }

        PP("getObjectIsNewByOldObjectId oldLocalId=<" + oldLocalId + "> res=" + objectIsReallyNew);

        return objectIsReallyNew;
    }

    /**
     * call this method to get the object (new Persistable) represented by the oldLocalId (mostly from the import xml).
     * Call this method ONLY after rememberNewObjectInfoForOldObjectId() was called for the same oldLocalId!
     * 
     * @param oldLocalId
     *            - mandatory ("local ID" attribute of the old <Object>)
     * @return the Persistable if rememberNewObjectInfoForOldObjectId() already was executed successfully for this Old Local ID;
     *         otherwise null.
     * @throws WTException
     */
    public Persistable getNewObjectByOldObjectId(String oldLocalId) throws WTException {
        return getNewObjectByOldObjectId(oldLocalId, null);
    }

    /**
     * call this method to get the object (new Persistable) represented by the oldLocalId (mostly from the import xml).
     * Call this method ONLY after rememberNewObjectInfoForOldObjectId() was called for the same oldLocalId!
     * 
     * @param oldLocalId
     *            - mandatory ("local ID" attribute of the old <Object>)
     * @return the Persistable if rememberNewObjectInfoForOldObjectId() already was executed successfully for this Old Local ID;
     *         otherwise null.
     * @throws WTException
     */
    public Persistable getNewObjectByOldObjectId(String oldLocalId, Importer importer) throws WTException {
        if (oldLocalId == null) {
            return null;
        }
        Persistable newObject = null;

        ImportObjectInfo info = getInfoFromCache(oldLocalId, importer);

        if (info != null && info.getObjectRefrence() != null) {
            newObject = (Persistable) info.getObjectRefrence().getObject();
        }

        PP("getNewObjectByOldObjectId oldLocalId=<" + oldLocalId + "> res=" + newObject);

        return newObject;
    }

    @Override
    public void exportAttribute(Object ob, IxbElement el, Exporter exporter) throws WTException {
        try {
            Persistable persistable = (Persistable) ob;
            el.addValue("ObjectID/localId", IxbHndHelper.getObjectIdImage(persistable));

            String className = IxbHndHelper.getClassName(persistable);
            if (className != null) {
                exporter.addCommonAttribute(this.getClass().getName(), "ClassName", className);
            }

            // Persist info
            if (IxbHndHelper.isCollaborationIntent(exporter)) {
                // Time stamps are written only at high fidelity; the update count is always
                // written.
                IxbElement additionalPersistInfo = el.addElement("ObjectID/FederationInfo").addElement("additionalPersistInfo");
                boolean highFidelity = IXFidelity.HIGH.equals(exporter.getContextData().getIXFidelity());
                if (highFidelity) {
                    additionalPersistInfo.addValue("createStamp", Long.toString(persistable.getPersistInfo().getCreateStamp().getTime()));
                    additionalPersistInfo.addValue("modifyStamp", Long.toString(persistable.getPersistInfo().getModifyStamp().getTime()));
                }

                additionalPersistInfo.addValue("updateCount", Long.toString(persistable.getPersistInfo().getUpdateCount()));

                // Add Persistable Master info
                if (persistable instanceof Iterated) {
                    // For iterated objects, the master's local id and persist info are written
                    // too.
                    Mastered persistableMaster = ((Iterated) persistable).getMaster();
                    additionalPersistInfo.addValue("master/localId", IxbHndHelper.getObjectIdImage(persistableMaster));
                    if (highFidelity) {
                        additionalPersistInfo.addValue("master/createStamp", Long.toString(persistableMaster.getPersistInfo().getCreateStamp().getTime()));
                        additionalPersistInfo.addValue("master/modifyStamp", Long.toString(persistableMaster.getPersistInfo().getModifyStamp().getTime()));
                    }

                    additionalPersistInfo.addValue("master/updateCount", Long.toString(persistableMaster.getPersistInfo().getUpdateCount()));
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the export continues with a possibly partial
            // element.
            LogHelper.devExc(e, "Exception in exportAttribute, ob=<" + ob + ">");
        }
    }

    @Override
    public Object importAttribute(Object oldObject, IxbElement el, Importer importer) throws WTException {

        // Without a local id in the XML, nothing is cached and the object comes back unchanged.
        String oldObjectId = el.getValue("ObjectID/localId");
        if (oldObjectId == null) {
            return oldObject;
        }

        try {

            // The reference is built from the id image of the passed object and cached under the
            // local id read from the XML.
            ObjectIdentifier newObjectId = ObjectIdentifier.newObjectIdentifier(IxbHndHelper.getObjectIdImage((Persistable) oldObject));
            ObjectReference newObjectRef = ObjectReference.newObjectReference(newObjectId);
            ImportObjectInfo info = new ImportObjectInfo(newObjectRef);
            putInCache(oldObjectId, info, importer);

        } catch (Exception e) {
            // Failures are logged and null is returned instead of throwing.
            LogHelper.devExc(e, "Exception in importAttribute, ob=<" + oldObject + ">");
            return null;
        }

        return oldObject;
    }

    private static void PP(String str) {
        LogHelper.devLog("ExpImpForLocalIdAttr: " + str);
    }

    public void removeObjectIdLocks(Map<Integer, ? extends Lock> knownLock) throws WTException {
        removeObjectIdLocks(knownLock, null);
    }

    /**
     * Removes the known locks of the cached objects that are not held any more.
     * 
     * @param knownLock
     *            - the global/known locks in Importer.
     * 
     * @throws WTException
     */

    public void removeObjectIdLocks(Map<Integer, ? extends Lock> knownLock, Importer importer) throws WTException {
        // The cache is fetched before the lock is taken; getCache locks on its own.
        Map cache = getCache(importer);
        threadLock.lock();
        try {

            Iterator itr = cache.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry me = (Map.Entry) itr.next();
                String newObjectId = null;
                // Cache values are either ImportObjectInfo or the new object id as a String; both
                // yield the id string used to find the lock.
                Object obj = cache.get(me.getKey());
                if (obj instanceof ImportObjectInfo) {
                    ImportObjectInfo objInfo = (ImportObjectInfo) obj;
                    if (objInfo != null && objInfo.getObjectRefrence() != null) {
                        ObjectIdentifier newObjectIdentifier = objInfo.getObjectRefrence().getObjectId();
                        if (newObjectIdentifier != null) {
                            newObjectId = newObjectIdentifier.getStringValue();
                        }
                    }
                } else {
                    newObjectId = (String) obj;
                }
                if (newObjectId != null) {
                    // Lookup and removal happen while synchronized on the lock map, so they cannot
                    // interleave with other code that synchronizes on it.
                    synchronized (knownLock) {
                        // Locks are keyed by the id string's hashCode, so ids with equal hashes
                        // share one entry.
                        Lock objLock = knownLock.get(newObjectId.hashCode());
                        if (objLock != null) {
                            // If tryLock succeeds, no other thread holds the lock; it is released
                            // at once and dropped. Locks held elsewhere stay in the map.
                            if (objLock.tryLock()) {
                                objLock.unlock();
                                knownLock.remove(newObjectId.hashCode());
                            }
                        }
                    }
                }
            }
        } finally {
            threadLock.unlock();
        }
    }

    @Override
    public void finalizeImport(Importer importer) throws WTException {
        super.finalizeImport(importer);
        // The base finalization runs first; then the locks of all cached objects that are no
        // longer held are cleared.
        removeObjectIdLocks(IXBOwnershipHelper.getLockMap(), importer);
    }
}
