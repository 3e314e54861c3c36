package wt.method.jmx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

import wt.httpgw.WTContextBeanHandler;
import wt.jmx.core.MBeanUtilities;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.UserNotFoundException;
import wt.org.WTPrincipalReference;
import wt.pom.WTConnection;
import wt.queue.QueueHelper;
import wt.queue.ScheduleQueue;
import wt.queue.StandardQueueService;
import wt.scheduler.ScheduleItem;
import wt.scheduler.StandardSchedulingService;
import wt.services.ManagerServiceFactory;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Provides the ability to remove old entries from a variety of database tables. Note that it can be configured via
 * property setting, and can configure an ongoing periodic task to perform the purge.
 */
public final class LogTableCleaner {
    
    private static final String CLASSNAME = LogTableCleaner.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);
    private static final String LOG_TABLE_CLEANER_QUEUE_NAME = "commonScheduleQueue";
    private static final String LOG_TABLE_CLEANER_SCHEDULE_NAME = "LogTableCleanerScheduledTask";
    /**
     * Used both for the offset of the first run and for the periodicity.
     */
    private static final long PURGE_TASK_INTERVAL_DAYS = 1;
    
    // default list of log tables to clean
    private static final String[] DEFAULT_TABLES_TO_CLEAN = { "CacheStatistics",
                                                               "JmxNotifications",
                                                               "Log4JavascriptEvents",
                                                               "MethodContexts",
                                                               "MethodContextStats",
                                                               "MethodServerInfo",
                                                               "MiscLogEvents",
                                                               "MSHealthStats",
                                                               "RawMethodContextStats",
                                                               "RawServletRequestStats",
                                                               "RemoteCacheServerCalls",
                                                               "RequestHistograms",
                                                               "RmiHistograms",
                                                               "RmiPerfData",
                                                               "SampledMethodContexts",
                                                               "SampledServletRequests",
                                                               "ServerManagerInfo",
                                                               "ServletRequests",
                                                               "ServletRequestStats",
                                                               "ServletSessionStats",
                                                               "SMHealthStats",
                                                               "TopSQLStats",
                                                               "UserAgentInfo" };
    
    /**
     * Membership decides which default age a table gets. Tables in neither set use the general
     * age.
     */
    private static final Set<String> defaultVerboseTables = new HashSet<>(Arrays.asList(new String[] {
            "JmxNotifications", "Log4JavascriptEvents", "MethodContexts", "MiscLogEvents", "ServletRequests" }));
    private static final Set<String> defaultVeryVerboseTables =
            new HashSet<>(Arrays.asList(new String[] { "CacheStatistics",
                                                       "RawMethodContextStats",
                                                       "RawServletRequestStats",
                                                       "RemoteCacheServerCalls",
                                                       "RmiPerfData",
                                                       "SampledMethodContexts",
                                                       "SampledServletRequests",
                                                       "TopSQLStats" }));
    
    // note that by default will delete data >4/15/120 days old from the very verbose, verbose and remaining tables
    // respectively
    /**
     * Default age of data in tables to leave around. Currently, data older than this will be deleted. Can be overridden
     * by setting of {@value CLASSNAME}<code>.maxAgeInDays</code> in <code>wt.properties</code>.
     */
    private static final int DEFAULT_GENERAL_TABLE_MAX_AGE_IN_DAYS = 120; // four months
    private static final int DEFAULT_VERBOSE_TABLE_MAX_AGE_IN_DAYS = 15; // two weeks
    private static final int DEFAULT_VERY_VERBOSE_TABLE_MAX_AGE_IN_DAYS = 4; // four days
    
    /**
     * Creates new instance.
     */
    public LogTableCleaner() {
        // Constructing an instance has the side effect of scheduling the purge task.
        ensureRecurringTask();
    }
    
    /**
     * Removes old entries from the tables identified in {@link #DEFAULT_TABLES_TO_CLEAN} plus any listed by the
     * whitespace-separated value corresponding to the {@value CLASSNAME}<code>.additionalTables</code> property, using
     * the default cutoff ({@link #DEFAULT_GENERAL_TABLE_MAX_AGE_IN_DAYS}) unless overridden either by the setting of
     * {@value CLASSNAME}<code>.maxAgeInDays</code>, or by the setting of {@value CLASSNAME}<code>.table.</code> + table
     * name (and) + <code>.maxAgeInDays</code>. As a special case, a zero cutoff age will result in the removal of all
     * rows from the table via <code>truncate table</code>; a negative cutoff age leaves the table alone.
     * 
     * @throws Throwable
     *             if a problem occurs reading <code>wt.properties</code>, accessing the database, or cleaning one of
     *             the tables
     */
    public static void purgeOldEntries() throws Throwable {
        WTProperties props = WTProperties.getLocalProperties();
        
        List<String> tableNames = new ArrayList<>(Arrays.asList(DEFAULT_TABLES_TO_CLEAN));
        String classNamePlusAdditionalTables = CLASSNAME + ".additionalTables";
        String additionalTableList = props.getProperty(classNamePlusAdditionalTables);
        if (additionalTableList != null) {
            // Split on whitespace. A name that is already in the default list collapses into one
            // entry in the map below.
            tableNames.addAll(Arrays.asList(additionalTableList.split("\\s+")));
        }
        
        // The defaults for the verbose tiers are capped by the general age. For example, a general
        // age of 10 gives 10 for verbose and 4 for very verbose tables. A negative general age
        // leaves the tiers at 15 and 4 rather than skipping them.
        final int maxAgeInDays = props.getProperty(CLASSNAME + ".maxAgeInDays", DEFAULT_GENERAL_TABLE_MAX_AGE_IN_DAYS);
        final int veryVerboseMaxAgeInDays = props.getProperty(CLASSNAME + ".maxAgeInDays.verboseTables",
                maxAgeInDays >= 0 ? Math.min(maxAgeInDays, DEFAULT_VERBOSE_TABLE_MAX_AGE_IN_DAYS)
                        : DEFAULT_VERBOSE_TABLE_MAX_AGE_IN_DAYS);
        // Chained from the verbose value, not the general one. A verbose age of 2 gives a very
        // verbose default of 2.
        final int veryVeryVerboseMaxAgeInDays = props.getProperty(CLASSNAME + ".maxAgeInDays.veryVerboseTables",
                veryVerboseMaxAgeInDays >= 0
                        ? Math.min(veryVerboseMaxAgeInDays, DEFAULT_VERY_VERBOSE_TABLE_MAX_AGE_IN_DAYS)
                        : DEFAULT_VERY_VERBOSE_TABLE_MAX_AGE_IN_DAYS);
        
        // A TreeMap purges tables in sorted, case-sensitive order. Tables with negative ages never
        // enter the map, so they are left untouched.
        Map<String, Integer> tableToMaxAgeInDaysMap = new TreeMap<>();
        tableNames.forEach((Consumer<String>) tableName -> {
            int defaultMaxAgeInDays = defaultVeryVerboseTables.contains(tableName) ? veryVeryVerboseMaxAgeInDays
                    : defaultVerboseTables.contains(tableName) ? veryVerboseMaxAgeInDays : maxAgeInDays;
            // A per-table setting overrides all tier defaults. Setting it to 0 truncates the
            // table, and a negative value skips it.
            int tableMaxAgeInDays = props.getProperty(CLASSNAME + ".table." + tableName + ".maxAgeInDays",
                    defaultMaxAgeInDays);
            if (tableMaxAgeInDays >= 0) {
                tableToMaxAgeInDaysMap.put(tableName, tableMaxAgeInDays);
            }
        });
        
        if (logger.isTraceEnabled()) {
            logger.trace("tableToMaxAgeInDaysMap: " + tableToMaxAgeInDaysMap);
        }
        
        // Requires a current method context that holds a WTConnection.
        MethodContext context = MethodContext.getContext();
        WTConnection wtConnection = (WTConnection) context.getConnection();
        Connection connection = wtConnection.getConnection();
        // If a transaction is already active, this method neither commits nor rolls back. The
        // deletes become part of the caller's transaction.
        boolean transactionActive = wtConnection.isTransactionActive();
        if (logger.isDebugEnabled()) {
            logger.debug("Transaction previously active: " + transactionActive);
        }
        
        // ensure auto-commit setting is previous value upon exit
        long nowMs = System.currentTimeMillis();
        boolean autoCommitPrevious = connection.getAutoCommit();
        // With auto-commit off, each table's work is committed or rolled back as one unit when
        // this method owns the transaction.
        connection.setAutoCommit(false);
        try {
            for (Map.Entry<String, Integer> mapEntry : tableToMaxAgeInDaysMap.entrySet()) {
                String tableName = mapEntry.getKey();
                if (logger.isInfoEnabled()) {
                    logger.info("Purging data from " + tableName + " ...");
                }
                int tableMaxAgeInDays = mapEntry.getValue();
                boolean purgeSucceeded = false;
                try {
                    if (tableMaxAgeInDays > 0) {
                        // The table name is concatenated because identifiers cannot be bind
                        // parameters. Names come only from the default list and from
                        // wt.properties. Each table must have an LE_Timestamp column.
                        String deleteSql = "delete from " + tableName + " where LE_Timestamp < ?";
                        // All tables share one nowMs, so cutoffs do not drift during a long run.
                        // For example, an age of 15 days removes rows older than nowMs minus
                        // 1,296,000,000 ms.
                        long cutoffTimeInMillis = nowMs - TimeUnit.DAYS.toMillis(tableMaxAgeInDays);
                        Timestamp cutoffTimestamp = new Timestamp(cutoffTimeInMillis);
                        try (PreparedStatement preparedStatement = connection.prepareStatement(deleteSql)) {
                            preparedStatement.setTimestamp(1, cutoffTimestamp);
                            int rowCount = preparedStatement.executeUpdate();
                            if (!transactionActive) {
                                connection.commit();
                            }
                            purgeSucceeded = true;
                            if (logger.isInfoEnabled()) {
                                logger.info("Purged " + rowCount + " rows older than "
                                        + MBeanUtilities.renderAsTimestampPlusTimeZone(cutoffTimestamp) + " from "
                                        + tableName);
                            }
                        } catch (Exception e) {
                            // A failure is logged and the loop moves on to the next table.
                            logger.error("Failed to purge old data from " + tableName, e);
                        }
                    } else {
                        String truncateSql = "truncate table " + tableName;
                        try (PreparedStatement preparedStatement = connection.prepareStatement(truncateSql)) {
                            preparedStatement.execute();
                            if (!transactionActive) {
                                connection.commit();
                            }
                            purgeSucceeded = true;
                            if (logger.isInfoEnabled()) {
                                logger.info("Purged all data from " + tableName);
                            }
                        } catch (Exception e) {
                            logger.error("Failed to purge all data from " + tableName, e);
                        }
                    }
                } finally {
                    // Rolls back only when this method owns the transaction. Under an outer
                    // transaction, a failed table's partial work is left to the caller.
                    if (!purgeSucceeded && !transactionActive) {
                        connection.rollback();
                    }
                }
            }
        } finally {
            // Restored even if a rollback throws.
            connection.setAutoCommit(autoCommitPrevious);
        }
    }
    
    /**
     * Checks to see whether there is a recurring task established for invoking {@link #purgeOldEntries()}, and ensures
     * one exists if there isn't. Can be called if for some reason you suspect there is not yet one established; calling
     * more than once should have no adverse effect (e.g. no duplicate tasks will be created). Note that this method is
     * invoked within the constructor.
     */
    public static void ensureRecurringTask() {
        try {
            WTContextBeanHandler.runOperationAsAdmin(null, new CreateTaskIfNeededAction());
        } catch (VirtualMachineError e) {
            throw e;
        } catch (UserNotFoundException e) {
            // The stack trace is attached only at debug level.
            logger.error("Failed to set Administrator (OK if installation)",
                    logger.isDebugEnabled() ? e : null);
        } catch (Throwable t) {
            logger.error("Failed to ensure recurring task for database log table cleaning", t);
        }
    }
    
    /**
     * Helper class that creates a recurring task to delete old database records from a selected set of database tables
     * specified for scheduling on the common schedule queue.
     */
    static final class CreateTaskIfNeededAction implements Callable<Void> {
        
        @SuppressWarnings("null")
        /** {@inheritDoc} */
        @Override public Void call() throws Exception {
            logger.trace("Looking for our scheduled queue");
            ScheduleQueue scheduleQueue = (ScheduleQueue) QueueHelper.manager.getQueue(LOG_TABLE_CLEANER_QUEUE_NAME,
                                                                                       ScheduleQueue.class);
            // If creation fails with WTException, the failure is tolerated when the queue exists
            // afterwards, since something else may have created it concurrently. Otherwise the
            // original exception is rethrown.
            if (scheduleQueue == null) {
                logger.trace("Scheduled queue not found; attempting to create");
                try {
                    StandardQueueService serviceManager = (StandardQueueService) ManagerServiceFactory.getDefault()
                                                                                                      .getManager(StandardQueueService.class);
                    scheduleQueue = serviceManager.createScheduleQueue(LOG_TABLE_CLEANER_QUEUE_NAME, true);
                    if (logger.isTraceEnabled()) {
                        logger.trace("Scheduled queue created: " + scheduleQueue);
                    }
                } catch (WTException e) {
                    logger.trace("Scheduled queue creation failed; check to see if something else created the queue");
                    scheduleQueue = (ScheduleQueue) QueueHelper.manager.getQueue(LOG_TABLE_CLEANER_QUEUE_NAME,
                                                                                 ScheduleQueue.class);
                    if (scheduleQueue == null) {
                        throw e;
                    }
                    logger.trace("Scheduled queue found -- something else created it for us");
                }
            }
            
            ScheduleItem si = ScheduleItem.newScheduleItem();
            si.setQueueName(LOG_TABLE_CLEANER_QUEUE_NAME);
            si.setMethod(CLASSNAME, "purgeOldEntries");
            si.setItemName(LOG_TABLE_CLEANER_SCHEDULE_NAME);
            // first run is one interval after midnight tomorrow morning
            final TimeZone tz = WTContext.getContext().getTimeZone();
            long firstTodayMorning = MBeanUtilities.getMidnightTomorrowMorning(tz);
            // The start is the returned midnight value plus one interval of 86,400,000 ms.
            si.setStartDate(new Timestamp(firstTodayMorning + TimeUnit.DAYS.toMillis(PURGE_TASK_INTERVAL_DAYS)));
            si.setMeasurementUnit(3);
            si.setPeriodicity(PURGE_TASK_INTERVAL_DAYS);
            
            si.setToBeRun(-1);
            si.setImmediateMode(true);
            si.setPrincipalRef(WTPrincipalReference.newWTPrincipalReference(SessionHelper.manager.getAdministrator()));
            logger.trace("Attempting to ensure scheduled item");
            // addItemUnique keeps repeated constructor or ensureRecurringTask calls from
            // scheduling duplicates.
            StandardSchedulingService.addItemUnique(si, null, null);
            logger.trace("Scheduled item ensured");
            
            return null;
        }
    }
}
