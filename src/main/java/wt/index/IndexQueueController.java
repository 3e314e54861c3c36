package wt.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.pom.ObjectIsStaleException;
import wt.pom.UniquenessException;
import wt.queue.ProcessingQueue;
import wt.queue.QueueHelper;
import wt.queue.StandardQueueService;
import wt.queue.WtQueue;
import wt.services.Manager;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Static routing of index entries across named processing queues, in three groups: normal, bulk
 * and bulk content. createQueues must run before getQueue, because the selectors and maps stay
 * null until then.
 */
public class IndexQueueController {

    /**
     * default interval for the queue timer
     */
    private static long QUEUE_INTERVAL = 0; 
    /**
     * HashMap to hold the various queues for indexing.
     *
     */
    private static HashMap<String, ProcessingQueue> INDEX_QUEUE_MAP = null;
    /**
     * HashMap to hold the various queues for bulk indexing.
     *
     */
    private static HashMap<String, ProcessingQueue> BULK_INDEX_QUEUE_MAP = null;
    /**
     * HashMap to hold the various queues for bulk indexing of contents.
     */
    private static HashMap<String, ProcessingQueue> BULK_INDEX_CONTENT_QUEUE_MAP = null;
    /**
     * Variable to hold the no of queues that exists for indexing.
     */
    private static int NO_OF_QUEUES = 0;

    /**
     * Variable to hold the no of queues that exists for bulk indexing.
     */
    private static int NO_OF_BULK_INDEX_QUEUES = 0;

    /**
     * Variable to hold the no of queues that exists for Bulk indexing all the
     * contents.
     */
    private static int NO_OF_BULK_INDEX_CONTENT_QUEUES = 0;

    private static final String DEFAULT_INDEX_QUEUE =
            "Indexing Queue";

    private static final String DEFAULT_BULK_INDEX_QUEUE = "Bulk Indexing Queue";

    private static final String CLASSNAME = IndexQueueController.class.getName();
    private static final Logger indexLogger = LogR.getLogger(CLASSNAME);

