// Stand-in for the platform's administrative domain manager: domains by path ("/Default/Acme"), their paths, a container's domains, and moving an object to a domain.
package wt.admin;

import wt.inf.container.WTContainerRef;
import wt.util.EnumeratorVector;
import wt.util.WTException;

public interface AdministrativeDomainManager {
   AdministrativeDomain getDomain(String path) throws WTException;

   AdministrativeDomain getDomain(String path, WTContainerRef container) throws WTException;

   String getDomainPath(AdminDomainRef domainRef) throws WTException;

   String getPathOfDomain(AdminDomainRef domainRef) throws WTException;

   String getDisplayDomainPath(AdminDomainRef domainRef) throws WTException;

   /** The domains of the container; with inherited also the domains above them. */
   EnumeratorVector allDomainRefs(WTContainerRef container, boolean inherited) throws WTException;

   DomainAdministered changeAdministrativeDomain(DomainAdministered obj, AdminDomainRef domainRef) throws WTException;
}
