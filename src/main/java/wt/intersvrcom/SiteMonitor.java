/*
 * Monitors whether each configured site URL answers, and exposes the results as a
 * notification-emitting MBean along with JMX access to the other sites. A periodic task calls
 * performPingsAndUpdate. That method takes a timestamp pseudo lock in a shared cache, groups site
 * names by URL and pings each URL, inline when there is one URL and on a small growable pool
 * otherwise. Each result is folded into a per-URL SiteStatusData that accumulates up-time,
 * down-time and response statistics. Status changes raise JMX notifications, and getSiteStatusInfo
 * turns the cached map into open-type composite data. Settings, the status map and the lock all
 * live in SiteMonitorCache under three keys, so they are read back from the cache each time rather
 * than held in fields.
 */
package wt.intersvrcom;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.management.AttributeList;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularType;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.cache.CacheManager;
import wt.fv.FvHelper;
import wt.fv.Vault;
import wt.fv.master.MasterHelper;
import wt.httpgw.GatewayAuthenticator;
import wt.httpgw.HTTPUtils;
import wt.httpgw.WTContextBeanHandler;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.NamedThreadFactory;
import wt.jmx.core.PeriodicTaskSupport;
import wt.jmx.core.SelfAwareMBean;
import wt.jmx.core.mbeans.JmxVisitorUtilities;
import wt.jmx.core.mbeans.JmxVisitorUtilities.GetAttributesVisitor;
import wt.jmx.core.mbeans.JmxVisitorUtilities.InvokeInfoOpVisitor;
import wt.jmx.core.mbeans.JmxVisitorUtilities.InvokeVisitor;
import wt.jmx.core.mbeans.JmxVisitorUtilities.JmxConnectionVisitor;
import wt.jmx.core.mbeans.JmxVisitorUtilities.NamedResult;
import wt.jmx.core.mbeans.JmxVisitorUtilities.NamedResultCallable;
import wt.jmx.core.mbeans.JmxVisitorUtilities.SetAttributesVisitor;
import wt.log4j.Log4jUtilities;
import wt.log4j.LogR;
import wt.method.MethodServerWaiter;
import wt.method.RemoteMethodServer;
import wt.services.ManagerServiceFactory;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;

/**
 * Singleton MBean: newSiteMonitor creates it, and onStart publishes it through the volatile
 * instance field. Listener registration and notification sending are delegated to an internal
 * NotificationBroadcasterSupport.
 */
public final class SiteMonitor extends SelfAwareMBean implements SiteMonitorMBean, NotificationEmitter {

    /**
     * Divisor that turns stored millisecond values into the double seconds the getters expose; for
     * example, 3000 ms reads as 3.0.
     */
    private static final double MILLIS_PER_SECOND = 1.0E3D;
    private static final long MILLIS_PER_SECOND_AS_LONG = 1000L;

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(intersvrcomResource.class.getName());

    /**
     * Key/value pairs appended to the MBean's object name through getObjectNameSuffix.
     */
    public static final String[][] OBJECT_NAME_POSTFIX = { { "wt.subsystem", "Monitors" }, { "wt.monitorType", "VaultSites" } };

    /**
     * Lazily builds the singleton and the shared cache, then reads wt.intersvrcom.pingWaitCount
     * (default 10) and wt.intersvrcom.sitePing (default true). It seeds the cached settings with
     * wt.intersvrcom.pingInterval (default 300) only when no settings object is cached yet, so
     * values already stored in the cache are kept. Each failure path clears instance so a later
     * call starts over.
     */
    public static SiteMonitor newSiteMonitor() throws WTException {
        if (instance == null) {
            try {
                instance = new SiteMonitor();
            } catch (NotCompliantMBeanException e) {
                throw new IllegalArgumentException(e);
            }
            try {
                _siteMonitorCache = new SiteMonitorCache();

            } catch (RemoteException e) {
                // Clears the half-built instance so the next call retries instead of returning an
                // instance whose cache was never created.
                instance = null;
                throw new WTException(e);
            }

            try {
                WTProperties props = WTProperties.getLocalProperties();
                instance.pingWaitCount = props.getProperty("wt.intersvrcom.pingWaitCount", 10);
                instance.shouldPerformPingsForMS = props.getProperty("wt.intersvrcom.sitePing", true);
                // A settings object already present in the cache takes precedence over the local
                // properties.
                SiteMonitorCacheData _siteMonitorCacheData = (SiteMonitorCacheData) _siteMonitorCache.get(SITEMONITOR_DATA_CACHEKEY);
                if (_siteMonitorCacheData == null) {
                    _siteMonitorCacheData = new SiteMonitorCacheData();
                    _siteMonitorCacheData.pingInterval = props.getProperty("wt.intersvrcom.pingInterval", 300);
                    _siteMonitorCache.put(SITEMONITOR_DATA_CACHEKEY, _siteMonitorCacheData);
                }
            } catch (Throwable t) {
                logger.error("newSiteMonitor : Error initializing", t);
                instance = null;
                // Any other failure is logged and rethrown as an Error after instance has been
                // cleared.
                throw new ExceptionInInitializerError(t);
            }
        }
        return instance;
    }

    private SiteMonitor() throws NotCompliantMBeanException, WTException {
        super(SiteMonitorMBean.class);
        // Lets visitor threads end after 15 idle seconds even though they are core threads, so an
        // idle monitor keeps no visitor threads alive.
        siteVisitorPool.allowCoreThreadTimeOut(true);
        // The periodic task gets a fresh PingAllSitesTask from createTask; the task's body is
        // performPingsAndUpdate.
        pingAllSitesTask = new PeriodicTaskSupport(getClass().getName() + ".timer", true, 300, 0, true) {
            protected Runnable createTask() {
                return new PingAllSitesTask();
            }
        };
        notificationEmitter = new NotificationBroadcasterSupport();
        // Serializes whole multi-URL ping rounds within this JVM; the cache pseudo lock is a
        // separate guard shared through the cache.
        pingAllSitesLock = new Object();
    }

    /**
     * Replaces the generated type of the SiteStatusInfo attribute with overallSiteCompDataType, so
     * JMX clients see the open type that getSiteStatusInfo actually returns.
     */
    protected MBeanInfo createMBeanInfo(MBeanInfo generatedBeanInfo) {
        Map<String, OpenType<?>> map = Collections.singletonMap("SiteStatusInfo", overallSiteCompDataType);
        return MBeanUtilities.fixOpenMBeanAttrInfo(super.createMBeanInfo(generatedBeanInfo), map);
    }

    public String[][] getObjectNameSuffix() {
        return OBJECT_NAME_POSTFIX;
    }

    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException {
        notificationEmitter.addNotificationListener(listener, filter, handback);
    }

