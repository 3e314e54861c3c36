/*
 * Reads runtime statistics over JMX and wraps each sample as a single-point XYDataset for
 * charting. Each public entry point takes a String[] of arguments, parses them by position and
 * hands off to a private helper. The helpers fetch attributes in one of three ways: through a
 * proxy of the local server manager's method-servers MBean, which fans out to a cluster or to one
 * server manager; through JmxConnectUtil against one named server; or through the WDS connector
 * and a Dumper proxy. They collect series keys, x times and y values in parallel lists, then build
 * a SingleItemXYDataset (one time per series) or a SingleItemTableXYDataset (one time for every
 * series). The only shared state is the static ObjectNames, built once when the class loads.
 */
package wt.jfreechart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;

import org.jfree.data.xy.XYDataset;

import wt.jmx.core.MBeanRegistry;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.mbeans.Dumper;
import wt.jmx.core.mbeans.DumperMBean;
import wt.jmx.core.mbeans.MemoryMonitor;
import wt.manager.jmx.MethodServerMProxyMBean;
import wt.method.MethodContextMonitor;
import wt.method.RemoteAccess;
import wt.util.jmx.JmxConnectUtil;
import wt.util.jmx.WDSJMXConnector;

/**
 * Holds only static members. Every public method takes a String[] of arguments and returns an
 * XYDataset.
 */
public class DataSources implements RemoteAccess {

  /**
   * Holds a single '*' in the webAppContext key. Callers replace it with a concrete context name
   * before building an ObjectName.
   */
  private static final String servletRequestsMBeanPatternString = "com.ptc:wt.servlet.system=WebAppContexts,wt.webAppContext=*,wt.subsystem=Monitors,wt.servlet.subsystem=ServletRequests";

  /**
   * Target of every MethodServerMProxyMBean proxy here, and the MBean on which the forwarded
   * server-manager operations are run.
   */
  private static final ObjectName methodServersMBeanName;

  private static final ObjectName dumperMBeanName;

  private static final ObjectName methodContextsMBeanName;

  /**
   * Wildcard pattern, so a query returns one entry per garbage-collector MXBean in the JVM.
   */
  private static final ObjectName gcMBeanPattern;

  private static final ObjectName runtimeMBeanName;

  private static final ObjectName osMBeanName;

  private static final ObjectName memoryMonitorMBeanName;

  static {
    try {
      // A single key/value pair that MBeanRegistry.getPropString turns into the property part of
      // the name.
      String[][] props = new String[][] { { "wt.processGroup", "MethodServers" } };
      methodServersMBeanName = new ObjectName("com.ptc:" + MBeanRegistry.getPropString(props));

      dumperMBeanName = new ObjectName("com.ptc:" + MBeanRegistry.getPropString(Dumper.OBJECT_NAME_POSTFIX));
      methodContextsMBeanName = new ObjectName(
          "com.ptc:" + MBeanRegistry.getPropString(MethodContextMonitor.OBJECT_NAME_POSTFIX));

      gcMBeanPattern = new ObjectName("java.lang:type=GarbageCollector,name=*");
      runtimeMBeanName = new ObjectName("java.lang:type=Runtime");
      osMBeanName = new ObjectName("java.lang:type=OperatingSystem");

      memoryMonitorMBeanName = new ObjectName("com.ptc:" + MBeanRegistry.getPropString(MemoryMonitor.OBJECT_NAME_POSTFIX));
    } catch (MalformedObjectNameException e) {
      // A malformed name is wrapped so the class fails to load, rather than leaving any of these
      // final fields unset.
      throw new ExceptionInInitializerError(e);
    }
  }

