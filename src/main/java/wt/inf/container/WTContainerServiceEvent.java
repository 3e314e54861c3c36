package wt.inf.container;

import wt.events.KeyedEvent;

/**
 * Dispatched by the container service before and after it creates a container (PRE_CREATE,
 * POST_CREATE); the target is the container.
 */
public class WTContainerServiceEvent extends KeyedEvent {
   static final long serialVersionUID = 1;

   public static final String PRE_CREATE = "PRE_CREATE";
   public static final String POST_CREATE = "POST_CREATE";
   public static final String PRE_MOVE = "PRE_MOVE";
   public static final String POST_MOVE = "POST_MOVE";

   public WTContainerServiceEvent(WTContainer container, String eventType) {
      super(container, eventType, container);
   }

   public static String generateEventKey(String eventType) {
      return KeyedEvent.generateEventKey(WTContainerServiceEvent.class, eventType);
   }
}
