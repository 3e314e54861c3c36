/*
 * Carries the parameters of a principal search as plain mutable fields; nothing here validates or
 * combines them. performLookup and removeDisabledPrincipals start true, the other switches false,
 * and sizeLimit zero. clone is shallow, so a copy shares the criteria map, the group-name array
 * and the container reference with the original.
 */
package wt.inf.container;

import java.util.Map;

/**
 * Which principals to find in a container: the principal class, the container, search criteria
 * (attribute name to value), the internal groups named, and the lookup switches.
 */
public class PrincipalSpec implements java.io.Serializable, Cloneable {
   static final long serialVersionUID = 1;

   private WTContainerRef containerReference;
   private Class principalClass;
   /**
    * Keys and values are untyped; the map is stored and returned by reference.
    */
   private Map searchCriteria;
   /**
    * Zero by default; this class gives no meaning to any value.
    */
   private int sizeLimit;
   /**
    * Null until set; the varargs setter stores the caller's array itself, and a call with no
    * arguments stores an empty array, not null.
    */
   private String[] internalGroupSet;
   private boolean performLookup = true;
   private boolean removeDisabledPrincipals = true;
   private boolean filterByOrganization;
   private boolean includeAllServices;
   private boolean includeOrganizations;
   private boolean restrictedDirectorySearchScope;

   public PrincipalSpec(WTContainerRef containerReference, Class principalClass) {
      this.containerReference = containerReference;
      this.principalClass = principalClass;
   }

   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   public void setContainerReference(WTContainerRef containerReference) throws wt.util.WTPropertyVetoException {
      this.containerReference = containerReference;
   }

   /**
    * Resolves the reference on each call; null when no container reference is set.
    */
   public WTContainer getContainer() {
      return containerReference == null ? null : containerReference.getReferencedContainer();
   }

   public Class getPrincipalClass() {
      return principalClass;
   }

   public void setPrincipalClass(Class principalClass) throws wt.util.WTPropertyVetoException {
      this.principalClass = principalClass;
   }

   public Map getSearchCriteria() {
      return searchCriteria;
   }

   public void setSearchCriteria(Map searchCriteria) {
      this.searchCriteria = searchCriteria;
   }

   public int getSizeLimit() {
      return sizeLimit;
   }

   public void setSizeLimit(int sizeLimit) {
      this.sizeLimit = sizeLimit;
   }

   public String[] getInternalGroupSet() {
      return internalGroupSet;
   }

   public void setInternalGroupSet(String... internalGroupSet) throws wt.util.WTPropertyVetoException {
      this.internalGroupSet = internalGroupSet;
   }

   public boolean isPerformLookup() {
      return performLookup;
   }

   public void setPerformLookup(boolean performLookup) throws wt.util.WTPropertyVetoException {
      this.performLookup = performLookup;
   }

   public boolean isRemoveDisabledPrincipals() {
      return removeDisabledPrincipals;
   }

   public void setRemoveDisabledPrincipals(boolean removeDisabledPrincipals) {
      this.removeDisabledPrincipals = removeDisabledPrincipals;
   }

   public boolean isFilterByOrganization() {
      return filterByOrganization;
   }

   public void setFilterByOrganization(boolean filterByOrganization) {
      this.filterByOrganization = filterByOrganization;
   }

   public boolean isIncludeAllServices() {
      return includeAllServices;
   }

   public void setIncludeAllServices(boolean includeAllServices) {
      this.includeAllServices = includeAllServices;
   }

   public boolean isIncludeOrganizations() {
      return includeOrganizations;
   }

   public void setIncludeOrganizations(boolean includeOrganizations) {
      this.includeOrganizations = includeOrganizations;
   }

   public boolean isRestrictedDirectorySearchScope() {
      return restrictedDirectorySearchScope;
   }

   public void setRestrictedDirectorySearchScope(boolean restrictedDirectorySearchScope) {
      this.restrictedDirectorySearchScope = restrictedDirectorySearchScope;
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }
}
