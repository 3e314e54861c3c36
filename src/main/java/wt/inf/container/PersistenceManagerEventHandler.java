/*
 * Registers, when built, a veto listener for PRE_STORE events of the container service's manager;
 * each container about to be stored goes to the service's checkIdentity, which can throw to stop
 * the store, while other objects pass through.
 */
package wt.inf.container;

import wt.fc.PersistenceManagerEvent;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

/**
 * Before a container is stored, refuses it when its parent already holds a container of that name.
 */
final class PersistenceManagerEventHandler {
   /**
    * Kept so that the anonymous listener can reach the service after the constructor returns.
    */
   private final StandardWTContainerService service;

   PersistenceManagerEventHandler(StandardWTContainerService service) throws WTException {
      this.service = service;
      service.getManagerService().addEventListener(new ServiceEventListenerAdapter(service.getConceptualClassname()) {
         public void notifyVetoableEvent(Object event) throws WTException {
            Object target = ((PersistenceManagerEvent) event).getEventTarget();
            if (target instanceof WTContainer) {
               PersistenceManagerEventHandler.this.service.checkIdentity((WTContainer) target);
            }
         }
      }, PersistenceManagerEvent.generateEventKey("PRE_STORE"));
   }
}
