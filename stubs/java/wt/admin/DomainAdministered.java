// Stand-in for the platform's domain-administered interface: an object whose access rules come from its administrative domain.
package wt.admin;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface DomainAdministered extends Persistable {
   String DOMAIN_REF = "domainRef";

   AdminDomainRef getDomainRef();

   void setDomainRef(AdminDomainRef domainRef) throws WTPropertyVetoException;
}
