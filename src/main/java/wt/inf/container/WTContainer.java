/*
 * Declares the container type: name and description through WTContainerInfo, a parent reference,
 * administrative domains, cabinets, organisation, template and administrators group. Two default
 * methods resolve the default domain and the default cabinet from their references and return null
 * when no reference is set. The string constants are attribute paths used in queries, as in the
 * name-uniqueness check on identity change.
 */
package wt.inf.container;

import wt.admin.AdminDomainRef;
import wt.fc.IdentificationObject;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A container (exchange, organisation, library, product, project, shared team ...). It sits in a
 * parent container (the exchange in none), has a default administrative domain and the
 * descriptive WTContainerInfo, queried as "containerInfo.name" and the like.
 */
public interface WTContainer extends WTContained, wt.fc.Identified, wt.admin.DomainAdministered, wt.notify.Notifiable {
   /**
    * A path into the embedded containerInfo, so queries compare the name stored there.
    */
   String NAME = "containerInfo.name";
   String CONTAINER_INFO = "containerInfo";
   /**
    * The default domain is stored under the attribute domainRef.
    */
   String DEFAULT_DOMAIN_REFERENCE = "domainRef";

   WTContainerInfo getContainerInfo();
   void setContainerInfo(WTContainerInfo containerInfo) throws WTPropertyVetoException;
   String getName();
   void setName(String name) throws WTPropertyVetoException;
   String getDescription();
   void setDescription(String description) throws WTPropertyVetoException;
   boolean isPrivateAccess();
   AdminDomainRef getPublicParentDomainReference();
   WTPrincipalReference getCreatorReference();
   WTPrincipalReference getOwnerReference();
   WTPrincipalReference getAdministratorsReference();
   WTGroup getAdministrators();
   /**
    * Unlike the other setters here, this throws WTException; container creation calls it after
    * saving the group.
    */
   void setAdministrators(WTGroup administrators) throws WTException;
   WTContainerRef getContainerReference();
   void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException;
   WTContainer getContainer();
   /**
    * Narrower than WTContained's setContainer: it throws no WTException.
    */
   void setContainer(WTContainer container) throws WTPropertyVetoException;
   String getContainerName();
   WTContainerTemplateRef getContainerTemplateReference();
   void setContainerTemplateReference(WTContainerTemplateRef containerTemplateReference) throws WTPropertyVetoException;
   WTContainerTemplate getContainerTemplate();
   AdminDomainRef getDefaultDomainReference();

   /** The container's default administrative domain. */
   default wt.admin.AdministrativeDomain getDefaultDomain() {
      // Resolves the reference on each call; nothing is cached.
      AdminDomainRef ref = getDefaultDomainReference();
      return ref == null ? null : (wt.admin.AdministrativeDomain) ref.getObject();
   }
   void setDefaultDomainReference(AdminDomainRef domainRef) throws WTPropertyVetoException;
   AdminDomainRef getDomainRef();
   void setDomainRef(AdminDomainRef domainRef) throws WTPropertyVetoException;
   AdminDomainRef getSystemDomainReference();

   void setSystemDomainReference(AdminDomainRef systemDomainReference) throws WTPropertyVetoException;

   wt.folder.CabinetReference getDefaultCabinetReference();

   /**
    * Same pattern as getDefaultDomain, for the default cabinet.
    */
   default wt.folder.Cabinet getDefaultCabinet() {
      wt.folder.CabinetReference ref = getDefaultCabinetReference();
      return ref == null ? null : (wt.folder.Cabinet) ref.getObject();
   }

   wt.folder.CabinetReference getSystemCabinetReference();

   boolean isInheritedDomain();
   void setInheritedDomain(boolean inheritedDomain) throws WTPropertyVetoException;
   WTPrincipalReference getOrganizationReference();
   void setOrganizationReference(WTPrincipalReference organizationReference) throws WTPropertyVetoException;
   WTOrganization getOrganization();
   void setOrganization(WTOrganization organization) throws WTPropertyVetoException;
   String getOrganizationName();
   IdentificationObject getIdentificationObject() throws WTException;
   /**
    * A true result is where IdentityServiceEventHandler.getNamespace stops when walking up the
    * ancestry.
    */
   boolean isMetaDataNamespace();
   String getInternetDomain() throws WTException;
   void log(StringBuffer sb, boolean verbose);
}
