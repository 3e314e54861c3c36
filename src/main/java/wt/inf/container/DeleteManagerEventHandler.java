/*
 * Registers a veto listener for pre-delete events on the service's manager service as soon as it
 * is constructed. The listener refuses a container's deletion while any container names it as its
 * container. The class also hands out one lazily created deletion queue and derives a container's
 * directory node name from its object id.
 */
package wt.inf.container;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.queue.ScheduleQueue;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

/**
 * Before a container is deleted, refuses it while other containers sit in it.
 */
final class DeleteManagerEventHandler {
   private static final String RESOURCE = "wt.inf.container.containerResource";

   DeleteManagerEventHandler(StandardWTContainerService service) throws WTException {
      service.getManagerService().addEventListener(new ServiceEventListenerAdapter(service.getConceptualClassname()) {
         public void notifyVetoableEvent(Object event) throws WTException {
            Object target = ((PersistenceManagerEvent) event).getEventTarget();
            // Targets that are not containers pass without a query.
            if (!(target instanceof WTContainer)) {
               return;
            }
            WTContainer container = (WTContainer) target;
            QuerySpec qs = new QuerySpec(WTContainer.class);
            qs.appendWhere(WTContainerHelper.getWhereContainerIs(WTContainerRef.newWTContainerRef(container)), WTContainerHelper.ZERO);
            QueryResult children = PersistenceHelper.manager.find(qs);
            if (children.size() > 0) {
               // Throwing here vetoes the delete; only direct children are queried, and the
               // message carries the container's name.
               throw new WTContainerException(RESOURCE, "CONTAINER_NOT_EMPTY", new Object[] { container.getName() });
            }
         }
      }, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));
   }

   private ScheduleQueue queue;

   /** The queue container deletions are scheduled on. */
   synchronized ScheduleQueue getQueue() {
      if (queue == null) {
         queue = new ScheduleQueue("WTContainerDeleteQueue", true);
      }
      return queue;
   }

   /**
    * The name of the directory node a container's groups are kept under: its id.
    */
   static String getDirectoryName(WTContainer container) {
      // For example, a container whose object id is 1234 gets the node name "1234".
      return String.valueOf(PersistenceHelper.getObjectIdentifier(container).getId());
   }
}
