/*
 * Holds the organisation container's own fields and serialises four of them after the
 * AbstractWTContainer state. Those four are the private domain, the directory-scope flag, the
 * subscriber flag and the creators map. The conferencing and directory-context getters cast this
 * to OrgContainer and delegate to its getOrganization(). The conferencing getters return null when
 * that call chain throws NullPointerException, for example when getOrganization returns null.
 */
package wt.inf.container;

import wt.access.AclEntrySet;
import wt.access.SecurityLabels;
import wt.admin.AdminDomainRef;
import wt.fc.WTStringSet;
import wt.org.DirectoryContextProvider;
import wt.ufid.FederatableInfo;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Generated base of {@link OrgContainer}: the organisation container's own properties (private
 * domain, restricted directory search scope, subscriber, creators map) and the derived
 * organisation properties.
 */
public abstract class _OrgContainer extends AbstractWTContainer implements OrgContainerIfc {
   static final long serialVersionUID = 1;

   static final String CLASSNAME = OrgContainer.class.getName();

   public static final String RESTRICTED_DIRECTORY_SEARCH_SCOPE = "restrictedDirectorySearchScope";
   public static final String SUBSCRIBER = "subscriber";
   public static final String PRIVATE_DOMAIN_REFERENCE = "privateDomainReference";

   AclEntrySet entrySet;
   WTStringSet eventSet;
   AdminDomainRef privateDomainReference;
   /**
    * Defaults to true, so a new container restricts directory searches until it is changed.
    * readExternal replaces this value with the stored one.
    */
   boolean restrictedDirectorySearchScope = true;
   SecurityLabels securityLabels;
   boolean subscriber;
   CreatorsMap creatorsMap;
   FederatableInfo federatableInfo;

   public boolean isRestrictedDirectorySearchScope() {
      return restrictedDirectorySearchScope;
   }

   protected void setRestrictedDirectorySearchScope(boolean restrictedDirectorySearchScope) throws WTPropertyVetoException {
      this.restrictedDirectorySearchScope = restrictedDirectorySearchScope;
   }

   public boolean isSubscriber() throws WTException {
      return subscriber;
   }

   public void setSubscriber(boolean subscriber) throws WTPropertyVetoException {
      this.subscriber = subscriber;
   }

   protected void setCreatorsMap(CreatorsMap creatorsMap) throws WTPropertyVetoException {
      this.creatorsMap = creatorsMap;
   }

   public AdminDomainRef getPrivateDomainReference() {
      return privateDomainReference;
   }

   public void setPrivateDomainReference(AdminDomainRef privateDomainReference) throws WTPropertyVetoException {
      this.privateDomainReference = privateDomainReference;
   }

   public String getConferencingIdentifier() throws WTException {
      try {
         // A null organisation makes this call throw NullPointerException, which is caught and
         // becomes a null result. Any other exception propagates.
         return ((OrgContainer) this).getOrganization().getConferencingIdentifier();
      } catch (java.lang.NullPointerException npe) {
         return null;
      }
   }

   public java.net.URL getConferencingURL() throws WTException {
      try {
         return ((OrgContainer) this).getOrganization().getConferencingURL();
      } catch (java.lang.NullPointerException npe) {
         return null;
      }
   }

   public DirectoryContextProvider getContextProvider() throws WTException {
      try {
         // Returns the organisation itself as the provider. A null organisation is returned as
         // null without reaching the catch.
         return ((OrgContainer) this).getOrganization();
      } catch (java.lang.NullPointerException npe) {
         return null;
      }
   }

   /**
    * Runs only AbstractWTContainer.readExternal and bypasses this class's override. A caller that
    * uses it must then read this class's four fields itself, in the order writeExternal writes
    * them.
    */
   protected void super_readExternal_OrgContainer(java.io.ObjectInput input)
         throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      // The written order is privateDomainReference, restrictedDirectorySearchScope, subscriber,
      // creatorsMap, and readExternal must use the same order. The two flags go through
      // writeBoolean, so they must be read with readBoolean, not readObject.
      output.writeObject(privateDomainReference);
      output.writeBoolean(restrictedDirectorySearchScope);
      output.writeBoolean(subscriber);
      output.writeObject(creatorsMap);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      privateDomainReference = (AdminDomainRef) input.readObject();
      restrictedDirectorySearchScope = input.readBoolean();
      subscriber = input.readBoolean();
      creatorsMap = (CreatorsMap) input.readObject();
   }
}