  public static XYDataset getClusterAverageActiveRequests(String[] args) throws IOException, MalformedObjectNameException {
    // Only args[0] is read. Quoting the replacement keeps any '$' or '\' in the context name
    // literal, so "ctx" yields "...wt.webAppContext=ctx,...".
    String webAppContext = args[0];
    return getClusterAverageConcurrency(
        new ObjectName(servletRequestsMBeanPatternString.replaceAll("\\*", Matcher.quoteReplacement(webAppContext))),
        "totalActiveRequestSeconds");
  }

  public static XYDataset getClusterAverageActiveMethodContexts(String[] args) throws IOException, MalformedObjectNameException {
    return getClusterAverageConcurrency(methodContextsMBeanName, "totalActiveContextSeconds");
  }

  private static XYDataset getClusterAverageConcurrency(ObjectName name, String attributeName) throws IOException {
    Map<String, Object> statsEntries;

    // The connector is closed as soon as the map has been fetched, and the map is only read after
    // that.
    try (JMXConnector connector = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
      // The final false creates a proxy that does not implement NotificationEmitter.
      MethodServerMProxyMBean msMProxyMBean = MBeanServerInvocationHandler.newProxyInstance(connector.getMBeanServerConnection(),
          methodServersMBeanName, MethodServerMProxyMBean.class, false);
      // The map is keyed by server conceptual key. Each value is expected to be a Map from entity
      // key to the AttributeList for RawStatistics.
      statsEntries = msMProxyMBean.getAttributesFromAllClusterMethodServers(name, new String[] { "RawStatistics" });
    }

    ArrayList<String> seriesKeys = new ArrayList<>();
    ArrayList<Number> times = new ArrayList<>();
    ArrayList<Number> values = new ArrayList<>();
    statsEntries.forEach((serverConceptualKey, statEntry) -> {
      // Entries of any other type, such as a server that failed to answer, are skipped without
      // adding series.
      if (statEntry instanceof Map) {
        Map<String, Object> servletsOrGroups = (Map<String, Object>) statEntry;
        servletsOrGroups.forEach((servletConceptualKey, methodsJmxObj) -> {
          if (methodsJmxObj instanceof AttributeList) {
            addConcurrencyData(serverConceptualKey, servletConceptualKey, attributeName, (AttributeList) methodsJmxObj, seriesKeys,
                times, values);
          }
        });
      }
    });

    // Null means no server returned usable statistics, so callers must handle a null dataset.
    int numSeries = seriesKeys.size();
    if (numSeries == 0) {
      return null;
    }

    // Every time added is a Long timeMillis; the Long[] conversion depends on this.
    return new SingleItemXYDataset(seriesKeys.toArray(new String[numSeries]), times.toArray(new Long[numSeries]),
        values.toArray(new Number[numSeries]));
  }

  public static XYDataset getSmAverageActiveRequests(String[] args) throws Exception {
    String serverConceptualKey = args[0];
    String webAppContext = args[1];
    return getSmAverageConcurrency(serverConceptualKey,
        new ObjectName(servletRequestsMBeanPatternString.replaceAll("\\*", Matcher.quoteReplacement(webAppContext))),
        "totalActiveRequestSeconds");
  }

  public static XYDataset getSmAverageActiveMethodContexts(String[] args) throws Exception {
    String serverConceptualKey = args[0];
    return getSmAverageConcurrency(serverConceptualKey, methodContextsMBeanName, "totalActiveContextSeconds");
  }

