package wt.inf.container;

/**
 * Dispatched before and after a container moves to another parent (PRE_MOVE, POST_MOVE).
 */
public class WTContainerMoveEvent extends WTContainerServiceEvent {
   static final long serialVersionUID = 1;

   private final WTContainerRef destination;

   public WTContainerMoveEvent(WTContainer container, String eventType, WTContainerRef destination) {
      super(container, eventType);
      this.destination = destination;
   }

   public WTContainerRef getDestination() {
      return destination;
   }
}
