// Stand-in for the platform's policy selector: the domain, type, life cycle state and event key a
// policy rule or list applies to, and the queries that find the rules or lists with that selector.
package wt.admin;

import java.io.Serializable;
import java.util.Objects;

import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.type.TypedUtility;
import wt.util.WTException;

public class Selector implements Serializable {
   private static final long serialVersionUID = 1L;

   /** The type at the top of the type tree: a rule for it applies to every type. */
   public static final String TOP_CLASS = "wt.fc.WTObject";

   private AdminDomainRef ownerRef;
   private String typeId;
   private String stateName;
   private String eventKey;

   public static Selector newSelector() throws wt.util.WTException {
      return new Selector();
   }

   public static Selector newSelector(Selector other) {
      Selector s = new Selector();
      s.ownerRef = other.ownerRef;
      s.typeId = other.typeId;
      s.stateName = other.stateName;
      s.eventKey = other.eventKey;
      return s;
   }

   public AdminDomainRef getOwnerRef() {
      return ownerRef;
   }

   public void setOwnerRef(AdminDomainRef ownerRef) {
      this.ownerRef = ownerRef;
   }

   public String getTypeId() {
      return typeId;
   }

   public void setTypeId(String typeId) {
      this.typeId = typeId;
   }

   public String getStateName() {
      return stateName;
   }

   public void setStateName(String stateName) {
      this.stateName = stateName;
   }

   public String getEventKey() {
      return eventKey;
   }

   public void setEventKey(String eventKey) {
      this.eventKey = eventKey;
   }

   /** A rule needs a domain and a type. */
   public boolean isGoodForRule() {
      return ownerRef != null && typeId != null;
   }

   /** A list needs a domain and a type. */
   public boolean isGoodForList() {
      return ownerRef != null && typeId != null;
   }

   public boolean hasAllNullFields() {
      return ownerRef == null && typeId == null && stateName == null && eventKey == null;
   }

   /**
    * True when this selector covers the other: its type is the other's type or a supertype (or the
    * top class), and its state and event key are unset ("ALL" for the event) or equal. The domains
    * are compared by the callers.
    */
   public boolean isMoreGeneral(Selector other) {
      boolean type = typeId == null || TOP_CLASS.equals(typeId) || typeId.equals(other.typeId)
            || other.typeId != null && TypedUtility.isInstanceOf(other.typeId, typeId);
      boolean state = stateName == null || stateName.equals(other.stateName);
      boolean event = eventKey == null || "ALL".equals(eventKey) || eventKey.equals(other.eventKey);
      return type && state && event;
   }

   /** The query for the objects of the class whose selector equals this one (unset fields are null there). */
   public QuerySpec getQuerySpec(Class c) throws WTException {
      QuerySpec spec = new QuerySpec(c);
      append(spec, c, "selector.ownerRef.key.id", ownerRef == null ? null : ownerRef.getKey().getId(), true);
      append(spec, c, "selector.typeId", typeId, true);
      append(spec, c, "selector.stateName", stateName, true);
      append(spec, c, "selector.eventKey", eventKey, true);
      return spec;
   }

   /**
    * The query for the objects of the class matching the set fields of this selector (unset fields
    * match anything); with includeAncestors, rules of the domain's ancestors match too.
    */
   public QuerySpec getQuerySpec(Class c, boolean includeAncestors) throws WTException {
      QuerySpec spec = new QuerySpec(c);
      if (ownerRef != null) {
         if (includeAncestors) {
            spec.appendWhere(new SearchCondition(c, "selector.ownerRef.key.id",
                  AdministrativeDomainServerHelper.manager.getAncestorDomainIds(ownerRef)), new int[] { 0 });
         } else {
            append(spec, c, "selector.ownerRef.key.id", ownerRef.getKey().getId(), false);
         }
      }
      append(spec, c, "selector.typeId", typeId, false);
      append(spec, c, "selector.stateName", stateName, false);
      append(spec, c, "selector.eventKey", eventKey, false);
      return spec;
   }

   private static void append(QuerySpec spec, Class c, String attribute, Object value, boolean exact) throws WTException {
      if (value == null && !exact) {
         return;
      }
      if (spec.getConditionCount() > 0) {
         spec.appendAnd();
      }
      SearchCondition condition = value == null ? new SearchCondition(c, attribute, SearchCondition.IS_NULL)
            : new SearchCondition(c, attribute, SearchCondition.EQUAL, value);
      spec.appendWhere(condition, new int[] { 0 });
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof Selector)) {
         return false;
      }
      Selector s = (Selector) o;
      return Objects.equals(ownerRef == null ? null : ownerRef.getKey(), s.ownerRef == null ? null : s.ownerRef.getKey())
            && Objects.equals(typeId, s.typeId) && Objects.equals(stateName, s.stateName) && Objects.equals(eventKey, s.eventKey);
   }

   @Override
   public int hashCode() {
      return Objects.hash(ownerRef == null ? null : ownerRef.getKey(), typeId, stateName, eventKey);
   }

   @Override
   public String toString() {
      return "Selector[" + (ownerRef == null ? null : ownerRef.getKey()) + ", " + typeId + ", " + stateName + ", " + eventKey + "]";
   }
}