  private static XYDataset getSmAverageConcurrency(String serverConceptualKey, ObjectName name, String attributeName) throws Exception {
    Map<String, Object> statsEntries;

    try (JMXConnector connector = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
      MethodServerMProxyMBean msMProxyMBean = MBeanServerInvocationHandler.newProxyInstance(connector.getMBeanServerConnection(),
          methodServersMBeanName, MethodServerMProxyMBean.class, false);
      // Runs getAttributesFromAllLocalMethodServers on the method-servers MBean of the one server
      // manager named by serverConceptualKey. The signature array lists the parameter types in the
      // order of the arguments.
      statsEntries = (Map<String, Object>) msMProxyMBean.invokeInfoOpInServerManager(serverConceptualKey, methodServersMBeanName,
          "getAttributesFromAllLocalMethodServers", new Object[] { name, new String[] { "RawStatistics" } },
          new String[] { ObjectName.class.getName(), String[].class.getName() });
    }

    ArrayList<String> seriesKeys = new ArrayList<>();
    ArrayList<Number> times = new ArrayList<>();
    ArrayList<Number> values = new ArrayList<>();
    // The result here is a single level, keyed by entity, and every series is tagged with the
    // caller's serverConceptualKey.
    statsEntries.forEach((servletConceptualKey, methodsJmxObj) -> {
      if (methodsJmxObj instanceof AttributeList) {
        addConcurrencyData(serverConceptualKey, servletConceptualKey, attributeName, (AttributeList) methodsJmxObj, seriesKeys, times,
            values);
      }
    });

    int numSeries = seriesKeys.size();
    if (numSeries == 0) {
      return null;
    }

    return new SingleItemXYDataset(seriesKeys.toArray(new String[numSeries]), times.toArray(new Long[numSeries]),
        values.toArray(new Number[numSeries]));
  }

  /**
   * Appends two series per entity to the shared lists, and both use the sample's timeMillis as x.
   */
  private static void addConcurrencyData(String serverConceptualKey, String entityConceptualKey, String attributeName,
      AttributeList methodsJmxObj, ArrayList<String> seriesKeys, ArrayList<Number> times, ArrayList<Number> values) {
    // A null or empty list adds nothing, and if that happens for every entity the caller returns
    // null.
    if (methodsJmxObj == null || methodsJmxObj.isEmpty()) {
      return;
    }

    // The server part is the text from the key's first '@'. For entity "ctx" and server "ms1@h1"
    // the base is "ctx@h1". With a null server key the base is just the entity key. A non-null key
    // without '@' makes substring(-1) throw.
    String seriesKeyBase = entityConceptualKey
        + (serverConceptualKey != null ? serverConceptualKey.substring(serverConceptualKey.indexOf('@')) : "");

    List<Attribute> methodStatsList = methodsJmxObj.asList();
    // Only the first attribute is read, since RawStatistics is the only one requested.
    CompositeData methodStatsData = (CompositeData) methodStatsList.get(0).getValue();

    Long timeMillis = (Long) methodStatsData.get("timeMillis");
    Long timeNanos = (Long) methodStatsData.get("timeNanos");
    // attributeName selects the field, and the cast requires that field to hold a Double.
    Double averageDelta = (Double) methodStatsData.get(attributeName);

    // Gives keys such as "ctx@h1:timeNanos" and "ctx@h1:totalActiveContextSeconds". The first
    // series carries the sample's nanosecond clock as its y value.
    seriesKeys.add(seriesKeyBase + ':' + "timeNanos");
    times.add(timeMillis);
    values.add(timeNanos);
    seriesKeys.add(seriesKeyBase + ':' + attributeName);
    times.add(timeMillis);
    values.add(averageDelta);
  }

  public static XYDataset getAverageActiveRequests(String[] args) throws Exception {
    // Arguments by position: host, conceptual key, server conceptual key, timeout, web app
    // context.
    String host = MBeanUtilities.cleanupString(args[0], null);
    String conceptualKey = MBeanUtilities.cleanupString(args[1], null);
    String serverConceptualKey = MBeanUtilities.cleanupString(args[2], null);
    Long jmxTimeout = null;
    try {
      // Surrounding spaces are trimmed. A missing or unparsable fourth argument leaves the timeout
      // unset.
      jmxTimeout = Long.parseLong(args[3].trim());
    } catch (Exception e) {
      // no usable timeout given: leave it unset
    }
    // Read after the timeout, so a fifth argument is required even when the timeout is absent.
    String webAppContext = args[4];

    return getAverageConcurrency(host, conceptualKey, serverConceptualKey, jmxTimeout,
        new ObjectName(servletRequestsMBeanPatternString.replaceAll("\\*", Matcher.quoteReplacement(webAppContext))),
        "totalActiveRequestSeconds");
  }

