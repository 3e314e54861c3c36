// Stand-in for the platform's administrative domain manager: domains by path ("/Default/Acme"), their paths, and moving an object to a domain.
package wt.admin;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public interface AdministrativeDomainManager {
   AdministrativeDomain getDomain(String path) throws WTException;

   AdministrativeDomain getDomain(String path, WTContainerRef container) throws WTException;

   String getDomainPath(AdminDomainRef domainRef) throws WTException;

   String getPathOfDomain(AdminDomainRef domainRef) throws WTException;

   String getDisplayDomainPath(AdminDomainRef domainRef) throws WTException;

   DomainAdministered changeAdministrativeDomain(DomainAdministered obj, AdminDomainRef domainRef) throws WTException;
}
