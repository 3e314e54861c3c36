// Stand-in for the platform's directory context: services and their bases held as data.
package wt.org;

import java.util.HashMap;
import java.util.Map;

public class GenericDirectoryContextProvider implements DirectoryContextProvider {
   private static final long serialVersionUID = 1L;

   private final String[] services;
   private final Map<String, String> searchBases = new HashMap<>();
   private final Map<String, String> creationBases = new HashMap<>();
   private final Map<String, String> searchScopes = new HashMap<>();
   private Object internalGroupsCriteria;
   private Object userDefinedCriteria;
   private WTOrganization organizationFilter;

   public GenericDirectoryContextProvider(String[] services, String[] searchBases) {
      this.services = services == null ? new String[] { "local" } : services;
      if (searchBases != null) {
         for (int i = 0; i < searchBases.length && i < this.services.length; i++) {
            this.searchBases.put(this.services[i], searchBases[i]);
            this.creationBases.put(this.services[i], searchBases[i]);
         }
      }
   }

   /** A context of the services with no search bases of their own. */
   public GenericDirectoryContextProvider(String[] services) {
      this(services, null);
   }

   public GenericDirectoryContextProvider(String[] services, String[] searchBases, String[] searchScopes) {
      this(services, searchBases);
      if (searchScopes != null) {
         for (int i = 0; i < searchScopes.length && i < this.services.length; i++) {
            this.searchScopes.put(this.services[i], searchScopes[i]);
         }
      }
   }

   @Override
   public String getPrimaryService() {
      return services.length == 0 ? null : services[0];
   }

   @Override
   public String[] getServices() {
      return services.clone();
   }

   @Override
   public String getSearchBase(String service) {
      return searchBases.get(service);
   }

   @Override
   public void setSearchBase(String service, String base) {
      searchBases.put(service, base);
   }

   @Override
   public String getCreationBase(String service) {
      return creationBases.get(service);
   }

   @Override
   public void setCreationBase(String service, String base) {
      creationBases.put(service, base);
   }

   @Override
   public String getSearchScope(String service) {
      return searchScopes.get(service);
   }

   @Override
   public void setSearchScope(String service, String scope) {
      searchScopes.put(service, scope);
   }

   @Override
   public void setInternalGroupsSearchCriteria(Object criteria) {
      this.internalGroupsCriteria = criteria;
   }

   @Override
   public Object getInternalGroupsSearchCriteria() {
      return internalGroupsCriteria;
   }

   @Override
   public void setUserDefinedPrincipalsSearchCriteria(Object criteria) {
      this.userDefinedCriteria = criteria;
   }

   @Override
   public Object getUserDefinedPrincipalsSearchCriteria() {
      return userDefinedCriteria;
   }

   @Override
   public void setOrganizationFilter(WTOrganization organization) {
      this.organizationFilter = organization;
   }

   @Override
   public WTOrganization getOrganizationFilter() {
      return organizationFilter;
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + searchBases;
   }
}