  public static XYDataset getAverageActiveMethodContexts(String[] args) throws Exception {
    String host = MBeanUtilities.cleanupString(args[0], null);
    String conceptualKey = MBeanUtilities.cleanupString(args[1], null);
    String serverConceptualKey = MBeanUtilities.cleanupString(args[2], null);
    Long jmxTimeout = null;
    try {
      // A null, blank or non-numeric fourth argument is caught here and leaves jmxTimeout null.
      jmxTimeout = Long.parseLong(args[3].trim());
    } catch (Exception e) {
      // no usable timeout given: leave it unset
    }

    return getAverageConcurrency(host, conceptualKey, serverConceptualKey, jmxTimeout, methodContextsMBeanName,
        "totalActiveContextSeconds");
  }

  private static XYDataset getAverageConcurrency(String host, String conceptualKey, String serverConceptualKey, Long jmxTimeout,
      ObjectName name, String attributeName) throws Exception {
    // Fetches RawStatistics from the one server identified by host, conceptualKey and
    // serverConceptualKey.
    AttributeList methodsJmxObj = JmxConnectUtil.getAttributesFromServer(host, conceptualKey, serverConceptualKey, jmxTimeout, name,
        new String[] { "RawStatistics" });

    ArrayList<String> seriesKeys = new ArrayList<>();
    ArrayList<Number> times = new ArrayList<>();
    ArrayList<Number> values = new ArrayList<>();
    // host is passed in the server-key slot and conceptualKey in the entity slot. The series base
    // is therefore conceptualKey followed by host's text from its first '@'.
    addConcurrencyData(host, conceptualKey, attributeName, methodsJmxObj, seriesKeys, times, values);

    int numSeries = seriesKeys.size();
    if (numSeries == 0) {
      return null;
    }

    // Both series added above share one timeMillis, so the first entry serves as the single time.
    return new SingleItemTableXYDataset(seriesKeys.toArray(new String[numSeries]), times.get(0),
        values.toArray(new Number[numSeries]));
  }

  public static XYDataset getGCTimeData(String[] args) throws Exception {
    // Unlike the concurrency entry points, the timeout is required here: a missing or non-numeric
    // args[3] throws.
    return getGCTimeData(MBeanUtilities.cleanupString(args[0], null), MBeanUtilities.cleanupString(args[1], null),
        MBeanUtilities.cleanupString(args[2], null), Long.parseLong(args[3].trim()));
  }

  private static XYDataset getGCTimeData(String host, String conceptualKey, String serverConceptualKey, long jmxTimeout)
      throws Exception {
    ObjectName[] attributesMBeansNames = { gcMBeanPattern, runtimeMBeanName };
    String[][] attributesNames = { { "Name", "CollectionTime" }, { "Uptime", "StartTime" } };

    // Index 0 of the result is read as the GC map and index 1 as the runtime map, following the
    // order of attributesMBeansNames.
    Map<ObjectName, AttributeList>[] attributeListMaps = JmxConnectUtil.getAttributesFromServer(host, conceptualKey,
        serverConceptualKey, jmxTimeout, attributesMBeansNames, null, attributesNames);

    // The second runtime attribute, requested as StartTime, is passed as the helper's third
    // argument.
    List<Attribute> runtimeOI = attributeListMaps[1].values().iterator().next().asList();
    return getGCTimeData(attributeListMaps, (Long) (runtimeOI.get(1).getValue()));
  }

