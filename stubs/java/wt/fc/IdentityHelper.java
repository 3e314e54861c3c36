// Stand-in for the platform's identity service (in a logged-in tool its calls run in the method server): dispatches PRE_CHANGE_IDENTITY (vetoable, with the new identity), applies the identity, stores the object, dispatches POST_CHANGE_IDENTITY (with the identity it had before).
package wt.fc;

import wt.services.ManagerServiceFactory;
import wt.util.WTException;

public class IdentityHelper {
   public static final IdentityService service = wt.method.HelperServiceFwd.of(IdentityService.class, IdentityHelper.class, new IdentityService() {
      @Override
      public Identified changeIdentity(Identified obj, IdentificationObject identity) throws WTException {
         IdentityServiceEvent pre = new IdentityServiceEvent(this, IdentityServiceEvent.PRE_CHANGE_IDENTITY, obj, identity);
         ManagerServiceFactory.getDefault().dispatchVetoableEvent(pre, pre.getEventKey());
         IdentificationObject previous = obj.getIdentificationObject();
         identity.applyTo(obj);
         Identified changed = (Identified) PersistenceHelper.manager.modify(obj);
         IdentityServiceEvent post = new IdentityServiceEvent(this, IdentityServiceEvent.POST_CHANGE_IDENTITY, changed, previous);
         ManagerServiceFactory.getDefault().dispatchVetoableEvent(post, post.getEventKey());
         return changed;
      }
   });
}
