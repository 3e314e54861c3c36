package wt.inf.container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * Which containers (or contained objects) to find: the result classes, the containers to search
 * in (with all containers below them), and the membership, select and delete states the
 * container service reads (select 1: the query's rows, 2: the found containers, 4: references;
 * membership 64: guest only, 320: members and guests, 512: all).
 */
public class ContainerSpec implements java.io.Serializable, Cloneable {
   static final long serialVersionUID = 1;

   public static final int SELECT_ROWS = 1;
   public static final int SELECT_OBJECTS = 2;
   public static final int SELECT_REFERENCES = 4;
   public static final int MEMBERSHIP_GUEST = 64;
   public static final int MEMBERSHIP_ALL = 512;

   private List<Class> resultClasses = new ArrayList<>();
   private List<WTContainerRef> searchContainers = new ArrayList<>();
   private int membershipState = MEMBERSHIP_ALL;
   private int selectState = SELECT_OBJECTS;
   private int deleteState;
   private boolean filterByNamespace;

   public ContainerSpec() {
      this(WTContainer.class);
   }

   public ContainerSpec(Class resultClass) {
      resultClasses.add(resultClass);
   }

   public ContainerSpec(Class[] classes) {
      Collections.addAll(resultClasses, classes);
   }

   public void addSearchContainer(WTContainerRef ref) {
      if (ref != null) {
         searchContainers.add(ref);
      }
   }

   public List<WTContainerRef> getSearchContainers() {
      return searchContainers;
   }

   public List<Class> getResultClasses() {
      return resultClasses;
   }

   public int getMembershipState() {
      return membershipState;
   }

   public void setMembershipState(int membershipState) {
      this.membershipState = membershipState;
   }

   public int getSelectState() {
      return selectState;
   }

   public void setSelectState(int selectState) {
      this.selectState = selectState;
   }

   public int getDeleteState() {
      return deleteState;
   }

   public void setDeleteState(int deleteState) {
      this.deleteState = deleteState;
   }

   public boolean isFilterByNamespace() {
      return filterByNamespace;
   }

   public void setFilterByNamespace(boolean filterByNamespace) {
      this.filterByNamespace = filterByNamespace;
   }

   /**
    * The ids of the search containers and of every container below them.
    */
   Set<Long> getContainerIds() throws WTException {
      Set<Long> ids = new HashSet<>();
      for (WTContainerRef ref : searchContainers) {
         ids.add(ref.getKey().getId());
      }
      if (ids.isEmpty()) {
         return ids;
      }
      QueryResult all = PersistenceServerHelper.manager.query(new QuerySpec(WTContainer.class));
      while (all.hasMoreElements()) {
         WTContainer c = (WTContainer) all.nextElement();
         for (ContainerIterator it = WTContainerHelper.getAncestors(c.getContainerReference()); it.hasNext();) {
            if (ids.contains(it.nextContainerRef().getKey().getId())) {
               ids.add(wt.fc.PersistenceHelper.getObjectIdentifier(c).getId());
               break;
            }
         }
      }
      return ids;
   }

   /**
    * Objects of the class whose container is (negate: is not) one of the search containers or
    * below them.
    */
   SearchCondition getWhereContainerIn(Class c, boolean negate) throws WTException {
      Set<Long> ids = getContainerIds();
      long[] values = new long[ids.size()];
      int i = 0;
      for (Long id : ids) {
         values[i++] = id;
      }
      return new SearchCondition(new ClassAttribute(c, WTContained.CONTAINER_ID), negate ? SearchCondition.NOT_IN : SearchCondition.IN,
            new ArrayExpression(values));
   }

   /**
    * The query for the first result class in the search containers; for SELECT_REFERENCES it
    * selects the class name and id of each found container.
    */
   QuerySpec toQuerySpec() throws WTException {
      Class c = resultClasses.get(0);
      QuerySpec qs = new QuerySpec();
      int pos = qs.appendClassList(c, selectState != SELECT_REFERENCES);
      if (selectState == SELECT_REFERENCES) {
         qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.classname", pos, false);
         qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", pos, false);
      }
      if (!searchContainers.isEmpty()) {
         qs.appendWhere(getWhereContainerIn(c, false), new int[] { pos });
      }
      return qs;
   }

   @Override
   public Object clone() {
      try {
         ContainerSpec copy = (ContainerSpec) super.clone();
         copy.resultClasses = new ArrayList<>(resultClasses);
         copy.searchContainers = new ArrayList<>(searchContainers);
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }
}
