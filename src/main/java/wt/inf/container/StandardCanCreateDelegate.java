package wt.inf.container;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * A user may create an object in a container when he is an administrator of the container (or
 * of a container above it) or holds CREATE permission on it. Registered in service.properties as
 * the CanCreateDelegate of Object.
 */
public class StandardCanCreateDelegate implements CanCreateDelegate {
   private static final String RESOURCE = "wt.inf.container.containerResource";

   @Override
   public boolean canCreate(Class type, WTUser user, WTContainerRef container) throws WTException {
      return WTContainerHelper.service.isAdministrator(container, user)
            || AccessControlHelper.manager.hasAccess(user, container, AccessPermission.CREATE);
   }

   @Override
   public void checkCreate(Class type, WTUser user, WTContainerRef container) throws WTException {
      if (!canCreate(type, user, container)) {
         throw new WTContainerException(RESOURCE, "CANNOT_CREATE", new Object[] { type.getName(), user.getName(), container });
      }
   }
}
