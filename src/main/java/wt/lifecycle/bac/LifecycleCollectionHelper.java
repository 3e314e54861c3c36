package wt.lifecycle.bac;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.lifecycle.LifeCycleException;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * Where-used lookups from lifecycle templates to the lifecycle-managed objects that use them.
 */
public class LifecycleCollectionHelper {

  /**
   * Logger keyed by the simple class name.
   */
  private static Logger logger = LogR.getLogger(LifecycleCollectionHelper.class.getSimpleName());
  
  /**
   * Retrieve the where used mapping between a {@link LifeCycleTemplate} and the objects whose LifeCycleId is set to the template ID.
   * <br>
   * This query is restricted to {@link LifeCycleManaged}
   *
   * @param objects The collection of objects used to calculate where used.
   *
   * @exception WTException
   * @exception LifeCycleException
   *
   * @return The where used mapping. A mapping of a LifeCycleTemplate identifier to the list of identities of the objects using it,
   *         or null if the collection is null or empty.
   */
  public static WTKeyedHashMap findUsedTemplatesMap(WTCollection objects) throws WTException, LifeCycleException {
    WTKeyedHashMap usedToWhereUsedMap = null;

    if (objects != null && !objects.isEmpty()) { // Nothing to do if no objects

      // These ids are compared with lifeCycleId, so the collection must hold templates; ids of
      // other objects match nothing.
      long[] oids = objects.toIdArray();
      QuerySpec qs = new QuerySpec();
      // Only the selected columns are returned, not whole objects.
      int idx = qs.appendClassList(LifeCycleManaged.class, false);

      String lcId = "state.lifeCycleId.key.id";
      qs.appendSelectAttribute(lcId, idx, false);
      qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idx, false);
      qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.classname", idx, false);

      // All template ids are matched in a single query.
      qs.appendWhere(new SearchCondition(LifeCycleManaged.class, lcId, oids, false), new int[] {idx});
      
      if (logger.isDebugEnabled())
        logger.debug(" whereUsed query " + qs);

      // Created only for non-empty input, so null or empty input returns null, not an empty map.
      usedToWhereUsedMap = new WTKeyedHashMap();
      QueryResult usedList = PersistenceServerHelper.manager.query(qs);
      while (usedList.hasMoreElements()) {
        Object[] usedInfo = (Object[]) usedList.nextElement();
        // Columns follow the select order: 0 lifecycle id, 1 object id, 2 class name. Ids arrive
        // as BigDecimal.
        long usedId = ((BigDecimal)usedInfo[0]).longValue();
        // Keys are always built with the LifeCycleTemplate class, so lookups need an identifier of
        // that class.
        ObjectIdentifier usedOfOi = ObjectIdentifier.newObjectIdentifier(LifeCycleTemplate.class, usedId);

        long whereUsedId = ((BigDecimal) usedInfo[1]).longValue();
        ObjectIdentifier whereUsedOi = ObjectIdentifier.newObjectIdentifier(usedInfo[2].toString(), whereUsedId);
          // For example, two parts on template 100 give one key, template 100, mapped to a list of
          // two identities.
          ArrayList<Object> uses = (ArrayList<Object>) usedToWhereUsedMap.get(usedOfOi);
          if (uses == null) {
            uses = new ArrayList<Object>();
            usedToWhereUsedMap.put(usedOfOi, uses);
          }
          uses.add(getIdentity(whereUsedOi));
      }

      if (logger.isDebugEnabled())
        logger.debug("Where used template to identity " + usedToWhereUsedMap);
    }

    return usedToWhereUsedMap;

  }
  
  /**
   * Returns the display identity for a WTObject and the persistable itself otherwise, so one list
   * can hold both kinds.
   */
  private static Object getIdentity(ObjectIdentifier oi) throws WTException {

    Persistable pObj = ObjectReference.newObjectReference(oi).getObject();
    Object uses = pObj;
    if (pObj instanceof WTObject) {
      uses = ((WTObject) pObj).getDisplayIdentity();          
    } 
    return uses;
 }
  
}