  /**
   * Builds one series per collector plus a "Total" series, all at one sample time.
   */
  private static XYDataset getGCTimeData(Map<ObjectName, AttributeList>[] attributeListMaps, long jmxTimeout) {
    ArrayList<String> seriesKeys = new ArrayList<>();
    AttributeList runtimeOI = attributeListMaps[1].values().iterator().next();
    // The passed value is added to Uptime. Every caller passes the JVM StartTime here, so the sum
    // is the absolute sample time in milliseconds: StartTime 1,000,000 plus Uptime 5,000 gives
    // 1,005,000.
    Long baseTime = jmxTimeout + (Long) (runtimeOI.asList().get(0).getValue());
    ArrayList<Number> times = new ArrayList<>();
    long collectionTimes = 0;
    int numGCRuns = 0;
    // numGCRuns counts the collectors seen, so it sizes the key and value arrays.
    for (AttributeList gc_attributes : attributeListMaps[0].values()) {
      List<Attribute> attrs = gc_attributes.asList();
      // the order of "Name" and "CollectionTime" in the returned list is not fixed
      boolean nameIsFirst = "Name".equals(attrs.get(0).getName());
      String name = (String) attrs.get(nameIsFirst ? 0 : 1).getValue();
      seriesKeys.add(name);
      Long collectionTime = (Long) attrs.get(nameIsFirst ? 1 : 0).getValue();
      times.add(collectionTime);
      collectionTimes += collectionTime;
      numGCRuns += 1;
    }
    // The extra "Total" entry always exists. With no collectors it is the only series and its
    // value is 0.
    seriesKeys.add("Total");
    times.add(collectionTimes);
    numGCRuns += 1;

    // For collectors A at 120 ms and B at 30 ms, keys are [A, B, Total] and values [120, 30, 150].
    return new SingleItemTableXYDataset(seriesKeys.toArray(new String[numGCRuns]), baseTime, times.toArray(new Number[numGCRuns]));
  }

  public static XYDataset getDSGCTimeData(String[] args) throws Exception {
    return getDSGCTimeData();
  }

  private static XYDataset getDSGCTimeData() throws Exception {
    Map<ObjectName, AttributeList>[] attributeListMaps;
    // Connects to WDS instead of a method server, and the connector is closed once the Dumper call
    // returns.
    try (JMXConnector connector = WDSJMXConnector.getWDSJMXConnector()) {
      DumperMBean dumper = MBeanServerInvocationHandler.newProxyInstance(connector.getMBeanServerConnection(), dumperMBeanName,
          DumperMBean.class, false);

      ObjectName[] attributesMBeansNames = { gcMBeanPattern, runtimeMBeanName };
      String[][] attributesNames = { { "Name", "CollectionTime" }, { "Uptime", "StartTime" } };

      // Uses the same MBeans and attribute names as the host path, so the shared helper can read
      // the result.
      attributeListMaps = dumper.getAttributes(attributesMBeansNames, null, attributesNames);
    }

    List<Attribute> runtimeOI = attributeListMaps[1].values().iterator().next().asList();
    // Despite the variable name, this is the StartTime attribute, used as in the host path.
    long jmxTimeout = (Long) (runtimeOI.get(1).getValue());

    return getGCTimeData(attributeListMaps, jmxTimeout);
  }

  public static XYDataset getCpuTimeData(String[] args) throws Exception {
    return getCpuTimeData(MBeanUtilities.cleanupString(args[0], null), MBeanUtilities.cleanupString(args[1], null),
        MBeanUtilities.cleanupString(args[2], null), Long.parseLong(args[3].trim()));
  }

