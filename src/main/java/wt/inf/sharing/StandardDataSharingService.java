/*
 * Finds the SharedContainerMaps stored for a target container: mapsInto builds the base query on
 * the target's id, and getMaps and getContainerMaps run it with further conditions. getMaps
 * narrows by shared class in memory after the query, and isSharedTo scans the target's enabled
 * maps for the object or its master. Instances come from newStandardDataSharingService, which runs
 * the manager's initialize before returning.
 */
package wt.inf.sharing;

import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * The shared container maps kept as data, found by their target container.
 */
public class StandardDataSharingService extends StandardManager implements DataSharingService, java.io.Serializable {
   static final long serialVersionUID = 1;

   public static StandardDataSharingService newStandardDataSharingService() throws WTException {
      StandardDataSharingService service = new StandardDataSharingService();
      service.initialize();
      return service;
   }

   @Override
   public QueryResult getMaps(WTContainerRef targetContainer, boolean enabledOnly, Class sharedClass) throws WTException {
      // The class filter is applied after the query. With sharedClass null, the query's own result
      // is returned untouched.
      QueryResult maps = PersistenceHelper.manager.find(mapsInto(targetContainer, enabledOnly));
      if (sharedClass == null) {
         return maps;
      }
      Vector matches = new Vector();
      while (maps.hasMoreElements()) {
         SharedContainerMap map = (SharedContainerMap) maps.nextElement();
         // Maps with no shared object reference are dropped whenever a class is given. With a
         // superclass, such as Persistable, every map that has an object reference matches; with a
         // subclass, only maps whose referenced class is that class or below it match.
         if (map.getSharedObjectRef() != null && sharedClass.isAssignableFrom(map.getSharedObjectRef().getReferencedClass())) {
            matches.add(map);
         }
      }
      // The query result has been consumed by the loop, so the matches go back in a new
      // QueryResult over an ObjectVector.
      return new QueryResult(new ObjectVector(matches));
   }

   private static QuerySpec mapsInto(WTContainerRef targetContainer, boolean enabledOnly) throws WTException {
      QuerySpec qs = new QuerySpec(SharedContainerMap.class);
      // targetContainer must not be null, since its key is read here. The index 0 points at the
      // spec's only class, SharedContainerMap.
      qs.appendWhere(new SearchCondition(SharedContainerMap.class, SharedContainerMap.TARGET_CONTAINER_REF + ".key.id", SearchCondition.EQUAL,
            targetContainer.getKey().getId()), new int[] { 0 });
      if (enabledOnly) {
         qs.appendAnd();
         qs.appendWhere(new SearchCondition(SharedContainerMap.class, SharedContainerMap.ENABLED, SearchCondition.IS_TRUE), new int[] { 0 });
      }
      return qs;
   }

   @Override
   public QueryResult getContainerMaps(WTContainerRef sourceContainer, WTContainerRef targetContainer, int state) throws WTException {
      // Only state 1 limits the result to enabled maps; 0 and any other value return every map
      // into the target.
      QuerySpec qs = mapsInto(targetContainer, state == 1);
      if (sourceContainer != null) {
         qs.appendAnd();
         qs.appendWhere(new SearchCondition(SharedContainerMap.class, SharedContainerMap.SOURCE_CONTAINER_REF + ".key.id", SearchCondition.EQUAL,
               sourceContainer.getKey().getId()), new int[] { 0 });
      }
      return PersistenceHelper.manager.find(qs);
   }

   @Override
   public boolean isSharedTo(Persistable object, WTContainerRef targetContainer) throws WTException {
      if (object == null || targetContainer == null) {
         return false;
      }
      ObjectReference ref = ObjectReference.newObjectReference(object);
      // Only Iterated objects with a master get a master reference, so other objects match on
      // their own reference alone.
      ObjectReference masterRef = object instanceof Iterated && ((Iterated) object).getMaster() != null
            ? ObjectReference.newObjectReference(((Iterated) object).getMaster()) : null;
      QueryResult maps = getMaps(targetContainer, true, null);
      while (maps.hasMoreElements()) {
         SharedContainerMap map = (SharedContainerMap) maps.nextElement();
         // There are three ways to match: the object is the map's shared object, the object is
         // itself the map's master, or the object's master is the map's master. For example, an
         // iteration whose master was shared as a revision matches through masterRef.
         if (ref.equals(map.getSharedObjectRef()) || ref.equals(map.getSharedMasterRef())
               || (masterRef != null && masterRef.equals(map.getSharedMasterRef()))) {
            return true;
         }
      }
      return false;
   }

   /** The key an object's folder path is recorded under: the string of its object identifier. */
   static String getFolderPathKey(StandardDataSharingService service, Object object) {
      // A reference gives its key string directly. Any other object is cast to Persistable, so
      // other types fail with a ClassCastException.
      if (object instanceof ObjectReference) {
         return ((ObjectReference) object).getKey().getStringValue();
      }
      return PersistenceHelper.getObjectIdentifier((Persistable) object).getStringValue();
   }
}
