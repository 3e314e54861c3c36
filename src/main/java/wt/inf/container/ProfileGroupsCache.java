package wt.inf.container;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's profile groups by container, kept per user identifier until the user's memberships
 * change.
 */
final class ProfileGroupsCache {
   private final Map<Object, Object> map = Collections.synchronizedMap(new HashMap<Object, Object>());

   ProfileGroupsCache() throws java.rmi.RemoteException {
   }

   Object get(Object key) {
      return map.get(key);
   }

   Object put(Object key, Object value) {
      return map.put(key, value);
   }

   Object remove(Object key) {
      return map.remove(key);
   }
}