  private static XYDataset getCpuTimeData(String host, String conceptualKey, String serverConceptualKey, long jmxTimeout)
      throws Exception {
    ObjectName[] attributesMBeansNames = { osMBeanName, runtimeMBeanName };
    String[][] attributesNames = { { "AvailableProcessors", "ProcessCpuTime" }, { "Uptime", "StartTime" } };

    Map<ObjectName, AttributeList>[] attributeListMaps = JmxConnectUtil.getAttributesFromServer(host, conceptualKey,
        serverConceptualKey, jmxTimeout, attributesMBeansNames, null, attributesNames);

    // For conceptualKey "ms1" and host "sm@h1" the base is "ms1@h1". With no conceptualKey it is
    // the server conceptual key.
    String seriesKeyBase = conceptualKey != null ? (conceptualKey + host.substring(host.indexOf('@'))) : serverConceptualKey;
    List<Attribute> runtimeOI = attributeListMaps[1].values().iterator().next().asList();
    return getCpuTimeData(attributeListMaps, seriesKeyBase + ':', (Long) (runtimeOI.get(1).getValue()));
  }

  private static XYDataset getCpuTimeData(Map<ObjectName, AttributeList>[] attributeListMaps, String seriesKeyBase, long jmxTimeout) {
    AttributeList runtimeOI = attributeListMaps[1].values().iterator().next();
    Long baseTime = jmxTimeout + (Long) (runtimeOI.asList().get(0).getValue());

    List<Attribute> osAttributes = attributeListMaps[0].values().iterator().next().asList();

    // Reads by position and assumes the attributes come back in request order:
    // AvailableProcessors, then ProcessCpuTime.
    Integer availableProcessors = (Integer) osAttributes.get(0).getValue();
    Long processCpuTime = (Long) osAttributes.get(1).getValue();

    // Produces two series, "<base>Procs" and "<base>CpuTime", at the sample time StartTime plus
    // Uptime.
    return new SingleItemTableXYDataset(new String[] { seriesKeyBase + "Procs", seriesKeyBase + "CpuTime" }, baseTime,
        new Number[] { availableProcessors, processCpuTime });
  }

  public static XYDataset getDSCpuTimeData(String[] args) throws Exception {
    return getDSCpuTimeData();
  }

  private static XYDataset getDSCpuTimeData() throws Exception {
    Map<ObjectName, AttributeList>[] attributeListMaps;
    try (JMXConnector connector = WDSJMXConnector.getWDSJMXConnector()) {
      DumperMBean dumper = MBeanServerInvocationHandler.newProxyInstance(connector.getMBeanServerConnection(), dumperMBeanName,
          DumperMBean.class, false);

      ObjectName[] attributesMBeansNames = { osMBeanName, runtimeMBeanName };
      String[][] attributesNames = { { "AvailableProcessors", "ProcessCpuTime" }, { "Uptime", "StartTime" } };

      attributeListMaps = dumper.getAttributes(attributesMBeansNames, null, attributesNames);
    }

    List<Attribute> runtimeOI = attributeListMaps[1].values().iterator().next().asList();
    long jmxTimeout = (Long) (runtimeOI.get(1).getValue());

    // The fixed prefix gives keys "WindchillDS:Procs" and "WindchillDS:CpuTime".
    return getCpuTimeData(attributeListMaps, "WindchillDS:", jmxTimeout);
  }

  public static XYDataset getSmMethodServersCpuTime(String[] args) throws Exception {
    String host = MBeanUtilities.cleanupString(args[0], null);
    return getSmMethodServersCpuTime(host);
  }

