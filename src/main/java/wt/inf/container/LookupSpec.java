/*
 * Holds the inputs of an ancestry lookup: a list of queries, a start container, an optional end
 * container and switches, with no checks on any of them. LookupSpecHelper reads the queries,
 * start, end and firstMatchOnly, and clones each query per container, so a lookup does not alter
 * the queries held here. The setters declare WTPropertyVetoException but only assign.
 */
package wt.inf.container;

import java.util.ArrayList;
import java.util.List;

import wt.query.OrderBy;
import wt.query.QuerySpec;

/**
 * A lookup of contained objects along a container's ancestry: each query is run in the start
 * container and in each container above it up to the end point (default: the exchange).
 * firstMatchOnly stops at the first container that has matches.
 */
public class LookupSpec implements java.io.Serializable {
   static final long serialVersionUID = 1;

   /**
    * Queries run in insertion order against each container; getQuerySpecs returns this live list,
    * so callers can also add to it directly.
    */
   private final List<QuerySpec> querySpecs = new ArrayList<>();
   private final List<OrderBy> orderBys = new ArrayList<>();
   /**
    * Passed to WTContainerHelper.getAncestors by LookupSpecHelper as the first container of the
    * walk.
    */
   private WTContainerRef startPoint;
   /**
    * When null or keyless, the walk goes to the top of the ancestry; otherwise it stops after the
    * container whose key equals this one's.
    */
   private WTContainerRef endPoint;
   /**
    * When set, the walk stops after the first container where any query returned rows, so nearer
    * containers shadow farther ones.
    */
   private boolean firstMatchOnly;
   private boolean filterOverrides;
   private boolean overrideFilterableVisibility;
   private boolean orderByContainer;
   private boolean orderByContainerFirst;

   /**
    * A null query is not added, so this makes a spec with a start point and no queries, whose
    * lookup returns an empty result.
    */
   public LookupSpec(QuerySpec querySpec, WTContainerRef startPoint) {
      if (querySpec != null) {
         querySpecs.add(querySpec);
      }
      this.startPoint = startPoint;
   }

   public LookupSpec() {
   }

   /**
    * Unlike the constructor, this adds a null as is.
    */
   public void addQuerySpec(QuerySpec querySpec) {
      querySpecs.add(querySpec);
   }

   /**
    * The live list, not a copy.
    */
   public List<QuerySpec> getQuerySpecs() {
      return querySpecs;
   }

   public void addOrderBy(OrderBy orderBy) {
      orderBys.add(orderBy);
   }

   public List<OrderBy> getOrderBys() {
      return orderBys;
   }

   public WTContainerRef getStartPoint() {
      return startPoint;
   }

   public void setStartPoint(WTContainerRef startPoint) throws wt.util.WTPropertyVetoException {
      this.startPoint = startPoint;
   }

   public WTContainerRef getEndPoint() {
      return endPoint;
   }

   public void setEndPoint(WTContainerRef endPoint) throws wt.util.WTPropertyVetoException {
      this.endPoint = endPoint;
   }

   public boolean isFirstMatchOnly() {
      return firstMatchOnly;
   }

   public void setFirstMatchOnly(boolean firstMatchOnly) throws wt.util.WTPropertyVetoException {
      this.firstMatchOnly = firstMatchOnly;
   }

   public boolean isFilterOverrides() {
      return filterOverrides;
   }

   public void setFilterOverrides(boolean filterOverrides) throws wt.util.WTPropertyVetoException {
      this.filterOverrides = filterOverrides;
   }

   public boolean isOverrideFilterableVisibility() {
      return overrideFilterableVisibility;
   }

   public void setOverrideFilterableVisibility(boolean overrideFilterableVisibility) throws wt.util.WTPropertyVetoException {
      this.overrideFilterableVisibility = overrideFilterableVisibility;
   }

   public boolean isOrderByContainer() {
      return orderByContainer;
   }

   public void setOrderByContainer(boolean orderByContainer) throws wt.util.WTPropertyVetoException {
      this.orderByContainer = orderByContainer;
   }

   public boolean isOrderByContainerFirst() {
      return orderByContainerFirst;
   }

   public void setOrderByContainerFirst(boolean orderByContainerFirst) throws wt.util.WTPropertyVetoException {
      this.orderByContainerFirst = orderByContainerFirst;
   }
}
