// Stand-in for the platform's directory context: the directory services and search/creation bases (by service) principals are looked up in, with optional criteria.
package wt.org;

public interface DirectoryContextProvider extends java.io.Serializable {
   String getPrimaryService();

   String[] getServices();

   String getSearchBase(String service);

   void setSearchBase(String service, String base) throws wt.util.WTPropertyVetoException;

   String getCreationBase(String service);

   void setCreationBase(String service, String base) throws wt.util.WTPropertyVetoException;

   String getSearchScope(String service);

   void setSearchScope(String service, String scope) throws wt.util.WTPropertyVetoException;

   void setInternalGroupsSearchCriteria(Object criteria);

   Object getInternalGroupsSearchCriteria();

   void setUserDefinedPrincipalsSearchCriteria(Object criteria);

   Object getUserDefinedPrincipalsSearchCriteria();

   void setOrganizationFilter(WTOrganization organization);

   WTOrganization getOrganizationFilter();
}
