// Stand-in for the platform's application context: reads delegate registrations from the settings
// (wt.properties and service.properties in wt.codebase.location), lines of the form
//   wt.services/svc/default/<service class>/<selector|null>/<requestor class|null>/<priority>=<implementation class>/<singleton|duplicate>
// and resources (help topics and the like) from lines
//   wt.services/rsc/default/<service>/<selector>/<requestor class|null>/<priority>=<resource>
package wt.services.applicationcontext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesApplicationContext implements ApplicationContextServices {
   private static final long serialVersionUID = 1L;
   private static final String PREFIX = "wt.services/svc/default/";
   private static final String RESOURCE_PREFIX = "wt.services/rsc/default/";

   private transient Properties registrations;
   private transient Map<String, Object> singletons;

   private synchronized Properties registrations() {
      if (registrations == null) {
         Properties props = new Properties();
         String codebase = System.getProperty("wt.codebase.location", "codebase");
         for (String name : new String[] { "wt.properties", "service.properties" }) {
            File file = new File(codebase, name);
            if (file.isFile()) {
               try (InputStream in = new FileInputStream(file)) {
                  Properties p = new Properties();
                  p.load(in);
                  for (String key : p.stringPropertyNames()) {
                     if (key.startsWith(PREFIX) || key.startsWith(RESOURCE_PREFIX)) {
                        props.setProperty(key, p.getProperty(key));
                     }
                  }
               } catch (IOException e) {
                  throw new IllegalStateException("Cannot read " + file, e);
               }
            }
         }
         registrations = props;
         singletons = new ConcurrentHashMap<>();
      }
      return registrations;
   }

   /** Registers a delegate at run time (as a settings line would). */
   public synchronized void register(String serviceClass, String selector, String requestor, String implementation, boolean singleton) {
      registrations().setProperty(PREFIX + serviceClass + "/" + selector + "/" + requestor + "/0",
            implementation + "/" + (singleton ? "singleton" : "duplicate"));
   }

   @Override
   public Object getService(Object caller, Object requestor, Class serviceClass, String selector) throws UnableToCreateServiceException {
      return getService(caller, requestor, serviceClass.getName(), selector);
   }

   @Override
   public Object getService(Object caller, Object requestor, String serviceClassName, String selector) throws UnableToCreateServiceException {
      Properties props = registrations();
      for (String requestorName : requestorNames(requestor)) {
         String base = PREFIX + serviceClassName + "/" + selector + "/" + requestorName + "/";
         String value = null;
         for (int priority = 0; priority < 10 && value == null; priority++) {
            value = props.getProperty(base + priority);
         }
         if (value != null) {
            return create(base, value);
         }
      }
      throw new UnableToCreateServiceException("No " + serviceClassName + " registered for selector " + selector + " and requestor "
            + (requestor instanceof Class ? ((Class) requestor).getName() : requestor));
   }

   @Override
   public String getServiceImplementationName(Object caller, Class requestor, String serviceName, String selector) throws ServiceNotFoundException {
      Properties props = registrations();
      for (String requestorName : requestorNames(requestor)) {
         for (int priority = 0; priority < 10; priority++) {
            String value = props.getProperty(RESOURCE_PREFIX + serviceName + "/" + selector + "/" + requestorName + "/" + priority);
            if (value != null) {
               return value.trim();
            }
         }
      }
      throw new ServiceNotFoundException("No " + serviceName + " resource registered for selector " + selector);
   }

   private Object create(String key, String value) throws UnableToCreateServiceException {
      String[] parts = value.split("/");
      boolean singleton = parts.length > 1 && parts[1].equals("singleton");
      if (singleton && singletons.containsKey(key)) {
         return singletons.get(key);
      }
      try {
         Object o = Class.forName(parts[0].trim()).getDeclaredConstructor().newInstance();
         if (singleton) {
            singletons.put(key, o);
         }
         return o;
      } catch (ReflectiveOperationException | RuntimeException e) {
         throw new UnableToCreateServiceException(e, "Cannot create " + parts[0]);
      }
   }

   /** The requestor's class, its superclasses and interfaces (nearest first), then "null". */
   private static List<String> requestorNames(Object requestor) {
      Set<String> names = new LinkedHashSet<>();
      if (requestor != null) {
         Class start = requestor instanceof Class ? (Class) requestor : requestor.getClass();
         if (requestor instanceof String) {
            names.add((String) requestor);
         }
         List<Class> level = new ArrayList<>();
         level.add(start);
         while (!level.isEmpty()) {
            List<Class> next = new ArrayList<>();
            for (Class c : level) {
               if (names.add(c.getName())) {
                  if (c.getSuperclass() != null) {
                     next.add(c.getSuperclass());
                  }
                  for (Class i : c.getInterfaces()) {
                     next.add(i);
                  }
               }
            }
            level = next;
         }
      }
      names.add("null");
      return new ArrayList<>(names);
   }
}
