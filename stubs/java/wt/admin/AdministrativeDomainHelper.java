// Stand-in for the platform's administrative domain service: answers from the stored AdministrativeDomain objects; a
// domain change is sent as AdministrativeDomainManagerEvent POST_CHANGE_DOMAIN through the services' event manager.
package wt.admin;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.util.EnumeratorVector;
import wt.util.WTException;

public class AdministrativeDomainHelper {
   /** Paths of the site's global domains: the root ("/") and the system and default domains below it. */
   public static final String ROOT_DOMAIN = "/";
   public static final String SYSTEM_DOMAIN = "/System";
   public static final String DEFAULT_DOMAIN = "/Default";

   /** The reference of the domain at the path; null when there is none. */
   public static AdminDomainRef getAdminDomainRef(String path) throws WTException {
      AdministrativeDomain d = manager.getDomain(path);
      return d == null ? null : AdminDomainRef.newAdminDomainRef(d);
   }

   /**
    * The global domain at the path; the root domain, and a global domain directly below it, are
    * created when missing.
    */
   public static AdminDomainRef getGlobalDomainRef(String path) throws WTException {
      synchronized (AdministrativeDomainHelper.class) {
         AdministrativeDomain d = manager.getDomain(path);
         if (d == null) {
            if (ROOT_DOMAIN.equals(path)) {
               d = (AdministrativeDomain) PersistenceHelper.manager.store(AdministrativeDomain.newAdministrativeDomain("Root", null, null));
            } else if (path.lastIndexOf('/') == 0) {
               d = (AdministrativeDomain) PersistenceHelper.manager
                     .store(AdministrativeDomain.newAdministrativeDomain(path.substring(1), getGlobalDomainRef(ROOT_DOMAIN), null));
            } else {
               return null;
            }
         }
         return AdminDomainRef.newAdminDomainRef(d);
      }
   }

   public static final AdministrativeDomainManager manager = wt.method.HelperServiceFwd.of(AdministrativeDomainManager.class, AdministrativeDomainHelper.class, new AdministrativeDomainManager() {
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
         // the root domain (no parent) is "/"; the domains below it add their names
         while (d != null && d.getParentDomainRef() != null) {
            names.addFirst(d.getName());
            d = (AdministrativeDomain) d.getParentDomainRef().getObject();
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
      public EnumeratorVector allDomainRefs(WTContainerRef container, boolean inherited) throws WTException {
         LinkedHashSet<AdminDomainRef> refs = new LinkedHashSet<>();
         QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AdministrativeDomain.class));
         while (qr.hasMoreElements()) {
            AdministrativeDomain d = (AdministrativeDomain) qr.nextElement();
            if (d.getContainerReference() != null && container.getKey().equals(d.getContainerReference().getKey())) {
               for (AdminDomainRef ref = AdminDomainRef.newAdminDomainRef(d); ref != null && refs.add(ref) && inherited;) {
                  ref = ((AdministrativeDomain) ref.getObject()).getParentDomainRef();
               }
            }
         }
         return new EnumeratorVector(new Vector<>(refs));
      }

      /** Moves the object to the domain; a stored object is modified and the change sent as POST_CHANGE_DOMAIN. */
      @Override
      public DomainAdministered changeAdministrativeDomain(DomainAdministered obj, AdminDomainRef domainRef) throws WTException {
         DomainAdministeredHelper.setAdminDomain(obj, domainRef);
         if (!PersistenceHelper.isPersistent(obj)) {
            return obj;
         }
         obj = (DomainAdministered) PersistenceHelper.manager.modify(obj);
         AdministrativeDomainManagerEvent event = new AdministrativeDomainManagerEvent(this, "POST_CHANGE_DOMAIN", obj);
         wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(event, event.getEventKey());
         return obj;
      }
   });
}
