package wt.idp;

import com.google.common.cache.Cache;

import java.rmi.RemoteException;

import javax.management.NotCompliantMBeanException;

import wt.cache.CacheManager;
import wt.cache.GuavaCacheFactory;
import wt.cache.GuavaCacheMonitorMBean;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;

/**
 * A cache that maps identity keys to users.
 */
public final class UserIdentityKeyCache extends CacheManager {


  private static final long serialVersionUID = 1;


  public UserIdentityKeyCache() throws RemoteException {
    super();
  }


  @Override
  protected String getCacheFactoryClass() {
    return CacheFactory.class.getName();
  }


  /**
   * A cache factory that limits the time-to-live of the cache entries.
   */
  public static final class CacheFactory<K, V> extends GuavaCacheFactory<K, V> {

    public CacheFactory(String area, String description, boolean isSingle) {
      super(area, description, isSingle);
    }

    /**
     * Returns an expires-after-write specification unless it's already specified in the configuration.
     */
    @Override
    protected String getCacheBuilderSpec() {
      String spec = super.getCacheBuilderSpec();

      if (spec != null) {
        if (spec.contains("expireAfterWrite=")) {
          return spec;
        }
        final StringBuilder sb = new StringBuilder(spec);
        sb.append(',');
        sb.append(getExpiresAfterWriteSpec());
        return sb.toString();
      }

      /*
       * Build our custom cache specification.
       */
      final StringBuilder sb = new StringBuilder(getExpiresAfterWriteSpec());

      // Only specify initial capacity if it was configured.
      final int initialCapacity = getInitialCapacity(shortName, Integer.MAX_VALUE);
      if (initialCapacity != Integer.MAX_VALUE) {
        sb.append(",initialCapacity=").append(initialCapacity);
      }

      // Only specify concurrency level if it had a valid value.
      final int concurrencyLevel = getConcurrencyLevel(shortName, -1);
      if (concurrencyLevel != -1) {
        sb.append(",concurrencyLevel=").append(concurrencyLevel);
      }

      return sb.toString();
    }

    /**
     * Sets the cleanup (expiration eviction) interval to 180 seconds.
     */
    @Override
    protected SelfAwareMBean createMBean(Cache<K, V> cache, int version, String md) throws NotCompliantMBeanException {
      final SelfAwareMBean mbean = super.createMBean(cache, version, md);
      if (mbean instanceof GuavaCacheMonitorMBean) {
        ((GuavaCacheMonitorMBean) mbean).setCleanupIntervalSeconds(180);
      }
      return mbean;
    }

    /**
     * Returns the "expire after write" specification as a string.
     */
    private String getExpiresAfterWriteSpec() {
      return "expireAfterWrite=" + getEntryTimeToLiveSeconds() + 's';
    }

    /**
     * Returns the time-to-live in seconds for cache entries.
     * <p>
     * Read from {@code wt.cache.<alias>.expireAfterWriteSeconds}, preferring the server type qualified key;
     * defaults to 60.
     */
    private int getEntryTimeToLiveSeconds() {
      final String baseKey = "wt.cache." + shortName + ".expireAfterWriteSeconds";
      return getProperty(MBeanUtilities.getProperties(), 60, new String[]{addServerTypeToPropKey(baseKey), baseKey});
    }
  }

}
