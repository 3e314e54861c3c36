// Stand-in for the platform's organisation service event: a membership change (added/removed members) of a group.
package wt.org;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;

public class OrganizationServicesEvent extends KeyedEvent {
   private static final long serialVersionUID = 1L;

   public static final String MEMBERSHIP_CHANGE = "MEMBERSHIP_CHANGE";
   public static final String ADD = "ADD";
   public static final String REMOVE = "REMOVE";

   private final WTCollection memberRefs;
   private final String changeType;

   public OrganizationServicesEvent(Object source, String eventType, WTPrincipal target, WTCollection memberRefs, String changeType) {
      super(source, eventType, target);
      this.memberRefs = memberRefs;
      this.changeType = changeType;
   }

   public WTCollection getMemberRefs() {
      return memberRefs;
   }

   public String getChangeType() {
      return changeType;
   }

   public static String generateEventKey(String eventType) {
      return generateEventKey(OrganizationServicesEvent.class, eventType);
   }
}
