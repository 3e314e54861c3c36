/*
 * Registers, when built, a veto listener on the container service's manager for
 * PRE_CHANGE_IDENTITY events. The listener queries the stored containers under the new parent for
 * the new name and throws a UniquenessException on a match other than the renamed container
 * itself. getNamespace is separate: it walks a container's ancestry upward and shares no state
 * with the listener.
 */
package wt.inf.container;

import wt.fc.IdentityServiceEvent;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.pom.UniquenessException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

/**
 * Before a container's identity changes, refuses a name that another container of the new
 * parent already has.
 */
final class IdentityServiceEventHandler {
   IdentityServiceEventHandler(StandardWTContainerService service) throws WTException {
      // The adapter is keyed to the service's conceptual class name and is registered for the
      // event key built in the last argument.
      service.getManagerService().addEventListener(new ServiceEventListenerAdapter(service.getConceptualClassname()) {
         public void notifyVetoableEvent(Object event) throws WTException {
            IdentityServiceEvent e = (IdentityServiceEvent) event;
            // Identity changes of objects that are not containers, or that carry a non-container
            // identity, pass without a check.
            if (!(e.getEventTarget() instanceof WTContainer) || !(e.getIdentity() instanceof WTContainerIdentity)) {
               return;
            }
            WTContainer target = (WTContainer) e.getEventTarget();
            WTContainerIdentity identity = (WTContainerIdentity) e.getIdentity();
            // With no parent or no name in the new identity there is nothing to compare against,
            // so the change is let through.
            if (identity.getContainerReference() == null || identity.getName() == null) {
               return;
            }
            QuerySpec qs = new QuerySpec(WTContainer.class);
            // The two conditions together match containers whose parent is the new parent and
            // whose containerInfo name equals the new name exactly.
            qs.appendWhere(WTContainerHelper.getWhereContainerIs(identity.getContainerReference()), WTContainerHelper.ZERO);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(WTContainer.class, WTContainer.NAME, SearchCondition.EQUAL, identity.getName()),
                  WTContainerHelper.ZERO);
            QueryResult qr = PersistenceHelper.manager.find(qs);
            while (qr.hasMoreElements()) {
               Object other = qr.nextElement();
               // The target itself may come back from the query, for example when it is renamed to
               // its current name, so it is skipped; any other match vetoes the change.
               if (!PersistenceHelper.isEquivalent((WTContainer) other, target)) {
                  throw new UniquenessException(target);
               }
            }
         }
      }, IdentityServiceEvent.generateEventKey("PRE_CHANGE_IDENTITY"));
   }

   /**
    * The namespace objects of a class are unique in: the nearest container, from the given one
    * up, that is a metadata namespace (an organisation or the exchange).
    */
   WTContainer getNamespace(Class type, WTContainer container) throws WTException {
      if (container == null) {
         return null;
      }
      // The walk begins at the given container itself and goes upward, so the nearest metadata
      // namespace wins.
      for (ContainerIterator it = WTContainerHelper.getAncestors(WTContainerRef.newWTContainerRef(container)); it.hasNext();) {
         WTContainer c = it.nextContainerRef().getReferencedContainer();
         if (c.isMetaDataNamespace()) {
            return c;
         }
      }
      // When no ancestor is a metadata namespace, the given container is returned rather than
      // null; null comes back only for a null input.
      return container;
   }
}
