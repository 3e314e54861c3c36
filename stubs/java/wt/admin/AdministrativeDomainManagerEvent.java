// Stand-in for the platform's domain manager event: a domain was changed (POST_CHANGE_DOMAIN) and the like.
package wt.admin;

import wt.events.KeyedEvent;

public class AdministrativeDomainManagerEvent extends KeyedEvent {
   private static final long serialVersionUID = 1L;

   public AdministrativeDomainManagerEvent(Object source, String eventType, Object target) {
      super(source, eventType, target);
   }

   public static String generateEventKey(String eventType) {
      return generateEventKey(AdministrativeDomainManagerEvent.class, eventType);
   }
}