    public MBeanNotificationInfo[] getNotificationInfo() {
        // Advertises both notification types that sendNotification can emit.
        String types[] = { NO_RESPONSE_FROM_SITE_NOTIF_TYPE, SITE_RESPONDING_AGAIN_NOTIF_TYPE };
        MBeanNotificationInfo info = new MBeanNotificationInfo(types, Notification.class.getName(), RESOURCE.getString("13"));
        return new MBeanNotificationInfo[] { info };
    }

    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
        notificationEmitter.removeNotificationListener(listener);
    }

    public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws ListenerNotFoundException {
        notificationEmitter.removeNotificationListener(listener, filter, handback);
    }

    // ---------------------------------------------------------------------
    // Settings
    // ---------------------------------------------------------------------

    private static SiteMonitorCacheData getValidationData() {
        // Returns the settings object from the cache. When it is absent, a new one is created with
        // the configured ping interval and cached. If the properties cannot be read, the new
        // object is returned uncached, with a ping interval of 0 and the default 3000 ms and 12000
        // ms timeouts.
        SiteMonitorCacheData _siteMonitorCacheData = (SiteMonitorCacheData) _siteMonitorCache.get(SITEMONITOR_DATA_CACHEKEY);
        if (_siteMonitorCacheData == null) {
            try {
                _siteMonitorCacheData = new SiteMonitorCacheData();
                _siteMonitorCacheData.pingInterval = WTProperties.getLocalProperties().getProperty("wt.intersvrcom.pingInterval", 300);
                _siteMonitorCache.put(SITEMONITOR_DATA_CACHEKEY, _siteMonitorCacheData);
            } catch (IOException ioe) {
                logger.debug("SiteMonitor : could not read properties ", ioe);
            }
        }
        return _siteMonitorCacheData;
    }

    /**
     * Stored milliseconds divided into seconds; a negative setting is stored as -1 and therefore
     * reads back as -0.001.
     */
    public double getConnectTimeoutSeconds() {
        return getValidationData().connectTimeoutMillis / MILLIS_PER_SECOND;
    }

    /**
     * Converts seconds to whole milliseconds. Any negative value becomes -1, 2.5 becomes 2500, and
     * 0 stays 0. A tiny positive value such as 0.0004 rounds to 0 and is then raised to 1, so a
     * positive request never becomes 0.
     */
    public void setConnectTimeoutSeconds(double timeoutSeconds) {
        int timeout;
        if (timeoutSeconds < 0.0D)
            timeout = -1;
        else {
            timeout = (int) Math.round(MILLIS_PER_SECOND * timeoutSeconds);
            if (timeout == 0 && timeoutSeconds > 0.0D)
                timeout = 1;
        }
        // The shared object is changed and then put back, so the new value is written to the cache
        // and not only to the local reference.
        SiteMonitorCacheData _siteMonitorCacheData = getValidationData();
        _siteMonitorCacheData.connectTimeoutMillis = timeout;
        _siteMonitorCache.put(SITEMONITOR_DATA_CACHEKEY, _siteMonitorCacheData);
    }

    public double getReadTimeoutSeconds() {
        return getValidationData().readTimeoutMillis / MILLIS_PER_SECOND;
    }

    /**
     * Same conversion as setConnectTimeoutSeconds, applied to the read timeout: negative becomes
     * -1, and a positive value that rounds to 0 becomes 1.
     */
    public void setReadTimeoutSeconds(double timeoutSeconds) {
        int timeout;
        if (timeoutSeconds < 0.0D)
            timeout = -1;
        else {
            timeout = (int) Math.round(MILLIS_PER_SECOND * timeoutSeconds);
            if (timeout == 0 && timeoutSeconds > 0.0D)
                timeout = 1;
        }
        SiteMonitorCacheData _siteMonitorCacheData = getValidationData();
        _siteMonitorCacheData.readTimeoutMillis = timeout;
        _siteMonitorCache.put(SITEMONITOR_DATA_CACHEKEY, _siteMonitorCacheData);
    }

    public int getPingIntervalSeconds() {
        return getValidationData().pingInterval;
    }

    /**
     * Stores the interval in the cache and reschedules the local periodic task immediately;
     * performPingsAndUpdate also reapplies the cached value after every tick.
     */
    public void setPingIntervalSeconds(int seconds) {
        SiteMonitorCacheData _siteMonitorCacheData = getValidationData();
        _siteMonitorCacheData.pingInterval = seconds;
        _siteMonitorCache.put(SITEMONITOR_DATA_CACHEKEY, _siteMonitorCacheData);
        pingAllSitesTask.setTaskIntervalSeconds(seconds);
    }

    public String getLoggerName() {
        return logger.getName();
    }

    public String getLoggerLevel() {
        return Log4jUtilities.getLevelAsString(logger);
    }

    public void setLoggerLevel(String level) {
        Log4jUtilities.setLoggerLevel(logger, level);
    }

    public String getSiteStatus(String siteURL) throws Exception {
        Map<String, SiteStatusData> urlToSiteStatusMap = getUrlToSiteStatusMap();
        SiteStatusData ssd;
        if (urlToSiteStatusMap == null)
            ssd = null;
        else {
            // The map is shared with pinger threads, which look up and insert entries under this
            // same monitor.
            synchronized (urlToSiteStatusMap) {
                ssd = urlToSiteStatusMap.get(siteURL);
            }
        }
        return ssd == null ? null : ssd.lastStatus;
    }

    /**
     * Builds the overall composite: all known site names, the names whose last status is not "OK",
     * and one table row per pinged URL keyed by url. Returns null when no status map can be found.
     */
    public CompositeData getSiteStatusInfo() throws Exception {
        Map<String, SiteStatusData> urlToSiteStatusMap = getUrlToSiteStatusMap();
        if (urlToSiteStatusMap == null)
            return null;
        // Copy the collection so that the SiteStatusData instances, which other threads
        // can mutate, are each accessed under their own lock below.
        Collection<SiteStatusData> ssdCollection;
        synchronized (urlToSiteStatusMap) {
            ssdCollection = new ArrayList<SiteStatusData>(urlToSiteStatusMap.values());
        }

        int size = ssdCollection.size();
        Set<String> siteNamesSet = MBeanUtilities.newHashSet(size, 0.75F);
        Set<String> unreachableSiteNamesSet = MBeanUtilities.newHashSet(size, 0.75F);
        TabularData table = MBeanUtilities.newTabularDataSupport(siteStatusTableDataType, size, 0.75F);
        for (SiteStatusData ssd : ssdCollection) {
            synchronized (ssd) {
                // Skips entries that a pinger has created but not yet filled with a status.
                if (!ssd.isInited())
                    continue;
                // toCompositeData returns null on a WTException from the site or vault lookup, or
                // on an OpenDataException. The row is then left out, but the site's names still
                // count below.
                CompositeData cd = ssd.toCompositeData();
                if (cd != null)
                    table.put(cd);
                siteNamesSet.addAll(ssd.siteNames);
                // Any status other than "OK" counts as unreachable, including "OFFLINE" and
                // "READ-ONLY".
                if (!ssd.siteIsOkay())
                    unreachableSiteNamesSet.addAll(ssd.siteNames);
            }
        }
        String[] unreachableSiteNames = unreachableSiteNamesSet.toArray(new String[unreachableSiteNamesSet.size()]);
        return new CompositeDataSupport(overallSiteCompDataType, overallSiteCompDataFieldNames,
                new Object[] { siteNamesSet.toArray(new String[siteNamesSet.size()]), unreachableSiteNames, table });
    }

    /**
     * Starts periodic pinging and makes this object the one getInstance returns.
     */
    protected void onStart() {
        super.onStart();
        pingAllSitesTask.start();
        instance = this;
    }

    /**
     * Stops the timer first so no new round begins, then shuts down the parked pinger executor. A
     * round still running holds its executor in a local variable. In its finally block it parks
     * that executor again only if the field is empty and isStarted() is true; otherwise it shuts
     * it down.
     */
    protected void onStop() {
        pingAllSitesTask.stop();
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
        super.onStop();
    }

    public static SiteMonitor getInstance() {
        return instance;
    }

    public Timestamp getLastResetTime() {
        return getValidationData().lastResetTime;
    }

    /**
     * Zeroes every site's counters and records the reset time, guarded by the same cache pseudo
     * lock as pinging. Does nothing when the status map is unavailable or a fresh lock is held.
     */
    public void resetStatistics() {
        Map<String, SiteStatusData> urlToSiteStatusMap = getUrlToSiteStatusMap();
        if (urlToSiteStatusMap == null || isLocked())
            return;

        // Pseudo lock: the current time is written under the lock key and read back. If the value
        // read back is a different writer's timestamp, that writer won and this call returns
        // without resetting.
        Long tempLockObject = Long.valueOf(System.currentTimeMillis());
        _siteMonitorCache.put(SITEMONITOR_LOCK_CACHEKEY, tempLockObject); // pseudo lock

        Long o = (Long) _siteMonitorCache.get(SITEMONITOR_LOCK_CACHEKEY);
        if (!tempLockObject.equals(o))
            return;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());

            Collection<SiteStatusData> ssdCollection;
            synchronized (urlToSiteStatusMap) {
                ssdCollection = new ArrayList<SiteStatusData>(urlToSiteStatusMap.values());
            }
            // SiteStatusData.resetStatistics is synchronized on the entry, the same monitor
            // pingUpdateStatsAndNotify holds, so each zeroing happens wholly before or after a
            // concurrent update.
            for (SiteStatusData ssd : ssdCollection)
                ssd.resetStatistics();

            SiteMonitorCacheData _siteMonitorCacheData = getValidationData();
            synchronized (_siteMonitorCacheData) {
                _siteMonitorCacheData.lastResetTime = now;
                _siteMonitorCache.put(SITEMONITOR_DATA_CACHEKEY, _siteMonitorCacheData);
            }
            // Writing the map back stores the zeroed counters in the cache.
            synchronized (urlToSiteStatusMap) {
                _siteMonitorCache.put(SITEMONITOR_STATUS_CACHEKEY, urlToSiteStatusMap);
            }
        } finally {
            // The lock key is removed even when a step throws.
            _siteMonitorCache.remove(SITEMONITOR_LOCK_CACHEKEY);
        }
    }

    // ---------------------------------------------------------------------
    // Timer logic and pinging
    // ---------------------------------------------------------------------

    private Map<String, SiteStatusData> getUrlToSiteStatusMap() {
        // Reads the status map. When it is absent, waits while a lock holder may be about to store
        // it, then reads once more. The map stays absent until the first ping round has stored it.
        Map<String, SiteStatusData> urlToSiteStatusMap = (Map<String, SiteStatusData>) _siteMonitorCache.get(SITEMONITOR_STATUS_CACHEKEY);
        if (urlToSiteStatusMap == null) {
            isLockedWait();
            urlToSiteStatusMap = (Map<String, SiteStatusData>) _siteMonitorCache.get(SITEMONITOR_STATUS_CACHEKEY);
            if (urlToSiteStatusMap == null)
                logger.error("getUrlToSiteStatusMap : could not get site status. OK if less 2 ping intervals from startup - startup delay");
        }
        return urlToSiteStatusMap;
    }

    /**
     * Polls the lock once per second, at most pingWaitCount times (about 10 s with the default).
     * It stops early as soon as no fresh lock is seen and returns whether a lock is still held. An
     * interrupted sleep is logged and the loop continues.
     */
    private boolean isLockedWait() {
        for (int i = 0; i < pingWaitCount; i++) {
            if (!isLocked())
                break;

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                logger.warn("SiteMonitor.isLockedWait intterupted", e);
            }
        }
        return isLocked();
    }

    /**
     * A lock counts only while its timestamp is younger than lockStaleTime. A lock entry that was
     * never removed therefore stops blocking after five minutes.
     */
    private static boolean isLocked() {
        boolean lockedFlag = false;
        Long lockObject = (Long) _siteMonitorCache.get(SITEMONITOR_LOCK_CACHEKEY);

        if (lockObject != null && System.currentTimeMillis() - lockObject.longValue() < lockStaleTime) {
            lockedFlag = true;
        }
        return lockedFlag;
    }

    /**
     * True once more than pingInterval seconds have passed since the last round recorded in the
     * cache; an interval of 300 needs more than 300000 ms. While lastPingTimeMillis is still 0,
     * the check passes at once.
     */
    private boolean isReadyForPings() throws Exception {
        SiteMonitorCacheData _siteMonitorCacheData = getValidationData();
        synchronized (_siteMonitorCacheData) {
            return System.currentTimeMillis() - _siteMonitorCacheData.lastPingTimeMillis > _siteMonitorCacheData.pingInterval * 1000;
        }
    }

    /**
     * Runs on each timer tick when pinging is enabled. If the interval has elapsed and no fresh
     * lock exists, it takes the pseudo lock and pings all sites. In every enabled case it then
     * reschedules the task from the cached interval with no first delay, so interval changes
     * stored in the cache take effect.
     */
    private void performPingsAndUpdate() throws Exception {

        if (shouldPerformPingsForMS) {
            if (isReadyForPings() && !isLocked()) {

                // Same write-and-read-back pseudo lock as resetStatistics; it is released in the
                // finally block whatever pingAllSites does.
                Long tempLockObject = Long.valueOf(System.currentTimeMillis());
                _siteMonitorCache.put(SITEMONITOR_LOCK_CACHEKEY, tempLockObject); // pseudo lock
                Long o = (Long) _siteMonitorCache.get(SITEMONITOR_LOCK_CACHEKEY);

                if (tempLockObject.equals(o)) {
                    try {
                        pingAllSites();
                    } finally {
                        _siteMonitorCache.remove(SITEMONITOR_LOCK_CACHEKEY);
                    }
                }
            }

            int pingInterval = getValidationData().pingInterval;
            pingAllSitesTask.setFirstExecutionDelaySeconds(0);
            pingAllSitesTask.setTaskIntervalSeconds(pingInterval);
        }
    }

    private static final ThreadFactory PINGER_THREAD_FACTORY = new NamedThreadFactory(SiteMonitor.class.getName() + ".pinger", true);

    /**
     * Upper bound on pinger threads when a round grows its pool.
     */
    private static final int MAX_PING_THREADS = 4;

    /**
     * Runs one ping round: builds the URL-to-names map, drops status entries for URLs no longer
     * configured, pings every URL, and writes the updated map and the round time back to the
     * cache.
     */
    private void pingAllSites() throws Exception {
        Map<String, Set<String>> urlStringToSiteNamesMap = getURLStringToSiteNamesMap();

        int siteCount = urlStringToSiteNamesMap.size();
        // Read straight from the cache; getUrlToSiteStatusMap would poll the lock that this round
        // itself holds.
        Map<String, SiteStatusData> urlToSiteStatusMap = (Map<String, SiteStatusData>) _siteMonitorCache.get(SITEMONITOR_STATUS_CACHEKEY);
        if (urlToSiteStatusMap == null)
            urlToSiteStatusMap = new HashMap<String, SiteStatusData>();

        Set<String> currentSites = urlStringToSiteNamesMap.keySet();
        synchronized (urlToSiteStatusMap) {
            // retainAll on the key view removes entries whose URL is no longer among the
            // configured sites.
            urlToSiteStatusMap.keySet().retainAll(currentSites);
        }

        // With two or more URLs, pings run on worker threads; zero or one URL is pinged inline on
        // the timer thread.
        if (siteCount > 1) {
            synchronized (pingAllSitesLock) {
                ThreadPoolExecutor localExec;
                // Takes the parked executor and clears the field so nothing else uses it during
                // this round. When none is parked, a new single-thread pool is created.
                synchronized (this) {
                    localExec = executor;
                    if (localExec == null)
                        localExec = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                                PINGER_THREAD_FACTORY);
                    else
                        executor = null;
                }
                try {
                    // Each Pinger counts down exactly once, even on failure, so the latch reaches
                    // zero once every URL has been tried.
                    CountDownLatch countDownLatch = new CountDownLatch(siteCount);
                    for (Map.Entry<String, Set<String>> me : urlStringToSiteNamesMap.entrySet()) {
                        String url = me.getKey();
                        Pinger pinger = new Pinger(url, me.getValue(), countDownLatch, urlToSiteStatusMap);
                        localExec.submit(pinger, null);
                    }

                    // Escalation: the round starts with one thread. After 750 ms, if more than one
                    // URL is left, the pool grows to 2 threads. After another 750 ms, if more than
                    // two are left, it grows to min(remaining, 4). For example, 10 URLs with 8
                    // then 5 left run on 2 and then 4 threads. With exactly one URL left after the
                    // first wait, the round simply waits without growing.
                    if (!countDownLatch.await(750L, TimeUnit.MILLISECONDS)) {
                        boolean incremented = false;
                        long remainingSiteCount = countDownLatch.getCount();
                        if (remainingSiteCount > 1L) {
                            // Try to get more workers.
                            localExec.setMaximumPoolSize(2);
                            localExec.setCorePoolSize(2);
                            incremented = true;
                        }
                        if (incremented) {
                            if (!countDownLatch.await(750L, TimeUnit.MILLISECONDS)) {
                                remainingSiteCount = countDownLatch.getCount();
                                if (remainingSiteCount > 2L) {
                                    // Try to get still more workers.
                                    int max = remainingSiteCount < MAX_PING_THREADS ? (int) remainingSiteCount : MAX_PING_THREADS;
                                    localExec.setMaximumPoolSize(max);
                                    localExec.setCorePoolSize(max);
                                }
                                // After the second escalation step, waits without a time limit for
                                // the remaining pings.
                                countDownLatch.await();
                            }
                        } else
                            countDownLatch.await();
                    }
                } finally {
                    // Shrinks back to one thread before the executor is parked for the next round.
                    localExec.setCorePoolSize(1);
                    localExec.setMaximumPoolSize(1);

                    // Return local executor for immediate reuse, if possible.
                    synchronized (this) {
                        // The executor is parked for reuse only if no other executor was stored
                        // meanwhile and the MBean is still started; otherwise it is shut down.
                        if (executor == null && isStarted())
                            executor = localExec;
                        else
                            localExec.shutdown();
                    }
                }
            }
        } else {
            // Zero or one URL: pinged directly on the calling thread, so no executor is needed.
            for (Map.Entry<String, Set<String>> me : urlStringToSiteNamesMap.entrySet()) {
                String url = me.getKey();
                pingUpdateStatsAndNotify(url, me.getValue(), urlToSiteStatusMap);
            }
        }

        // Stores the map, including every change made by the pinger threads, in the cache.
        synchronized (urlToSiteStatusMap) {
            _siteMonitorCache.put(SITEMONITOR_STATUS_CACHEKEY, urlToSiteStatusMap);
        }

        // Records when the round finished; isReadyForPings measures the interval from this time.
        SiteMonitorCacheData _siteMonitorCacheData = getValidationData();
        synchronized (_siteMonitorCacheData) {
            _siteMonitorCacheData.lastPingTimeMillis = System.currentTimeMillis();
            _siteMonitorCache.put(SITEMONITOR_DATA_CACHEKEY, _siteMonitorCacheData);
        }
    }

    /**
     * Pings one URL on a pool thread and always counts down the latch, logging any exception, so
     * pingAllSites is never left waiting on a failed ping.
     */
    final class Pinger implements Runnable {
        private final String siteURLString;
        private final Set<String> siteNames;
        private final CountDownLatch countDownLatch;
        private final Map<String, SiteStatusData> urlToSiteStatusMap;

        Pinger(final String siteURLString, final Set<String> siteNames, final CountDownLatch countDownLatch,
                final Map<String, SiteStatusData> urlToSiteStatusMap) {
            this.siteURLString = siteURLString;
            this.siteNames = siteNames;
            this.countDownLatch = countDownLatch;
            this.urlToSiteStatusMap = urlToSiteStatusMap;
        }

        public void run() {
            try {
                pingUpdateStatsAndNotify(siteURLString, siteNames, urlToSiteStatusMap);
            } catch (Exception e) {
                issueLogger.error("Exception occured while pinging site", e);
            } finally {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Pings one URL, folds the result into its SiteStatusData, and sends a notification when the
     * status changed. The map lock is held only to find or create the entry. Statistics are
     * updated under the entry's own lock, and the notification is sent after both locks are
     * released.
     */
    private void pingUpdateStatsAndNotify(final String siteURLString, final Set<String> siteNames, final Map<String, SiteStatusData> urlToSiteStatusMap)
            throws Exception {
        SitePingData spd = ping(siteURLString, siteNames);

        boolean siteIsOkay = spd.siteIsOkay();
        SiteStatusData ssd;
        boolean notifyHere;
        synchronized (urlToSiteStatusMap) {
            ssd = urlToSiteStatusMap.get(siteURLString);
            // At this point notifyHere marks a newly created entry; further down it is reassigned
            // to mean "send a notification".
            notifyHere = ssd == null;
            if (notifyHere) {
                ssd = new SiteStatusData(siteURLString);
                urlToSiteStatusMap.put(siteURLString, ssd);
            }
        }

        CompositeData userData;
        synchronized (ssd) {
            long millisBetweenPings;
            boolean wasOkay;
            if (!notifyHere) {
                // wasOkay is set to the negation of the previous status, so siteIsOkay == wasOkay
                // below holds exactly when the status flipped.
                wasOkay = !ssd.siteIsOkay();
                // Time since this entry's previous ping, which is credited to up-time or down-time
                // below.
                millisBetweenPings = spd.lastPingTimeMillis - ssd.lastPingTimeMillis;
                if (millisBetweenPings < 0) {
                    if (issueLogger.isEnabledFor(Level.WARN)) {
                        issueLogger.warn("pingUpdateStatsAndNotify: millisBetweenPings found to be negative.");
                        issueLogger.warn("pingUpdateStatsAndNotify: pingData.lastPingTimeMillis :" + spd.lastPingTimeMillis
                                + " and siteStatusData.lastPingTimeMillis :" + ssd.lastPingTimeMillis);
                        issueLogger.warn("pingUpdateStatsAndNotify: This ping reading will be ignored.");
                    }
                    // A negative interval means this result is older than the one stored. It is
                    // discarded without touching counters or sending a notification.
                    return;
                }
                if (siteIsOkay == wasOkay) {
                    // The status changed between pings: split the interval evenly between up- and down-time.
                    long halfMillis = millisBetweenPings / 2L; // rounded down
                    ssd.upTimeMillis += millisBetweenPings - halfMillis;
                    ssd.downTimeMillis += halfMillis;
                } else {
                    // The status is unchanged: the whole interval counts toward it.
                    if (siteIsOkay)
                        ssd.upTimeMillis += millisBetweenPings;
                    else
                        ssd.downTimeMillis += millisBetweenPings;
                }
            } else {
                // With wasOkay false, the check below notifies only when the first ping is not OK.
                // A new site that fails raises a no-response notification, while a new site that
                // is OK stays silent.
                wasOkay = false;
                // First ping of this site: assume an initial duration for the current state.
                if (siteIsOkay)
                    ssd.upTimeMillis = SiteStatusData.INITIAL_ASSUMED_METRIC_DURATION_MILLIS;
                else
                    ssd.downTimeMillis = SiteStatusData.INITIAL_ASSUMED_METRIC_DURATION_MILLIS;
            }

            // Only OK pings feed the average response time; a failed probe's elapsed time is kept
            // only as the last response time.
            if (siteIsOkay) {
                ssd.sumOfSuccessfulPingMillis += spd.lastResponseTimeMillis;
                ssd.nSuccessfulPings++;
            }

            ssd.siteNames = spd.siteNames;
            ssd.lastStatus = spd.lastStatus;
            ssd.lastResponseTimeMillis = spd.lastResponseTimeMillis;
            ssd.lastPingTimeMillis = spd.lastPingTimeMillis;
            // nPings counts every recorded ping, failures included.
            ssd.nPings++;

            // True when the status flipped or a new site failed. The composite data is built while
            // the entry is still locked, so it reflects this update consistently.
            notifyHere = siteIsOkay == wasOkay;
            if (notifyHere)
                userData = ssd.toCompositeData();
            else
                userData = null;
        }

        // Sent outside both locks, so listeners do not block pingers or readers of the map.
        if (notifyHere)
            sendNotification(siteURLString, userData, siteIsOkay);
    }

    /**
     * Emits a responding-again notification when the site is OK and a no-response notification
     * otherwise. It carries a localized message with the URL and the entry's composite data,
     * possibly null, as user data.
     */
    private void sendNotification(final String siteURLString, final CompositeData userData, final boolean siteIsOkay) {
        Notification notification = new Notification(siteIsOkay ? SITE_RESPONDING_AGAIN_NOTIF_TYPE : NO_RESPONSE_FROM_SITE_NOTIF_TYPE, getObjectName(),
                MBeanUtilities.getNotificationSequenceNumber(), MBeanUtilities
                        .formatMessage(siteIsOkay ? RESOURCE.getString("30")
                                : RESOURCE.getString("14"), new Object[] { siteURLString }));
        notification.setUserData(userData);
        notificationEmitter.sendNotification(notification);
    }

    /**
     * Classifies one site: an offline site is "OFFLINE", a read-only one is "READ-ONLY", and only
     * otherwise is it probed over HTTP. Returns the status, the start time and the response time
     * in a new SitePingData; a WTException from the site lookup propagates.
     */
    public SitePingData ping(final String siteURLString, final Set<String> siteNames) throws WTException {
        long lastResponseTimeMillis = 0;
        String lastStatus;
        final long lastPingTimeMillis = System.currentTimeMillis();
        final SiteMonitorCacheData _siteMonitorCacheData = getValidationData();
        int connectTimeoutMillis = _siteMonitorCacheData.connectTimeoutMillis;
        int readTimeoutMillis = _siteMonitorCacheData.readTimeoutMillis;

        Site site;

        try {
            site = InterSvrComHelper.service.getSite(siteURLString);
        } catch (WTException wte) {
            throw wte;
        }

        // first check if the site is offline
        if (AbstractSite.OFFLINE == site.getStatus())
            lastStatus = "OFFLINE";
        // next, check if the site is read only
        else if (site.isReadOnly())
            lastStatus = "READ-ONLY";
        else {
            lastStatus = "OK";
            // A negative result is treated as no response. The response time then becomes the wall
            // time the failed attempt took, and further probes narrow down which tier failed.
            lastResponseTimeMillis = HTTPUtils.pingMillis(getURL(siteURLString + "/wt.httpgw.HTTPServer/ping"),
                    connectTimeoutMillis, readTimeoutMillis);
            if (lastResponseTimeMillis < 0) {
                lastResponseTimeMillis = System.currentTimeMillis() - lastPingTimeMillis;

                // the site is not responding. lets do a little more trouble shooting
                String forwardTag;
                try {
                    forwardTag = WTProperties.getLocalProperties().getProperty("wt.servlet.forwardTag", DEFAULT_FORWARD_TAG);
                } catch (IOException e) {
                    forwardTag = DEFAULT_FORWARD_TAG;
                }
                // If the forward-tag JSP page answers, the web tier is reachable but the method
                // server behind it is not.
                long methodServerPingTime = HTTPUtils.pingMillis(getURL(siteURLString + forwardTag + "/wtcore/test/dynAnon.jsp"),
                        connectTimeoutMillis, readTimeoutMillis);
                if (methodServerPingTime >= 0) {
                    lastStatus = "METHOD SERVER NOT RESPONDING";
                } else {
                    int n = siteURLString.lastIndexOf('/');
                    String staticURL;
                    if (n > 0 && siteURLString.substring(0, n).endsWith("/servlet")) {
                        staticURL = siteURLString.substring(0, n - 8) + "/wtcore/test/staticAnon.html";
                        long servletEnginePingTime = HTTPUtils.pingMillis(getURL(staticURL), connectTimeoutMillis, readTimeoutMillis);
                        if (servletEnginePingTime >= 0) {
                            lastStatus = "SERVLET ENGINE NOT RESPONDING";
                        } else
                            lastStatus = "SITE NOT RESPONDING";
                    } else {
                        lastStatus = "SITE NOT RESPONDING";
                    }
                }
            }
        }

        SitePingData spd = new SitePingData(siteURLString);
        spd.siteNames = siteNames;
        spd.lastPingTimeMillis = lastPingTimeMillis;
        spd.lastStatus = lastStatus;
        spd.lastResponseTimeMillis = lastResponseTimeMillis;

        // Offline and read-only sites are not logged; OK results go to info and every failure
        // status to error.
        if (AbstractSite.OFFLINE != site.getStatus() && !site.isReadOnly()) {
            if (spd.siteIsOkay())
                logger.info(spd);
            else
                logger.error(spd);
        }
        return spd;
    }

    /**
     * Single-site JMX operations: the trailing slash is stripped, a connection is opened, the
     * visitor runs, and the connection is always closed.
     */
    public AttributeList getAttributesFromRemoteSite(final String siteUrlString, final boolean simplify, final ObjectName objectName,
            final String[] attributeNames) throws Exception {
        return visitRemoteSite(removeTrailingSlash(siteUrlString), simplify, new GetAttributesVisitor(objectName, attributeNames));
    }

    /**
     * Multi-site forms run the visitor against every site except the local master in parallel.
     * They return a map from URL to result, or to the Throwable that site raised.
     */
    public Map<String, Object> getAttributesFromRemoteSites(final boolean simplify, final ObjectName objectName, final String[] attributeNames)
            throws Exception {
        return visitRemoteSites(simplify, new GetAttributesVisitor(objectName, attributeNames));
    }

    public AttributeList setAttributesInRemoteSite(final String siteUrlString, final boolean simplify, final ObjectName objectName,
            final AttributeList attributes) throws Exception {
        return visitRemoteSite(removeTrailingSlash(siteUrlString), simplify, new SetAttributesVisitor(objectName, attributes));
    }

    public Map<String, Object> setAttributesInRemoteSites(final boolean simplify, final ObjectName objectName, final AttributeList attributes)
            throws Exception {
        return visitRemoteSites(simplify, new SetAttributesVisitor(objectName, attributes));
    }

    public Object invokeInRemoteSite(final String siteUrlString, final boolean simplify, final ObjectName objectName, final String operationName,
            final Object[] params, final String[] signature) throws Exception {
        return visitRemoteSite(removeTrailingSlash(siteUrlString), simplify, new InvokeVisitor(objectName, operationName, params, signature));
    }

    public Map<String, Object> invokeInRemoteSites(final boolean simplify, final ObjectName objectName, final String operationName, final Object[] params,
            final String[] signature) throws Exception {
        return visitRemoteSites(simplify, new InvokeVisitor(objectName, operationName, params, signature));
    }

    public Object invokeInfoOpInRemoteSite(final String siteUrlString, final boolean simplify, final ObjectName objectName, final String operationName,
            final Object[] params, final String[] signature) throws Exception {
        return visitRemoteSite(removeTrailingSlash(siteUrlString), simplify, new InvokeInfoOpVisitor(objectName, operationName, params, signature));
    }

    public Map<String, Object> invokeInfoOpInRemoteSites(final boolean simplify, final ObjectName objectName, final String operationName,
            final Object[] params, final String[] signature) throws Exception {
        return visitRemoteSites(simplify, new InvokeInfoOpVisitor(objectName, operationName, params, signature));
    }

    /**
     * Collects the URLs, without trailing slash, of all sites except the local master, running the
     * lookup as the administrator. Sites with no URL are skipped, and duplicate URLs collapse in
     * the set.
     */
    private static Set<String> getRemoteSiteURLStrings() throws Exception {
        return WTContextBeanHandler.runOperationAsAdmin(null, new Callable<Set<String>>() {

            @Override
            public Set<String> call() throws Exception {
                StandardInterSvrComService inProcessService = (StandardInterSvrComService) ManagerServiceFactory.getDefault().getManager(
                        StandardInterSvrComService.class);
                Enumeration<Site> sites = inProcessService.getAllSitesServer();
                Set<String> urlStrings = new HashSet<String>();
                while (sites.hasMoreElements()) {
                    Site site = sites.nextElement();
                    if (!site.isLocalMaster()) {
                        String urlString = site.getUrl();
                        if (urlString != null)
                            urlStrings.add(removeTrailingSlash(urlString));
                    }
                }
                return urlStrings;
            }
        });
    }

    /**
     * Opens a connection, uses it for one visit and closes it; the visitor's exception propagates
     * after the close.
     */
    private static <T> T visitRemoteSite(final String siteUrlString, final boolean simplify, final JmxConnectionVisitor<T> visitor) throws Exception {
        JMXConnector connector = getConnection(siteUrlString, simplify);
        try {
            return visitor.visit(connector.getMBeanServerConnection());
        } finally {
            closeConnection(connector, siteUrlString);
        }
    }

    private static JMXConnector getConnection(final String siteUrlString, final boolean simplify) throws Exception {
        // Connect through the site's JMX proxy servlet, using a URL signed as the administrator.
        int n = siteUrlString.lastIndexOf('/');
        // With no '/' in the URL, n is -1 and the servlet URL is just "InterSiteJmxProxy".
        String jmxServletUrlString = siteUrlString.substring(0, n + 1) + "InterSiteJmxProxy";
        String serviceUrl = "service:jmx:" + (simplify ? "ptcdsm" : "ptcinprocess") + "://localhost";
        StringBuilder buf = new StringBuilder();
        buf.append(jmxServletUrlString);
        buf.append('?');
        buf.append("mk");
        buf.append('=');
        buf.append("InterSiteJmxProxy");
        buf.append("&jmxurl=");
        buf.append(URLEncoder.encode(serviceUrl, "UTF-8"));
        final String proxyUrl = buf.toString();

        String forwardUrlPath = WTContextBeanHandler.runOperationAsAdmin(null, new Callable<String>() {

            @Override
            public String call() throws Exception {
                return URLAuthenticator.sign(proxyUrl, true);
            }
        });

        // The signed path is appended to the scheme prefix to form the JMX service URL given to
        // the connector factory.
        serviceUrl = "service:jmx:ptc" + forwardUrlPath;

        // Tells the JMX client not to fetch notifications over this short-lived connection.
        Map<String, Boolean> properties = Collections.singletonMap("com.ptc.jmx.client.fetchNotifications", Boolean.FALSE);

        JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(serviceUrl), properties);
        return connector;
    }

    /**
     * Close failures are logged on the issues logger and not thrown, so they never hide the
     * visitor's result or exception.
     */
    private static void closeConnection(final JMXConnector connector, final String siteUrlString) {
        try {
            connector.close();
        } catch (Exception e) {
            issueLogger.error("Could not close JMX connection for " + siteUrlString, e);
        }
    }

    /**
     * Builds one callable per remote site and runs them all on siteVisitorPool;
     * JmxVisitorUtilities.getTaskResults gathers the results into the returned map.
     */
    private Map<String, Object> visitRemoteSites(final boolean simplify, final JmxConnectionVisitor<?> visitor) throws Exception {
        Set<String> urlStrings = getRemoteSiteURLStrings();
        Collection<Callable<NamedResult<Object>>> glomerate = new ArrayList<Callable<NamedResult<Object>>>(urlStrings.size());
        for (String urlString : urlStrings)
            glomerate.add(new RemoteSiteCallable(urlString, simplify, visitor));

        return JmxVisitorUtilities.getTaskResults(glomerate, siteVisitorPool);
    }

    /**
     * Runs one visitor against one site. Every Throwable except VirtualMachineError becomes a
     * NamedResult, so one failing site does not cancel the others. targetServerManager carries the
     * simplify flag.
     */
    @SuppressWarnings("rawtypes")
    private static final class RemoteSiteCallable implements NamedResultCallable<Object> {
        private final String siteUrlString;
        private final boolean targetServerManager;
        private final JmxConnectionVisitor<?> visitor;

        RemoteSiteCallable(final String siteUrlString, final boolean targetServerManager, final JmxConnectionVisitor visitor) {
            this.siteUrlString = siteUrlString;
            this.targetServerManager = targetServerManager;
            this.visitor = visitor;
        }

        public NamedResult<Object> call() {
            try {
                JMXConnector connector = getConnection(siteUrlString, targetServerManager);
                try {
                    Object result = visitor.visit(connector.getMBeanServerConnection());
                    return new NamedResult<Object>(siteUrlString, result);
                } finally {
                    closeConnection(connector, siteUrlString);
                }
            } catch (Throwable t) {
                if (t instanceof VirtualMachineError)
                    throw (VirtualMachineError) t;
                else
                    return new NamedResult<Object>(siteUrlString, t);
            }
        }
    }

    private static final ThreadFactory VISITOR_THREAD_FACTORY = new NamedThreadFactory(SiteMonitor.class.getName() + ".siteVisitor", true);

    /**
     * 20 core and 20 maximum threads with an unbounded queue, so more than 20 sites wait in the
     * queue. Idle threads expire after 15 s because core time-out is enabled in the constructor.
     */
    private final ThreadPoolExecutor siteVisitorPool = new ThreadPoolExecutor(20, 20, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            VISITOR_THREAD_FACTORY);

    /**
     * Build a map of site URL string to the names of the sites with that URL.
     * 
     * @return Map
     * @throws java.io.IOException
     * @throws wt.util.WTException
     **/
    private Map<String, Set<String>> getURLStringToSiteNamesMap() throws IOException, WTException {

        // Runs the lookup with administrator rights. Inside a server (ServerFlag), access
        // enforcement is switched off for the lookup; elsewhere the context is authenticated as
        // the administrator name from the properties.
        WTContextBeanHandler bean = new WTContextBeanHandler(null);
        try {
            // isBypassStarted receives whether access was enforced before the bypass, so the
            // finally block turns enforcement back on only if it was on to begin with.
            boolean fixACLs = RemoteMethodServer.ServerFlag, isBypassStarted = false;
            if (fixACLs) {
                isBypassStarted = AccessByPassHelper.startAccessControlBypass();
            } else {
                GatewayAuthenticator newAuth = new GatewayAuthenticator();
                newAuth.setRemoteUser(getAdminstratorName());
                bean.getWTContextBean().setAuthentication(newAuth);
            }
            try {
                Map<String, Set<String>> sitesMap = new HashMap<String, Set<String>>();
                Enumeration<Site> sites = null;
                WTException wte = null;
                try {
                    StandardInterSvrComService inProcessService = (StandardInterSvrComService) ManagerServiceFactory.getDefault().getManager(
                            StandardInterSvrComService.class);
                    sites = inProcessService.getAllSitesServer();
                } catch (WTException we) {
                    issueLogger.warn("InterSvrComHelper.service.getAllSites() threw an exception", we);
                    wte = we;
                }
                // A null enumeration means the lookup threw; that exception is rethrown after the
                // warning.
                if (sites == null)
                    throw wte;

                while (sites.hasMoreElements()) {
                    Site site = sites.nextElement();
                    String urlString = site.getUrl(); // includes local master site, could be null
                    if (urlString != null) {

                        urlString = removeTrailingSlash(urlString);
                        Set<String> names = sitesMap.get(urlString);
                        if (names == null) {
                            names = MBeanUtilities.newHashSet(2, 0.75F);
                            sitesMap.put(urlString, names);
                        }
                        names.add(site.getName());
                    }
                }
                return sitesMap;
            } finally {
                if (fixACLs && isBypassStarted)
                    AccessByPassHelper.enableAccessControl();
            }
        } finally {
            // The context bean is destroyed on every path, after access control has been restored.
            bean.destroy();
        }
    }

    /**
     * Falls back to "Administrator" when the property is unset or the properties cannot be read.
     */
    private String getAdminstratorName() {
        try {
            return WTProperties.getLocalProperties().getProperty(PROPERTY_DEFAULT_ADMIN_NAME, DEFAULT_ADMIN_NAME);
        } catch (IOException e) {
        }
        return DEFAULT_ADMIN_NAME;
    }

    /**
     * Cache that holds the settings, the status map and the lock entry under the three keys
     * declared below.
     */
    public static final class SiteMonitorCache extends CacheManager {
        private static final long serialVersionUID = -2289087727544220631L;

        public SiteMonitorCache() throws RemoteException {
            super();
        }
    }

    /**
     * Serializable settings and round bookkeeping kept in the cache: time of the last round,
     * interval in seconds, and HTTP timeouts in milliseconds (defaults 3000 and 12000). It also
     * holds the time statistics were last reset, initially the creation time.
     */
    private static final class SiteMonitorCacheData implements Serializable {
        private static final long serialVersionUID = 644644125784741867L;
        long lastPingTimeMillis;
        int pingInterval;
        int connectTimeoutMillis = 3000;
        int readTimeoutMillis = 12000;
        Timestamp lastResetTime = new Timestamp(System.currentTimeMillis());

        public SiteMonitorCacheData() {
        }
    }

    private static final class AccessByPassHelper {
        /**
         * Turns access enforcement off and returns whether it was on. A failure to turn it off is
         * printed, and the prior state is still returned.
         */
        static boolean startAccessControlBypass() {
            boolean enforced = SessionServerHelper.manager.isAccessEnforced();
            try {
                SessionServerHelper.manager.setAccessEnforced(false);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            return enforced;
        }

        /**
         * Turns enforcement back on without checking its prior state; the caller decides whether
         * to call it.
         */
        static void enableAccessControl() {
            SessionServerHelper.manager.setAccessEnforced(true);
        }
    }

    private static String removeTrailingSlash(String urlString) {
        if (urlString == null)
            return null;
        int lastCharacterIndex = urlString.length() - 1;
        if (urlString.charAt(lastCharacterIndex) == '/')
            urlString = urlString.substring(0, lastCharacterIndex);
        return urlString;
    }

    /**
     * Returns null for null or malformed input instead of throwing; ping passes the result
     * straight to HTTPUtils.pingMillis.
     */
    private static URL getURL(final String urlString) {
        if (urlString == null)
            return null;
        try {
            return new URL(urlString);
        } catch (MalformedURLException mue) {
            return null;
        }
    }

    /**
     * Result of one ping: status text, ping start time and response time, together with the names
     * of every site sharing the URL. Only the exact status "OK" counts as okay.
     */
    public static class SitePingData implements Serializable {

        private static final long serialVersionUID = -8019978599346199563L;

        final String siteURLString;

        Set<String> siteNames;
        long lastPingTimeMillis;
        String lastStatus;

        long lastResponseTimeMillis;

        SitePingData(final String siteURLString) {
            this.siteURLString = siteURLString;
        }

        public boolean siteIsOkay() {
            return "OK".equals(lastStatus);
        }

        /**
         * False only for entries a pinger has created but whose first result has not yet been
         * written.
         */
        public boolean isInited() {
            return lastStatus != null; // reachability agnostic
        }

        /**
         * Log line form; for example, 250 ms gives "Names=[A,B], URL=..., Status=OK,
         * ResponseSeconds=0.25, TimeOfPing=...".
         */
        public String toString() {
            StringBuilder bui = new StringBuilder("Names=[");
            boolean first = true;
            for (String name : siteNames) {
                if (!first)
                    bui.append(',');
                else
                    first = false;
                bui.append(name);
            }
            bui.append("], URL=");
            bui.append(siteURLString);
            bui.append(", Status=");
            bui.append(lastStatus);
            bui.append(", ResponseSeconds=");
            bui.append(lastResponseTimeMillis / MILLIS_PER_SECOND);
            bui.append(", TimeOfPing=");
            bui.append(MBeanUtilities.renderAsTimestampPlusTimeZone(new Timestamp(lastPingTimeMillis)));
            return bui.toString();
        }
    }

    /**
     * Per-URL accumulated statistics stored in the cached map. Pingers, resetStatistics and
     * readers all access an instance under its own monitor.
     */
    private static final class SiteStatusData extends SitePingData {

        private static final long serialVersionUID = 4619414124287881735L;
        /**
         * Up-time or down-time credited on the first ping, so the uptime percentage has a nonzero
         * denominator from the start.
         */
        static final long INITIAL_ASSUMED_METRIC_DURATION_MILLIS = 1000L;

        long upTimeMillis;
        long downTimeMillis;

        long sumOfSuccessfulPingMillis;
        long nSuccessfulPings;

        long nPings;

        SiteStatusData(String siteURLString) {
            super(siteURLString);
        }

        /**
         * Builds one table row. For a failing site, vaultsAffected is a localized message listing
         * the site's local and remote vault names together with its status; an OK site gets an
         * empty string. Access enforcement is suspended for the vault lookup and restored
         * afterwards to the value setAccessEnforced returned.
         */
        private synchronized CompositeData toCompositeData() {
            try {
                WTContextBeanHandler bean = new WTContextBeanHandler(null);
                StringBuilder bui = new StringBuilder();
                boolean fixACLs = SessionServerHelper.manager.setAccessEnforced(false);
                try {
                    Site site = InterSvrComHelper.service.getSite(siteURLString);
                    Vector<Vault> vaultsVector = FvHelper.service.getLocalVaults(site);
                    vaultsVector.addAll(MasterHelper.service.getRemoteVaults(site));
                    for (Vault v : vaultsVector) {
                        if (bui.length() != 0)
                            bui.append(',');
                        bui.append(v.getName());
                    }
                } catch (WTException e) {
                    // A WTException during the lookup yields no row. Other exceptions are logged,
                    // and the row is built with whatever vault names were gathered.
                    logger.error("SiteMonitor:toCompositeData::Error occurred while composing site status composite data", e);
                    return null;
                } catch (Exception e) {
                    logger.error("SiteMonitor:toCompositeData::Error occurred while composing site status composite data", e);
                } finally {
                    SessionServerHelper.manager.setAccessEnforced(fixACLs);
                    bean.destroy();
                }

                CompositeData cd;
                // percentageUptime is 100*up/(up+down), so 1000 ms up and 250 ms down give 80.0.
                // averageResponseSeconds is sum/n/1000, so 900 ms over 3 pings gives 0.3. After
                // resetStatistics, with no new ping, both divisions are 0/0 in double arithmetic
                // and yield NaN.
                if (siteIsOkay())
                    cd = new CompositeDataSupport(siteStatusDataType, siteStatusFieldNames, new Object[] { siteURLString,
                            siteNames.toArray(new String[siteNames.size()]), new Date(lastPingTimeMillis), lastStatus,
                            Double.valueOf(lastResponseTimeMillis / MILLIS_PER_SECOND), Double.valueOf(100D * upTimeMillis / (downTimeMillis + upTimeMillis)),
                            Double.valueOf(sumOfSuccessfulPingMillis / (double) nSuccessfulPings / MILLIS_PER_SECOND), Long.valueOf(nPings), "" });
                else {
                    WTMessage wtMessage = new WTMessage("wt.intersvrcom.intersvrcomResource", "49", new Object[] {
                            bui.toString(), lastStatus });
                    cd = new CompositeDataSupport(siteStatusDataType, siteStatusFieldNames, new Object[] { siteURLString,
                            siteNames.toArray(new String[siteNames.size()]), new Date(lastPingTimeMillis), lastStatus,
                            Double.valueOf(lastResponseTimeMillis / MILLIS_PER_SECOND), Double.valueOf(100D * upTimeMillis / (downTimeMillis + upTimeMillis)),
                            Double.valueOf(sumOfSuccessfulPingMillis / (double) nSuccessfulPings / MILLIS_PER_SECOND), Long.valueOf(nPings),
                            wtMessage.getLocalizedMessage() });
                }
                return cd;
            } catch (OpenDataException ode) {
                return null;
            }
        }

        /**
         * Clears the counters but keeps the last status and ping time, so the next ping's interval
         * is still measured from the previous ping.
         */
        private synchronized void resetStatistics() {
            upTimeMillis = downTimeMillis = 0;
            sumOfSuccessfulPingMillis = nSuccessfulPings = nPings = 0;
        }
    }

    /**
     * Column order; the value arrays in toCompositeData follow this order.
     */
    private static final String[] siteStatusFieldNames = new String[] { "url", "names", "lastPing", "lastStatus", "lastResponseSeconds", "percentageUptime",
            "averageResponseSeconds", "numberOfPings", "vaultsAffected" };

    /**
     * Descriptions match the field names index by index.
     */
    private static final String[] siteStatusFieldDescrs = new String[] { RESOURCE.getString("17"),
            RESOURCE.getString("18"), RESOURCE.getString("19"),
            RESOURCE.getString("20"), RESOURCE.getString("21"),
            RESOURCE.getString("22"), RESOURCE.getString("23"),
            RESOURCE.getString("28"), RESOURCE.getString("48") };

    /**
     * Row type: names is a string array, lastPing a Date, the times and percentage doubles, and
     * numberOfPings a long.
     */
    private static final CompositeType siteStatusDataType;
    static {
        try {
            siteStatusDataType = new CompositeType(SiteMonitorMBean.class.getName() + ".siteStatusDataType", RESOURCE
                    .getString("16"), siteStatusFieldNames, siteStatusFieldDescrs, new OpenType<?>[] { SimpleType.STRING,
                    new ArrayType<String>(1, SimpleType.STRING), SimpleType.DATE, SimpleType.STRING, SimpleType.DOUBLE, SimpleType.DOUBLE,
                    SimpleType.DOUBLE, SimpleType.LONG, SimpleType.STRING });
        } catch (OpenDataException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Rows are indexed by url, so each URL gives at most one row.
     */
    private static final TabularType siteStatusTableDataType;
    static {
        try {
            siteStatusTableDataType = new TabularType(SiteMonitorMBean.class.getName() + ".siteStatusTableDataType", RESOURCE
                    .getString("15"), siteStatusDataType, new String[] { "url" });
        } catch (OpenDataException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String[] overallSiteCompDataFieldNames = { "siteNames", "unreachableSiteNames", "siteStatusData" };
    private static final String[] overallSiteCompDataFieldDescrs = new String[] { RESOURCE.getString("24"),
            RESOURCE.getString("25"), RESOURCE.getString("26") };

    /**
     * Outer type returned by getSiteStatusInfo and patched into the MBeanInfo by createMBeanInfo.
     */
    private static CompositeType overallSiteCompDataType;
    static {
        try {
            overallSiteCompDataType = new CompositeType(SiteMonitorMBean.class.getName() + ".overallSiteCompDataType",
                    RESOURCE.getString("27"), overallSiteCompDataFieldNames, overallSiteCompDataFieldDescrs, new OpenType<?>[] {
                            new ArrayType<String>(1, SimpleType.STRING), new ArrayType<String>(1, SimpleType.STRING), siteStatusTableDataType });
        } catch (OpenDataException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Used when wt.servlet.forwardTag is missing or the properties cannot be read.
     */
    private static final String DEFAULT_FORWARD_TAG = "/forward";

    private final PeriodicTaskSupport pingAllSitesTask;

    private static final Logger logger = LogR.getLogger(SiteMonitor.class.getName());
    /**
     * Separate logger for ping, connection and scheduling problems; results go to logger.
     */
    private static final Logger issueLogger = LogR.getLogger(SiteMonitor.class.getName() + ".issues");

    /**
     * Age in milliseconds after which isLocked ignores a lock entry.
     */
    private static final long lockStaleTime = 300000l; // 5 min
    private static final String SITEMONITOR_DATA_CACHEKEY = "SiteMonitorDataCacheKey";
    private static final String SITEMONITOR_STATUS_CACHEKEY = "SiteMonitorStatusCacheKey";
    private static final String SITEMONITOR_LOCK_CACHEKEY = "SiteMonitorLockCacheKey";

    /**
     * Created by newSiteMonitor and used by every static helper, which all expect it to be set.
     */
    private static SiteMonitorCache _siteMonitorCache = null;

    /**
     * From wt.intersvrcom.sitePing; when false, performPingsAndUpdate neither pings nor
     * reschedules.
     */
    private boolean shouldPerformPingsForMS;
    /**
     * Number of one-second polls isLockedWait makes before giving up.
     */
    private int pingWaitCount;
    private final NotificationBroadcasterSupport notificationEmitter;
    private final Object pingAllSitesLock;
    /**
     * Pinger executor parked between rounds. It is read and written only while holding this
     * object's monitor, and it is null while a round has borrowed it.
     */
    private ThreadPoolExecutor executor;
    /**
     * Volatile so an instance published by one thread is seen by others calling getInstance.
     */
    private volatile static SiteMonitor instance;

    /**
     * Timer body: waits until the method server is ready, then runs a round; any exception becomes
     * a warning on the issues logger instead of propagating.
     */
    private final class PingAllSitesTask implements Runnable {
        public void run() {
            try {
                MethodServerWaiter.waitUntilReady();
                performPingsAndUpdate();
            } catch (Exception e) {
                issueLogger.warn("Exception prevented periodic ping", e);
            }
        }
    }

    private static final String DEFAULT_ADMIN_NAME = "Administrator";
    private static final String PROPERTY_DEFAULT_ADMIN_NAME = "wt.admin.defaultAdministratorName";
}
