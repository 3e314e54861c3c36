/*
 * An insertion-ordered set of domain references for one class, seeded with the base domain. add
 * turns an AdministrativeDomain into an AdminDomainRef first, so a domain and its reference are
 * stored alike, and containsDomain matches entries by reference key rather than by equals.
 */
package wt.inf.container;

import java.util.LinkedHashSet;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.util.WTException;

/**
 * The public domains of an organisation for one class of objects: the base domain and the
 * domains below it.
 */
public class PublicDomainSet extends LinkedHashSet<Object> {
   static final long serialVersionUID = 1;

   private final Class domainClass;
   private final AdminDomainRef baseDomain;

   public PublicDomainSet(Class domainClass, AdminDomainRef baseDomain) {
      this.domainClass = domainClass;
      this.baseDomain = baseDomain;
      // A null base domain leaves the set empty.
      if (baseDomain != null) {
         add(baseDomain);
      }
   }

   public Class getDomainClass() {
      return domainClass;
   }

   public AdminDomainRef getBaseDomain() {
      return baseDomain;
   }

   @Override
   public boolean add(Object o) {
      try {
         if (o instanceof AdministrativeDomain) {
            o = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) o);
         }
      } catch (WTException e) {
         // add cannot declare WTException, so a failure to build the reference is rethrown
         // unchecked.
         throw new wt.util.WTRuntimeException(e);
      }
      return super.add(o);
   }

   public boolean containsDomain(AdminDomainRef domain) {
      if (domain == null) {
         return false;
      }
      for (Object o : this) {
         // Only AdminDomainRef entries count, and a domain with a null key never matches.
         if (o instanceof AdminDomainRef && domain.getKey() != null && domain.getKey().equals(((AdminDomainRef) o).getKey())) {
            return true;
         }
      }
      return false;
   }
}