  private static XYDataset getSmMethodServersCpuTime(String host) throws Exception {
    Map<String, Object> cpuTimesMaps;

    try (JMXConnector connector = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
      MethodServerMProxyMBean msMProxyMBean = MBeanServerInvocationHandler.newProxyInstance(connector.getMBeanServerConnection(),
          methodServersMBeanName, MethodServerMProxyMBean.class, false);

      ObjectName[] attributesMBeansNames = { osMBeanName, runtimeMBeanName };
      String[][] attributesNames = { { "AvailableProcessors", "ProcessCpuTime" }, { "Uptime", "StartTime" } };

      // Nested invocation: the server manager at host runs invokeInfoOpInAllLocalMethodServers,
      // which calls Dumper.getAttributes with the inner arguments in each of its local method
      // servers. Each signature array must list the parameter types of its own level, in order.
      cpuTimesMaps = (Map<String, Object>) msMProxyMBean.invokeInfoOpInServerManager(host, methodServersMBeanName,
          "invokeInfoOpInAllLocalMethodServers",
          new Object[] { dumperMBeanName, "getAttributes",
              new Object[] { attributesMBeansNames, (QueryExp[]) null, attributesNames },
              new String[] { ObjectName[].class.getName(), QueryExp[].class.getName(), String[][].class.getName() } },
          new String[] { ObjectName.class.getName(), String.class.getName(), Object[].class.getName(), String[].class.getName() });
    }

    ArrayList<String> seriesKeys = new ArrayList<>();
    ArrayList<Number> times = new ArrayList<>();
    ArrayList<Number> values = new ArrayList<>();
    // Requires an '@' in host; the text from it on tags every method server's series.
    String _host = host.substring(host.indexOf('@'));
    cpuTimesMaps.forEach((serverConceptualKey, methodServerDataObj) -> {
      // Only Dumper results shaped as Map arrays are used, and other entries are skipped.
      if (methodServerDataObj instanceof Map[]) {
        Map<ObjectName, AttributeList>[] attributeListMaps = (Map<ObjectName, AttributeList>[]) methodServerDataObj;
        String seriesKeyBase = serverConceptualKey + _host + ':';

        List<Attribute> osAttributes = attributeListMaps[0].values().iterator().next().asList();
        Integer availableProcessors = (Integer) osAttributes.get(0).getValue();
        Long processCpuTime = (Long) osAttributes.get(1).getValue();
        List<Attribute> runtimeAttributes = attributeListMaps[1].values().iterator().next().asList();
        // Sample time is Uptime plus StartTime, computed here inline rather than through the
        // shared helper.
        long baseTime = (Long) (runtimeAttributes.get(0).getValue()) + (Long) (runtimeAttributes.get(1).getValue());

        seriesKeys.add(seriesKeyBase + "Procs");
        times.add(baseTime);
        values.add(availableProcessors);

        seriesKeys.add(seriesKeyBase + "CpuTime");
        times.add(baseTime);
        values.add(processCpuTime);
      }
    });

    int numSeries = seriesKeys.size();
    if (numSeries == 0) {
      return null;
    }

    return new SingleItemXYDataset(seriesKeys.toArray(new String[numSeries]), times.toArray(new Long[numSeries]),
        values.toArray(new Number[numSeries]));
  }

  public static XYDataset getPercMemUsage(String[] args) throws Exception {
    // Timeout is required. Only the exact string "permGen" in args[4] selects PermGenPercentUsage;
    // any other value, including null, selects heap usage.
    return getPercMemUsage(MBeanUtilities.cleanupString(args[0], null), MBeanUtilities.cleanupString(args[1], null),
        MBeanUtilities.cleanupString(args[2], null), Long.parseLong(args[3].trim()), "permGen".equals(args[4]));
  }

  private static XYDataset getPercMemUsage(String host, String conceptualKey, String serverConceptualKey, long jmxTimeout,
      boolean permGen) throws Exception {
    String attributeName = permGen ? "PermGenPercentUsage" : "HeapPercentUsage";
    AttributeList attribute = JmxConnectUtil.getAttributesFromServer(host, conceptualKey, serverConceptualKey, jmxTimeout,
        memoryMonitorMBeanName, new String[] { attributeName });
    // The one requested attribute must hold a Double.
    Double memusage = (Double) attribute.asList().get(0).getValue();

    String name = conceptualKey != null ? (conceptualKey + host.substring(host.indexOf('@'))) : serverConceptualKey;
    // x is the local clock at the time of the call, not a time reported by the server.
    return new SingleItemTableXYDataset(new String[] { name }, System.currentTimeMillis(), new Double[] { memusage });
  }

