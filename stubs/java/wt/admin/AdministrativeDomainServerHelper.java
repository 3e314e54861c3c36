// Stand-in for the platform's server-side domain operations: the domains below a domain, and a domain's path for logs.
package wt.admin;

import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.util.WTException;

public class AdministrativeDomainServerHelper {
   public static final Manager manager = new Manager();

   public static class Manager {
      /** References to the domains below the domain (all levels when descendants, else its children). */
      public Vector getDescendentDomainRefs(AdminDomainRef domainRef, WTContainerRef container, boolean descendants) throws WTException {
         Vector result = new Vector();
         QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AdministrativeDomain.class));
         while (qr.hasMoreElements()) {
            AdministrativeDomain d = (AdministrativeDomain) qr.nextElement();
            for (AdminDomainRef p = d.getParentDomainRef(); p != null; p = descendants ? parentOf(p) : null) {
               if (p.getKey() != null && p.getKey().equals(domainRef.getKey())) {
                  result.add(AdminDomainRef.newAdminDomainRef(d));
                  break;
               }
            }
         }
         return result;
      }

      /** The parent of the domain as stored now: a reference may hold an older copy of a moved domain. */
      private static AdminDomainRef parentOf(AdminDomainRef domainRef) throws WTException {
         return ((AdministrativeDomain) PersistenceHelper.manager.refresh(domainRef.getKey())).getParentDomainRef();
      }

      /** Ids of the domain and of every domain above it. */
      public long[] getAncestorDomainIds(AdminDomainRef domainRef) throws WTException {
         java.util.List<Long> ids = new java.util.ArrayList<>();
         for (AdminDomainRef d = domainRef; d != null; d = parentOf(d)) {
            ids.add(d.getKey().getId());
         }
         return ids.stream().mapToLong(Long::longValue).toArray();
      }

      /** Ids of the domain and of every domain below it. */
      public long[] getDescendentDomainIds(AdminDomainRef domainRef) throws WTException {
         java.util.List<Long> ids = new java.util.ArrayList<>();
         ids.add(domainRef.getKey().getId());
         for (Object o : getDescendentDomainRefs(domainRef, null, true)) {
            ids.add(((AdminDomainRef) o).getKey().getId());
         }
         return ids.stream().mapToLong(Long::longValue).toArray();
      }

      public String getLogDomainPath(AdministrativeDomain domain) {
         try {
            return getLogDomainPath(AdminDomainRef.newAdminDomainRef(domain));
         } catch (WTException e) {
            return String.valueOf(domain);
         }
      }

      public String getLogDomainPath(AdminDomainRef domainRef) {
         try {
            return domainRef == null ? "null" : AdministrativeDomainHelper.manager.getDomainPath(domainRef);
         } catch (WTException e) {
            return String.valueOf(domainRef);
         }
      }
   }
}
