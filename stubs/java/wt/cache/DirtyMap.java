// Stand-in for the platform's transaction-aware cache map: "later" changes take effect when the current transaction commits; listeners hear additions and removals.
package wt.cache;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import wt.pom.Transaction;
import wt.pom.TransactionListener;

public class DirtyMap {
   public interface DirtyMapListener {
      void mappingAdded(Object key, Object value, Object extra);

      void mappingRemoved(Object key);

      void mappingsAdded(Map mappings, Object extra);

      void mappingsRemoved(Collection keys);
   }

   private final Map map;
   private final List<DirtyMapListener> listeners = new CopyOnWriteArrayList<>();

   public DirtyMap(Map map) {
      this.map = map;
   }

   public void addListener(DirtyMapListener listener) {
      listeners.add(listener);
   }

   public Object get(Object key) {
      synchronized (map) {
         return map.get(key);
      }
   }

   public Object put(Object key, Object value) {
      synchronized (map) {
         return map.put(key, value);
      }
   }

   public Object remove(Object key) {
      synchronized (map) {
         return map.remove(key);
      }
   }

   public void clear() {
      synchronized (map) {
         map.clear();
      }
   }

   /** Maps key to value once the current transaction commits, unless key no longer maps to expected by then; rolled back, the key is dropped. */
   public void putLater(final Object key, final Object value, final Object expected) {
      Transaction.addTransactionListener(new TransactionListener() {
         public void notifyCommit() {
            synchronized (map) {
               Object current = map.get(key);
               if (current == null || current.equals(expected)) {
                  map.put(key, value);
               }
            }
            for (DirtyMapListener l : listeners) {
               l.mappingAdded(key, value, expected);
            }
         }

         public void notifyRollback() {
            synchronized (map) {
               if (expected != null && expected.equals(map.get(key))) {
                  map.remove(key);
               }
            }
         }
      });
   }

   /** Removes key once the current transaction commits, and tells the listeners. */
   public void removeLater(final Object key) {
      Transaction.addTransactionListener(new TransactionListener() {
         public void notifyCommit() {
            synchronized (map) {
               map.remove(key);
            }
            for (DirtyMapListener l : listeners) {
               l.mappingRemoved(key);
            }
         }

         public void notifyRollback() {
         }
      });
   }
}
