// Stand-in for the platform's identity service event: PRE_/POST_CHANGE_IDENTITY of an object, carrying the new identity.
package wt.fc;

import wt.events.KeyedEvent;

public class IdentityServiceEvent extends KeyedEvent {
   private static final long serialVersionUID = 1L;

   public static final String PRE_CHANGE_IDENTITY = "PRE_CHANGE_IDENTITY";
   public static final String POST_CHANGE_IDENTITY = "POST_CHANGE_IDENTITY";

   private final IdentificationObject identity;

   public IdentityServiceEvent(Object source, String eventType, Identified target, IdentificationObject identity) {
      super(source, eventType, target);
      this.identity = identity;
   }

   public IdentificationObject getIdentity() {
      return identity;
   }

   public static String generateEventKey(String eventType) {
      return generateEventKey(IdentityServiceEvent.class, eventType);
   }
}