  public static XYDataset getDSPercMemUsage(String[] args) throws Exception {
    return getDSPercMemUsage("permGen".equals(args[0]));
  }

  private static XYDataset getDSPercMemUsage(boolean permGen) throws Exception {
    Double memusage;
    try (JMXConnector connector = WDSJMXConnector.getWDSJMXConnector()) {
      MBeanServerConnection mbs = connector.getMBeanServerConnection();
      String attributeName = permGen ? "PermGenPercentUsage" : "HeapPercentUsage";
      // Reads the attribute directly through the connection, with no Dumper proxy.
      memusage = (Double) mbs.getAttribute(memoryMonitorMBeanName, attributeName);
    }

    return new SingleItemTableXYDataset(new String[] { "WindchillDS " + (permGen ? "Perm Gen" : "Heap") + " Memory Usage" },
        System.currentTimeMillis(), new Double[] { memusage });
  }

  public static XYDataset getSmMethodServersPercMemUsage(String[] args) throws Exception {
    String host = MBeanUtilities.cleanupString(args[0], null);
    boolean permGen = "permGen".equals(args[1]);
    return getSmMethodServersPercMemUsage(host, permGen);
  }

  private static XYDataset getSmMethodServersPercMemUsage(String host, boolean permGen) throws Exception {
    String attributeName = permGen ? "PermGenPercentUsage" : "HeapPercentUsage";

    Map<String, Object> percMemUsageMap;
    try (JMXConnector connector = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
      MethodServerMProxyMBean msMProxyMBean = MBeanServerInvocationHandler.newProxyInstance(connector.getMBeanServerConnection(),
          methodServersMBeanName, MethodServerMProxyMBean.class, false);
      percMemUsageMap = (Map<String, Object>) msMProxyMBean.invokeInfoOpInServerManager(host, methodServersMBeanName,
          "getAttributesFromAllLocalMethodServers", new Object[] { memoryMonitorMBeanName, new String[] { attributeName } },
          new String[] { ObjectName.class.getName(), String[].class.getName() });
    }

    // Taken once, so every method server's series shares the same x.
    long currentTime = System.currentTimeMillis();
    ArrayList<String> seriesKeys = new ArrayList<>();
    ArrayList<Number> usages = new ArrayList<>();
    String _host = host.substring(host.indexOf('@'));

    // Keys are the method server key plus host's text from its first '@', and entries that are not
    // AttributeLists are skipped.
    percMemUsageMap.forEach((serverConceptualKey, attributeListObj) -> {
      if (attributeListObj instanceof AttributeList) {
        seriesKeys.add(serverConceptualKey + _host);
        Double usage = (Double) ((AttributeList) attributeListObj).asList().get(0).getValue();
        usages.add(usage);
      }
    });

    int numSeries = seriesKeys.size();
    if (numSeries == 0) {
      return null;
    }

    return new SingleItemTableXYDataset(seriesKeys.toArray(new String[numSeries]), currentTime, usages.toArray(new Number[numSeries]));
  }

  public static XYDataset getSmSystemLoadAverage(String[] args) throws Exception {
    String host = MBeanUtilities.cleanupString(args[0], null);
    return getSmSystemLoadAverage(host);
  }

  private static XYDataset getSmSystemLoadAverage(String host) throws Exception {
    // host is passed as both the host and the server conceptual key, with no conceptual key and no
    // timeout.
    AttributeList osOI = JmxConnectUtil.getAttributesFromServer(host, null, host, null, osMBeanName,
        new String[] { "SystemLoadAverage" });
    // The platform OperatingSystem MBean reports a negative load average when one is not
    // available, and that value is charted as is.
    Double systemLoadAverage = (Double) osOI.asList().get(0).getValue();

    return new SingleItemTableXYDataset(new String[] { "SystemLoadAverage" }, System.currentTimeMillis(),
        new Double[] { systemLoadAverage });
  }
}
