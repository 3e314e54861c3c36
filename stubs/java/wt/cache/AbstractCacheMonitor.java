// Stand-in for the platform's cache monitors: the kind of monitoring a cache is created with.
package wt.cache;

public abstract class AbstractCacheMonitor {
   public enum MonitorType {
      GENERIC, NONE
   }
}
