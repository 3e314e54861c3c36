// Stand-in for the platform's administrative domain service: answers from the stored AdministrativeDomain objects.
package wt.admin;

import java.util.LinkedList;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.util.WTException;

public class AdministrativeDomainHelper {
   public static final AdministrativeDomainManager manager = new AdministrativeDomainManager() {
      @Override
      public AdministrativeDomain getDomain(String path) throws WTException {
         return getDomain(path, null);
      }

      /** The domain at the path ("/A/B"), within the container when one is given; null when none. */
      @Override
      public AdministrativeDomain getDomain(String path, WTContainerRef container) throws WTException {
         QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AdministrativeDomain.class));
         while (qr.hasMoreElements()) {
            AdministrativeDomain d = (AdministrativeDomain) qr.nextElement();
            if (path.equals(getDomainPath(AdminDomainRef.newAdminDomainRef(d)))
                  && (container == null || container.getKey() == null || d.getContainerReference() == null
                        || container.getKey().equals(d.getContainerReference().getKey()))) {
               return d;
            }
         }
         return null;
      }

      @Override
      public String getDomainPath(AdminDomainRef domainRef) throws WTException {
         LinkedList<String> names = new LinkedList<>();
         AdministrativeDomain d = (AdministrativeDomain) domainRef.getObject();
         while (d != null) {
            names.addFirst(d.getName());
            d = d.getParentDomainRef() == null ? null : (AdministrativeDomain) d.getParentDomainRef().getObject();
         }
         return "/" + String.join("/", names);
      }

      @Override
      public String getPathOfDomain(AdminDomainRef domainRef) throws WTException {
         return getDomainPath(domainRef);
      }

      @Override
      public String getDisplayDomainPath(AdminDomainRef domainRef) throws WTException {
         return getDomainPath(domainRef);
      }

      @Override
      public DomainAdministered changeAdministrativeDomain(DomainAdministered obj, AdminDomainRef domainRef) throws WTException {
         DomainAdministeredHelper.setAdminDomain(obj, domainRef);
         return PersistenceHelper.isPersistent(obj) ? (DomainAdministered) PersistenceHelper.manager.modify(obj) : obj;
      }
   };
}
