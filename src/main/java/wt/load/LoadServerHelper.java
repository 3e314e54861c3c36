package wt.load;

import java.util.Hashtable;

import org.apache.log4j.Logger;

import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.services.ServiceFactory;
import wt.session.SessionMgr;
import wt.util.WTException;

/**
 * Server-side helpers for loader methods: reading the values of a data line, the load cache that
 * the load service keeps in the method context for one file, the target container and principal
 * switches, and the load messages.
 */
public class LoadServerHelper {
   private static final Logger logger = LogR.getLogger(LoadServerHelper.class.getName());

   public static final LoadService service = ServiceFactory.getService(LoadService.class);

   /** getValue's last argument: the value must be given. */
   public static final int REQUIRED = 0;
   /** getValue's last argument: the value may be left out. */
   public static final int NOT_REQUIRED = 1;

   static final String CACHE_KEY = "LoadServiceCache";
   static final String TARGET_CONTAINER_KEY = "TARGET_CONTAINER_KEY";

   /**
    * The value given for name: from the overrides when they hold it, else from the line's values.
    * An empty value counts as missing. A missing value gives null; when it is REQUIRED a message
    * names it.
    */
   public static String getValue(String name, Hashtable nv, Hashtable overrides, int required) {
      Object value = null;
      if (overrides != null && overrides.get(name) instanceof String) {
         value = overrides.get(name);
      }
      if (value == null && nv != null) {
         value = nv.get(name);
      }
      String str = value == null ? null : value.toString();
      if (str != null && str.length() == 0) {
         str = null;
      }
      if (str == null && required == REQUIRED) {
         printMessage("Required value missing: " + name);
      }
      return str;
   }

   /**
    * Keeps a value in the cache of the current load (removed when the load of the file ends).
    */
   public static void setCacheValue(Object key, Object value) throws WTException {
      Hashtable cache = getCache();
      if (value == null) {
         cache.remove(key);
      } else {
         cache.put(key, value);
      }
   }

   public static Object getCacheValue(Object key) throws WTException {
      return getCache().get(key);
   }

   private static Hashtable getCache() throws WTException {
      MethodContext context = MethodContext.getContext();
      Hashtable cache = (Hashtable) context.get(CACHE_KEY);
      if (cache == null) {
         cache = new Hashtable(15);
         context.put(CACHE_KEY, cache);
      }
      return cache;
   }

   /**
    * The container a line loads into: the container at the path given under pathKey, else the one
    * cached under TARGET_CONTAINER_KEY, else the container path CONT_PATH of the command line,
    * else the exchange container.
    */
   public static WTContainerRef getTargetContainer(Hashtable nv, Hashtable cmd_line, String pathKey) throws WTException {
      String path = getValue(pathKey, nv, cmd_line, NOT_REQUIRED);
      WTContainerRef ref = null;
      if (path != null) {
         ref = WTContainerHelper.service.getByPath(path.trim());
      }
      if (ref == null) {
         ref = (WTContainerRef) getCacheValue(TARGET_CONTAINER_KEY);
      }
      if (ref == null && cmd_line != null && cmd_line.get("CONT_PATH") != null) {
         ref = WTContainerHelper.service.getByPath(((String) cmd_line.get("CONT_PATH")).trim());
      }
      if (ref == null) {
         ref = WTContainerHelper.service.getExchangeRef();
      }
      return ref;
   }

   /**
    * The domain at the path (for example "/Default") in the container the line loads into; null if
    * there is none.
    */
   public static wt.admin.AdminDomainRef getTargetDomain(String domainPath, Hashtable nv, Hashtable cmd_line) throws WTException {
      wt.admin.AdministrativeDomain domain = wt.admin.AdministrativeDomainHelper.manager.getDomain(domainPath,
            getTargetContainer(nv, cmd_line, "containerPath"));
      return wt.admin.AdminDomainRef.newAdminDomainRef(domain);
   }

   public static WTContainerRef getTargetContainer(Hashtable nv, String pathKey) throws WTException {
      return getTargetContainer(nv, null, pathKey);
   }

   /**
    * Switches the session to the named principal; a null or empty name keeps the current one.
    */
   public static void changePrincipal(String name) throws WTException {
      if (name != null && name.length() > 0) {
         SessionMgr.setPrincipal(name);
      }
   }

   public static void printMessage(String message) {
      System.out.println(message);
      logger.info(message);
   }
}