    static {
        try {
            WTProperties props = wt.util.WTProperties.getLocalProperties();
            // Falls back to 60 when the property is unset; any failure reading local properties
            // aborts class loading.
            QUEUE_INTERVAL = props.getProperty("wt.index.defaultQueueInterval",
                    60);
        } catch (Throwable ex) {
            indexLogger.error("Error initializing " + IndexQueueController.class.getName(), ex);
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Create the queues
     *
     * @throws WTException
     */
    public static void createQueues() throws WTException {
        // Both maps must exist before initQueueSelectors, which reads their values; the bulk
        // queues are created first.
        createBulkIndexQueues();
        createIndexQueues();
        initQueueSelectors();
    }

    /**
     * Builds the selectors that pick the next queue from each queue map.
     */
    private static void initQueueSelectors() {
        indexQueueSelector =
                new IndexingQueueSelector(INDEX_QUEUE_MAP.values());
        bulkIndexQueueSelector =
                new IndexingQueueSelector(BULK_INDEX_QUEUE_MAP.values());
        // The content map stays null when no content queue list is configured, and so does its
        // selector.
        if (BULK_INDEX_CONTENT_QUEUE_MAP != null) {
            bulkIndexContentQueueSelector =
                    new IndexingQueueSelector(BULK_INDEX_CONTENT_QUEUE_MAP.values());
        }
    }

    /**
     * Create the index queues.
     *
     * @throws WTException
     */
    @SuppressWarnings("unchecked")
    protected static void createIndexQueues() throws WTException {
        indexLogger.debug("createIndexQueues: BEGIN");

        // Only the first call builds the map; later calls change nothing, even if the configured
        // name list differs.
        if (INDEX_QUEUE_MAP == null) {

            INDEX_QUEUE_MAP = new HashMap<String, ProcessingQueue>();
            String indexQueueNamesList = IndexConstants.indexQueueNamesList;

            if (indexQueueNamesList == null) {
                indexQueueNamesList = DEFAULT_INDEX_QUEUE;
            }

            indexLogger.debug("createIndexQueues: Index Queue Name List is: " + indexQueueNamesList);
            // Names are split on commas without trimming, so "A, B" yields the names "A" and " B".
            String[] queueList = indexQueueNamesList.split(",");

            // create the required number of queues from the list provided
            for (String tempQueueName : queueList) {
                indexLogger.debug("createIndexQueues: creating Indexing queue: " + tempQueueName);
                ProcessingQueue queue = createQueue(tempQueueName);
                // A name whose queue cannot be created is logged and skipped; NO_OF_QUEUES counts
                // only the queues in the map.
                if (queue != null) {
                    INDEX_QUEUE_MAP.put(tempQueueName, queue);
                    NO_OF_QUEUES++;
                } else {
                    indexLogger.error("IndexQueueController.createIndexQueues:: Unable to create queue with name: " + tempQueueName);
                }
            }

            indexLogger.debug("createIndexQueues: Index Queue Mape: " + INDEX_QUEUE_MAP);
            indexLogger.debug("createIndexQueues: Total number of index queues in system: " + NO_OF_QUEUES);
        }
    }

    /**
     * Create the bulk index queues and the bulk index content queues.
     *
     * @throws WTException
     */
    @SuppressWarnings("unchecked")
    protected static void createBulkIndexQueues() throws WTException {
        indexLogger.debug("createBulkIndexQueues: BEGIN");

        // The default queue is always created; it is used when no list is mentioned.
        indexLogger.debug("createBulkIndexQueues: creating Default Bulk Indexing queue: " + DEFAULT_BULK_INDEX_QUEUE);

        // The default bulk queue is looked up or created on every call, even when a list is
        // configured; it is put in the map only when no list is given.
        ProcessingQueue queue = createQueue(DEFAULT_BULK_INDEX_QUEUE);
        if (queue == null) {
            indexLogger.error("createBulkIndexQueues:: Unable to create queue with name: " + DEFAULT_BULK_INDEX_QUEUE);
        }

        if (BULK_INDEX_QUEUE_MAP == null) {
            BULK_INDEX_QUEUE_MAP =
                    new HashMap<String, ProcessingQueue>();
            String bulkIndexQueueNamesList =
                    IndexConstants.bulkIndexQueueNamesList;

            if (bulkIndexQueueNamesList == null) {
                // in case list is not mentioned, create default
                if (queue != null) {
                    BULK_INDEX_QUEUE_MAP.put(DEFAULT_BULK_INDEX_QUEUE, queue);
                    NO_OF_BULK_INDEX_QUEUES++;
                }
            } else {
                indexLogger.debug("createBulkIndexQueues: Bulk Index Queue Name List is: " + bulkIndexQueueNamesList);
                String[] queueList =
                        bulkIndexQueueNamesList.split(",");

                // create the required number of queues from the list provided
                for (String tempQueueName : queueList) {
                    indexLogger.debug("createBulkIndexQueues: creating Bulk Indexing queue: " + tempQueueName);
                    queue =
                            createQueue(tempQueueName);
                    if (queue != null) {
                        BULK_INDEX_QUEUE_MAP.put(tempQueueName,
                                queue);
                        NO_OF_BULK_INDEX_QUEUES++;
                    } else {
                        indexLogger.error("IndexQueueController.createBulkIndexQueues:: Unable to create queue with name: " + tempQueueName);
                    }
                }
            }
            indexLogger.debug("createBulkIndexQueues: Bulk Index Queue Mape: " + BULK_INDEX_QUEUE_MAP);
            indexLogger.debug("createBulkIndexQueues: Total number of Bulk index queues in system: " + NO_OF_BULK_INDEX_QUEUES);
        }

        // check the provided list of queue for bulk indexing the contents.
        if ((BULK_INDEX_CONTENT_QUEUE_MAP == null)
                && (IndexConstants.bulkIndexContentQueueNamesList
                != null)) {
            BULK_INDEX_CONTENT_QUEUE_MAP =
                    new HashMap<String, ProcessingQueue>();
            String bulkIndexContentQueueNamesList =
                    IndexConstants.bulkIndexContentQueueNamesList;

            indexLogger.debug("createBulkIndexQueues: Bulk Index Content Queue Name List is: " + bulkIndexContentQueueNamesList);
            String[] queueList =
                    bulkIndexContentQueueNamesList.split(",");

            // create the required number of queues from the list provided
            for (String tempQueueName : queueList) {
                indexLogger.debug("createBulkIndexQueues: creating Bulk Indexing Content queue: " + tempQueueName);
                queue = createQueue(tempQueueName);
                if (queue != null) {
                    BULK_INDEX_CONTENT_QUEUE_MAP.put(tempQueueName,
                            queue);
                    NO_OF_BULK_INDEX_CONTENT_QUEUES++;
                } else {
                    indexLogger.error("IndexQueueController.createBulkIndexQueues:: Unable to create queue with name: " + tempQueueName);
                }
            }
            indexLogger.debug("createBulkIndexQueues: Bulk Index Queue Mape: " + BULK_INDEX_QUEUE_MAP);
            indexLogger.debug("createBulkIndexQueues: Total number of Bulk index queues in system: " + NO_OF_BULK_INDEX_QUEUES);
        }
    }

    /**
     * This method return the complete bulk index map.
     *
     * @return This method returns the bulk index queues map.
     */
    private static Map<String, ProcessingQueue> getBulkIndexMap() {
        // The map is built fresh on each call, so callers cannot alter the static maps; a name in
        // both maps keeps the content queue.
        Map<String, ProcessingQueue> bulkIndexMap =
                new HashMap<String, ProcessingQueue>();
        if (BULK_INDEX_QUEUE_MAP != null) {
            bulkIndexMap.putAll(BULK_INDEX_QUEUE_MAP);
        }
        if (BULK_INDEX_CONTENT_QUEUE_MAP != null) {
            bulkIndexMap.putAll(BULK_INDEX_CONTENT_QUEUE_MAP);
        }
        return bulkIndexMap;
    }

    /**
     * This method stops the bulk index queue.
     *
     * @throws WTException
     */
    protected static void stopBulkIndexQueues() throws WTException {
        indexLogger.debug("stopBulkIndexQueues: BEGIN");
        Collection<ProcessingQueue> queueColl =
                getBulkIndexMap().values();

        if (queueColl.size() > 0) {
            for (ProcessingQueue queue : queueColl) {
                if (queue == null) {
                    continue;
                }

                if (indexLogger.isInfoEnabled()) {
                    indexLogger.info("stop queue " + queue.getName());
                }
                // Stopping means deleting the queue's entries; the queue is not marked inactive
                // here.
                QueueHelper.manager.deleteEntries(queue);
            }
        } else {
            indexLogger.info("bulk queue map is null");

        }

        indexLogger.debug("stopBulkIndexQueues: END");
    }

    /**
     * This method puts the bulk index queues into the system so that the other
     * entry can be added to the queue.
     *
     * @throws WTException
     */
    protected static void reStartBulkIndexQueues() throws WTException {
        indexLogger.debug("reStartBulkIndexQueues: BEGIN");
        Set<String> queueNames =
                getBulkIndexMap().keySet();

        if (queueNames.size() > 0) {
            for (String queueName : queueNames) {
                ProcessingQueue queue =
                        QueueHelper.manager.getQueue(queueName);
                // The queue is looked up again by name because it may have been removed since the
                // maps were built.
                if (null == queue) {
                    try {
                        // When another process creates the same queue at the same moment, the
                        // stale or uniqueness failure is resolved by reading the queue it created.
                        queue = QueueHelper.manager.createQueue(queueName);
                    } catch (ObjectIsStaleException ex) {
                        queue = QueueHelper.manager.getQueue(queueName);
                    } catch (UniquenessException ex) {
                        queue = QueueHelper.manager.getQueue(queueName);
                    }
                }
                // Only inactive queues are started, so the method can be called repeatedly.
                if (!QueueHelper.manager.isActive(queue)) {
                    QueueHelper.manager.startQueue(queue);
                }
                if (queue != null && indexLogger.isInfoEnabled()) {
                    indexLogger.info("restarted bulk queue " + queueName);
                }

            }
        } else {
            indexLogger.info("bulk queue map is null");
        }
    }

    /**
     * This method returns the status of the bulk index queue
     *
     * @return It returns a list of object containing the queue status.
     * @throws WTException
     */
    protected static List<Object[]> getBulkIndexQueueStatus() throws WTException {
        indexLogger.debug("getBulkIndexQueueStatus: BEGIN");
        List<Object[]> returnValue =
                new ArrayList<Object[]>();
        Set<String> queueNames =
                getBulkIndexMap().keySet();
        if (queueNames.size() > 0) {
            for (String queueName : queueNames) {
                ProcessingQueue queue =
                        QueueHelper.manager.getQueue(queueName);
                if (queue != null) {
                    boolean active = QueueHelper.manager.isActive(queue);
                    int count = queue.getWaitingEntryCount();
                    // Each element is {Boolean active, Integer waiting count} with no queue name,
                    // in hash-set order; queues that no longer exist are left out.
                    returnValue.add(new Object[]{active, count});
                    if (indexLogger.isInfoEnabled()) {
                        indexLogger.info(
                                "bulk queue " + queueName + "Active : "
                                + active + " Count : " + count);
                    }
                }
            }
        } else {
            indexLogger.info("bulk queue map is null");
        }
        return returnValue;
    }

    /**
     * Returns the next queue to perform indexing in.
     *
     * @param isBulk Whether the queue to be returned is bulk or not.
     * @param isContent Whether only contents are getting bulk queued or not
     * @return The selected queue.
     */
    public static ProcessingQueue getQueue(
            boolean isBulk, boolean isContent) throws WTException {
        if (isBulk) {
            return getBulkIndexQueue(isContent);
        } else {
            return getIndexQueue();
        }
    }

    /**
     * Get the next bulk index queue.
     *
     * @return
     */
    protected static ProcessingQueue getBulkIndexQueue(boolean isContent) throws WTException {

        // The content queues are used only when isContent is set and at least one was created;
        // otherwise the general bulk queues are used.
        if (isContent && NO_OF_BULK_INDEX_CONTENT_QUEUES > 0) {
            if (NO_OF_BULK_INDEX_CONTENT_QUEUES == 1) {
                return getFirstQueue(true, true);
            }
            String nextQueueName =
                    getNextQueueName(true, true);
            return BULK_INDEX_CONTENT_QUEUE_MAP.get(nextQueueName);
        }
        // With a single queue the selector is skipped.
        if (NO_OF_BULK_INDEX_QUEUES == 1) {
            return getFirstQueue(true, false);
        }
        String nextQueueName =
                getNextQueueName(true, false);
        return BULK_INDEX_QUEUE_MAP.get(nextQueueName);
    }

    /**
     * Get the next index queue.
     *
     * @return
     */
    protected static ProcessingQueue getIndexQueue() throws WTException {
        if (NO_OF_QUEUES == 1) {
            return getFirstQueue(false, false);
        }
        String nextQueueName =
                getNextQueueName(false, false);
        return INDEX_QUEUE_MAP.get(nextQueueName);
    }

    /**
     * Get the queue if only one queue is present for indexing
     *
     * @param isBulk
     * @return
     */
    private static ProcessingQueue getFirstQueue(boolean isBulk, boolean isContent) {
        // Returns the last value in iteration order, which is the only one when the map holds one
        // queue; an empty map gives null.
        Collection<ProcessingQueue> queueColl = null;
        if (isBulk) {
            // A content request with no content map falls back to the general bulk map.
            if (isContent && BULK_INDEX_CONTENT_QUEUE_MAP != null) {
                queueColl = BULK_INDEX_CONTENT_QUEUE_MAP.values();
            } else {
                queueColl = BULK_INDEX_QUEUE_MAP.values();
            }
        } else {
            queueColl = INDEX_QUEUE_MAP.values();
        }
        Iterator<ProcessingQueue> iter = queueColl.iterator();
        ProcessingQueue queue = null;
        while (iter.hasNext()) {
            queue = iter.next();
        }
        indexLogger.debug("getFirstQueue:: Returning Queue: " + queue);
        return queue;
    }

    /**
     * This method return the name of the queue to process the entry.
     *
     * @param isBulk True if the queue is for bulk indexing or false.
     *
     * @return The name of the queue.
     */
    private static String getNextQueueName(boolean isBulk, boolean isContent) throws WTException {
        String nxtQueueName = "";
        try {
            if (isBulk) {
                if (isContent) {
                    nxtQueueName =
                            getNextBulkIndexContentQueueName();
                } else {
                    nxtQueueName =
                            getNextBulkIndexQueueName();
                }
            } else {
                nxtQueueName =
                        getNextNormalIndexQueueName();
            }
        } catch (Throwable ex) {
            indexLogger.debug("Got next queue name as: " + nxtQueueName);
            ProcessingQueue nextQueue = null;
            Collection<ProcessingQueue> queueColl = null;
            if (isBulk) {
                if (isContent && BULK_INDEX_CONTENT_QUEUE_MAP != null) {
                    queueColl = BULK_INDEX_CONTENT_QUEUE_MAP.values();
                } else {
                    queueColl = BULK_INDEX_QUEUE_MAP.values();
                }
            } else {
                queueColl = INDEX_QUEUE_MAP.values();
            }
            // Ties keep the earlier queue in iteration order: with counts 5, 2, 2 the first queue
            // holding 2 wins.
            int leastCount = -1;
            for (ProcessingQueue queue : queueColl) {
                if (nextQueue == null) {
                    nextQueue = queue;
                    leastCount =
                            nextQueue.getTotalEntryCount();
                    continue;
                }
                int count = queue.getTotalEntryCount();
                if (leastCount > count) {
                    nextQueue = queue;
                    leastCount = count;
                }
            }

            indexLogger.error("Error while finding out queue with least entries. Trying to lookup as per db least counts", ex);
            // Requires at least one queue in the chosen map; otherwise nextQueue is still null
            // here.
            nxtQueueName = nextQueue.getName();
        }
        return nxtQueueName;
    }

    private static IndexingQueueSelector indexQueueSelector = null;
    private static IndexingQueueSelector bulkIndexQueueSelector = null;
    private static IndexingQueueSelector bulkIndexContentQueueSelector = null;

    /**
     * This method return the name of the next queue where the entry must be added for processing.
     *
     * @return The name of the next queue.
     */
    private static String getNextNormalIndexQueueName() {
        return indexQueueSelector.getNext();
    }

    /**
     * This method return the name of the next queue where the entry must be added for processing.
     *
     * @return The name of the next queue where the entry has to be added.
     */
    private static String getNextBulkIndexQueueName() {
        return bulkIndexQueueSelector.getNext();
    }

    /**
     * This method return the name of the next queue where the entry must be added for bulk processing.
     *
     * @return The name of the next queue where the entry has to be added.
     */
    private static String getNextBulkIndexContentQueueName() {
        // Without content queues, content entries use the general bulk selector.
        if (bulkIndexContentQueueSelector == null) {
            return getNextBulkIndexQueueName();
        }
        return bulkIndexContentQueueSelector.getNext();
    }

    /**
     * This method creates the actual queue, or returns it if it already exists.
     *
     * @param queueName Name of the queue which is to be created.
     *
     * @return The actual queue object.
     *
     * @throws WTException
     */
    private static ProcessingQueue createQueue(String queueName) throws WTException {

        indexLogger.debug("createQueue BEGIN");
        ProcessingQueue queue = null;
        // An existing queue is returned unchanged; its interval is not reset.
        queue = QueueHelper.manager.getQueue(queueName);

        if (queue == null) {
            try {
                queue = (ProcessingQueue) createQueue(queueName, ProcessingQueue.class);
                // The interval is set only on queues created by this call.
                QueueHelper.manager.setInterval(queue, QUEUE_INTERVAL);
            } catch (WTException wte) {
                indexLogger.debug("IndexQueueController: Exception " + wte);
                // Uniqueness or staleness means another process created the queue first, so it is
                // fetched by name; any other failure propagates.
                if (wte.getNestedThrowable() instanceof UniquenessException) {
                    indexLogger.debug("IndexQueueController wt.pom.UniquenessException");
                    queue = QueueHelper.manager.getQueue(queueName);
                } else if (wte.getNestedThrowable() instanceof ObjectIsStaleException) {
                    indexLogger.debug("IndexQueueController wt.pom.ObjectIsStaleException");
                    queue = QueueHelper.manager.getQueue(queueName);
                } else {
                    throw wte;
                }
            }
        }
        indexLogger.debug("createQueue: start queue " + queueName);
        indexLogger.debug("createQueue: SETTING THE INDEXING QUEUE PROPERTIES");

        return queue;
    }

    /**
     * This method adds the entries as a part of the bulk index.
     *
     * @param entries Entries to be added.
     * @param idxOp Index operation
     * @param addContentAnalysis Decider for the bulk index queue
     * @param isBulkDiscrete Whether the entries are bulk indexed discretely
     *
     * @throws wt.util.WTException
     */
    public static void addEntriesToBulkIndexQueue(
            WTCollection entries,
            String idxOp,
            BulkIndexQueueDecider addContentAnalysis, boolean isBulkDiscrete) throws WTException {
        // Both overloads hand the entries straight to the index policy manager; they differ only
        // in how content analysis is decided.
        IndexPolicyHelper.manager.index(entries, idxOp, addContentAnalysis, isBulkDiscrete);
    }
    /*
     * Passes the entries to be indexed to the index policy manager.
     *
     * @param entries Objects to be queued.
     * @param idxOp Operation to be performed on the entries.
     * @param addContentAnalysis Whether content analysis should happen
     * @param queueTopLevelObjects Whether top level objects are queued
     *
     * @throws wt.util.WTException
     */

    public static void addEntriesToBulkIndexQueue(
            WTCollection entries,
            String idxOp,boolean addContentAnalysis,  boolean queueTopLevelObjects) throws WTException {
    	
    	IndexPolicyHelper.manager.index(entries, idxOp, addContentAnalysis, queueTopLevelObjects);
    }

    /**
     * The queue service is resolved on each call; a missing service raises WTException.
     */
    private static Manager getManager() throws WTException {
        Manager manager = ManagerServiceFactory.
                getDefault().getManager(StandardQueueService.class);
        if (manager == null) {
            throw new WTException("cant find manager");
        } else {
            return manager;
        }
    }

    /**
     * Create a processing queue or a schedule queue.
     *
     * @param name Queue name
     * @param clz Queue class
     * @return Process queue
     * @throws wt.util.WTException
     */
    private static WtQueue createQueue(
            String name, Class clz) throws WTException {
        WtQueue wtQueue = null;
        try {
            // Only ProcessingQueue.class yields a processing queue; any other class yields a
            // schedule queue.
            if (clz == ProcessingQueue.class) {
                wtQueue = ((StandardQueueService) getManager()).
                        createQueue(name, true);
            } else {
                wtQueue = ((StandardQueueService) getManager()).
                        createScheduleQueue(name, true);
            }
            return wtQueue;
        } catch (WTException ex) {
            indexLogger.debug("Exception caught in createQueue method" + ex);
            throw ex;
        }
    }
}
