package wt.inf.container;

import wt.fc.QueryResult;
import wt.query.QuerySpec;
import java.util.Map;
import java.util.Vector;

import wt.admin.AdminDomainRef;
import wt.fc.PersistenceHelper;
import wt.org.DirectoryContextProvider;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.util.WTException;

/**
 * Server-side principal operations of the container service: saving a container's groups,
 * membership changes, and principal queries in a container's directory contexts.
 */
public final class DirectoryHelperSvr {
   private DirectoryHelperSvr() {
   }

   /**
    * Stores a new group (or updates a stored one) of an organisation container.
    */
   static WTGroup save(WTGroup group, OrgContainer org) throws WTException {
      if (PersistenceHelper.isPersistent(group)) {
         return (WTGroup) OrganizationServicesHelper.manager.updatePrincipal(group);
      }
      return (WTGroup) OrganizationServicesHelper.manager.createPrincipal(group);
   }

   /**
    * Stores a container's internal group: a group of that name is unique within its container
    * (not on the site). An existing group of the container with that name is returned as is.
    */
   public static WTGroup saveInternalGroup(WTGroup group, WTContainer container) throws WTException {
      QuerySpec qs = new QuerySpec(WTGroup.class);
      qs.appendWhere(new wt.query.SearchCondition(WTGroup.class, WTGroup.NAME, wt.query.SearchCondition.EQUAL, group.getName()), new int[] { 0 });
      qs.appendAnd();
      qs.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[] { 0 });
      QueryResult qr = PersistenceHelper.manager.find(qs);
      if (qr.hasMoreElements()) {
         return (WTGroup) qr.nextElement();
      }
      try {
         group.setContainer(container);
      } catch (wt.util.WTPropertyVetoException e) {
         throw new WTException(e);
      }
      group.setInternal(true);
      return (WTGroup) PersistenceHelper.manager.store(group);
   }

   static WTGroup getUnrestrictedOrganizationsGroup() throws WTException {
      return OrganizationServicesHelper.manager.getGroup(WTContainerHelper.UNRESTRICTED_ORG_GROUP_NAME);
   }

   static boolean addMember(WTGroup group, WTPrincipal principal) throws WTException {
      return OrganizationServicesHelper.manager.addMember(group, principal);
   }

   static boolean removeMember(WTGroup group, WTPrincipal principal) throws WTException {
      return OrganizationServicesHelper.manager.removeMember(group, principal);
   }

   public static AdminDomainRef getPrincipalDomainRef(WTContainer container) throws WTException {
      return container.getDefaultDomainReference();
   }

   static String generateInternetDomainName(WTOrganization org) throws WTException {
      return org.getName().toLowerCase().replaceAll("[^a-z0-9-]", "") + "." + OrganizationCache.getInstance().getExchangeDomain();
   }

   /**
    * Limits the provider's principals to the members of the organisation.
    */
   static void filterByOrganization(WTOrganization org, DirectoryContextProvider provider) throws WTException {
      if (org != null) {
         provider.setOrganizationFilter(org);
      }
   }

   /**
    * The principals of the spec's class whose attributes match the criteria (attribute name to
    * value, '*' as wildcard), up to the size limit (0: none).
    */
   static PrincipalQueryResult queryPrincipals(PrincipalSpec spec, Map criteria, int sizeLimit, DirectoryContextProvider[] providers)
         throws WTException {
      Vector<WTPrincipal> found = new Vector<>();
      boolean exceeded = false;
      for (DirectoryContextProvider provider : providers) {
         WTOrganization org = provider.getOrganizationFilter();
         QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(spec.getPrincipalClass() == null ? WTPrincipal.class : spec.getPrincipalClass()));
         while (qr.hasMoreElements()) {
            WTPrincipal p = (WTPrincipal) qr.nextElement();
            if (!matches(p, criteria) || (org != null && !(p instanceof WTOrganization) && !OrganizationServicesHelper.manager.isMember(orgGroup(org), p))) {
               continue;
            }
            if (spec.isRemoveDisabledPrincipals() && p.isDisabled()) {
               continue;
            }
            if (sizeLimit > 0 && found.size() >= sizeLimit) {
               exceeded = true;
               break;
            }
            if (!found.contains(p)) {
               found.add(p);
            }
         }
      }
      return new PrincipalQueryResult(found, exceeded);
   }

   /** The group of an organisation's members: the group named like the organisation. */
   private static WTGroup orgGroup(WTOrganization org) throws WTException {
      return OrganizationServicesHelper.manager.getGroup(org.getName());
   }

   /** True when each criterion (attribute to value, '*' matching any text) matches the principal's attribute. */
   private static boolean matches(WTPrincipal p, Map criteria) {
      if (criteria == null) {
         return true;
      }
      for (Object key : criteria.keySet()) {
         Object wanted = criteria.get(key);
         Object actual;
         try {
            String name = key.toString();
            actual = p.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(p);
         } catch (ReflectiveOperationException e) {
            return false;
         }
         String pattern = java.util.regex.Pattern.quote(String.valueOf(wanted)).replace("*", "\\E.*\\Q");
         if (actual == null || !actual.toString().matches("(?i)" + pattern)) {
            return false;
         }
      }
      return true;
   }
}
