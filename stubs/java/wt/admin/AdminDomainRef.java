// Stand-in for the platform's reference to an administrative domain.
package wt.admin;

import wt.fc.ObjectReference;
import wt.util.WTException;

public class AdminDomainRef extends ObjectReference {
   private static final long serialVersionUID = 1L;

   public static AdminDomainRef newAdminDomainRef(AdministrativeDomain domain) throws WTException {
      if (domain == null) {
         return null;
      }
      AdminDomainRef ref = new AdminDomainRef();
      ref.setObject(domain);
      return ref;
   }

   public static AdminDomainRef newAdminDomainRef(AdminDomainRef other) throws WTException {
      if (other == null) {
         return null;
      }
      AdminDomainRef ref = new AdminDomainRef();
      ref.setKey(other.getKey());
      return ref;
   }

   public static AdminDomainRef newAdminDomainRef(wt.fc.ObjectIdentifier oid) throws WTException {
      AdminDomainRef ref = new AdminDomainRef();
      ref.setKey(oid);
      return ref;
   }

   public String getName() {
      AdministrativeDomain d = (AdministrativeDomain) getObject();
      return d == null ? null : d.getName();
   }
}
