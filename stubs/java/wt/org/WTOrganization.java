// Stand-in for the platform's organisation principal: the group of the organisation's members, with an internet domain and conferencing data; it is also the directory context of its principals and is administered in a domain.
package wt.org;

import java.net.URL;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WTOrganization extends WTGroup implements DirectoryContextProvider, wt.admin.DomainAdministered {
   private static final long serialVersionUID = 1L;

   private String internetDomain;
   private WTOrganizationIdentifier organizationIdentifier;

   public WTOrganizationIdentifier getOrganizationIdentifier() {
      return organizationIdentifier;
   }

   public void setOrganizationIdentifier(WTOrganizationIdentifier organizationIdentifier) {
      this.organizationIdentifier = organizationIdentifier;
   }
   private String conferencingIdentifier;
   private URL conferencingURL;
   private final GenericDirectoryContextProvider context = new GenericDirectoryContextProvider(null, null);

   public static WTOrganization newWTOrganization(String name) throws WTException {
      WTOrganization org = new WTOrganization();
      try {
         org.setName(name);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
      org.context.setOrganizationFilter(org);
      return org;
   }

   public String getInternetDomain() {
      return internetDomain;
   }

   public void setInternetDomain(String internetDomain) {
      this.internetDomain = internetDomain;
   }

   public String getConferencingIdentifier() {
      return conferencingIdentifier;
   }

   public void setConferencingIdentifier(String conferencingIdentifier) {
      this.conferencingIdentifier = conferencingIdentifier;
   }

   public URL getConferencingURL() {
      return conferencingURL;
   }

   public void setConferencingURL(URL conferencingURL) {
      this.conferencingURL = conferencingURL;
   }

   @Override
   public String getPrimaryService() {
      return context.getPrimaryService();
   }

   @Override
   public String[] getServices() {
      return context.getServices();
   }

   @Override
   public String getSearchBase(String service) {
      return context.getSearchBase(service);
   }

   @Override
   public void setSearchBase(String service, String base) {
      context.setSearchBase(service, base);
   }

   @Override
   public String getCreationBase(String service) {
      return context.getCreationBase(service);
   }

   @Override
   public void setCreationBase(String service, String base) {
      context.setCreationBase(service, base);
   }

   @Override
   public String getSearchScope(String service) {
      return context.getSearchScope(service);
   }

   @Override
   public void setSearchScope(String service, String scope) {
      context.setSearchScope(service, scope);
   }

   @Override
   public void setInternalGroupsSearchCriteria(Object criteria) {
      context.setInternalGroupsSearchCriteria(criteria);
   }

   @Override
   public Object getInternalGroupsSearchCriteria() {
      return context.getInternalGroupsSearchCriteria();
   }

   @Override
   public void setUserDefinedPrincipalsSearchCriteria(Object criteria) {
      context.setUserDefinedPrincipalsSearchCriteria(criteria);
   }

   @Override
   public Object getUserDefinedPrincipalsSearchCriteria() {
      return context.getUserDefinedPrincipalsSearchCriteria();
   }

   @Override
   public void setOrganizationFilter(WTOrganization organization) {
      context.setOrganizationFilter(organization);
   }

   @Override
   public WTOrganization getOrganizationFilter() {
      return context.getOrganizationFilter();
   }
}
