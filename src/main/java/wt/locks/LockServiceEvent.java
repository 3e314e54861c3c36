package wt.locks;

import wt.events.KeyedEvent;

/**
 * Event dispatched by the lock service before and after a lock or unlock (PRE_LOCK, POST_LOCK,
 * PRE_UNLOCK, POST_UNLOCK); the target is the Lockable or a collection of them.
 */
public class LockServiceEvent extends KeyedEvent {
   static final long serialVersionUID = 1;

   public static final String PRE_LOCK = "PRE_LOCK";
   public static final String POST_LOCK = "POST_LOCK";
   public static final String PRE_UNLOCK = "PRE_UNLOCK";
   public static final String POST_UNLOCK = "POST_UNLOCK";

   public LockServiceEvent(LockService service, String eventType, Object target) {
      super(service, eventType, target);
   }

   public static String generateEventKey(String eventType) {
      return KeyedEvent.generateEventKey(LockServiceEvent.class, eventType);
   }
}
