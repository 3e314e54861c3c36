// Stand-in for the platform's delete manager event: PRE_/POST_MARK_FOR_DELETE and restore of an object.
package wt.fc.delete;

import wt.events.KeyedEvent;

public class DeleteManagerEvent extends KeyedEvent {
   private static final long serialVersionUID = 1L;

   public static final String PRE_MARK_FOR_DELETE = "PRE_MARK_FOR_DELETE";
   public static final String POST_MARK_FOR_DELETE = "POST_MARK_FOR_DELETE";

   public DeleteManagerEvent(Object source, String eventType, Object target) {
      super(source, eventType, target);
   }

   public static String generateEventKey(String eventType) {
      return generateEventKey(DeleteManagerEvent.class, eventType);
   }

   public wt.fc.Persistable getTarget() {
      return (wt.fc.Persistable) getEventTarget();
   }
}
