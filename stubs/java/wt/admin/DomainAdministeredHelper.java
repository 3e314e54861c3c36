// Stand-in for the platform's helper of domain-administered objects: reads and sets an object's administrative domain.
package wt.admin;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class DomainAdministeredHelper {
   public static AdminDomainRef getAdminDomainRef(DomainAdministered obj) {
      return obj.getDomainRef();
   }

   public static AdministrativeDomain getAdminDomain(DomainAdministered obj) {
      AdminDomainRef ref = obj.getDomainRef();
      return ref == null ? null : (AdministrativeDomain) ref.getObject();
   }

   public static DomainAdministered setAdminDomain(DomainAdministered obj, AdminDomainRef domainRef) throws WTException {
      try {
         obj.setDomainRef(domainRef);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
      return obj;
   }
}
