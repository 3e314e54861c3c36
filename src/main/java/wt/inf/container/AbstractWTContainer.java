/*
 * Holds the fields every container carries. Name, description, privacy, creator, owner and
 * administrators live in one WTContainerInfo. The getters that read the info return null or false
 * while it is unset, but the setters that write through it need it present; initialize creates it
 * when absent. Parent, template and organisation are held as references and resolved on each get.
 * Their setters wrap objects into references and turn failures into WTPropertyVetoException.
 * writeExternal and readExternal stream the same seven fields in the same order.
 */
package wt.inf.container;

import wt.admin.AdminDomainRef;
import wt.fc.IdentificationObject;
import wt.team.WTRoleHolder2;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The attributes every container class carries (generated into each container class of the model;
 * held once here): container info, parent container, template, default domain and organisation.
 */
public abstract class AbstractWTContainer extends WTRoleHolder2 implements WTContainer {
   static final long serialVersionUID = 1;

   WTContainerInfo containerInfo;
   WTContainerRef containerReference;
   WTContainerTemplateRef containerTemplateReference;
   AdminDomainRef domainRef;
   /**
    * A new container starts with an inherited domain; readExternal overwrites this with the
    * streamed value.
    */
   boolean inheritedDomain = true;
   WTPrincipalReference organizationReference;
   AdminDomainRef systemDomainReference;
   wt.folder.CabinetReference defaultCabinetReference;
   wt.folder.CabinetReference systemCabinetReference;

   /**
    * Creates the info only when none is set, so calling this again keeps an existing info and its
    * values.
    */
   protected void initialize() throws WTException {
      if (containerInfo == null) {
         containerInfo = WTContainerInfo.newWTContainerInfo();
      }
   }

   public WTContainerInfo getContainerInfo() {
      return containerInfo;
   }

   public void setContainerInfo(WTContainerInfo containerInfo) throws WTPropertyVetoException {
      this.containerInfo = containerInfo;
   }

   public String getName() {
      return containerInfo == null ? null : containerInfo.getName();
   }

   /**
    * Needs containerInfo set; the info receives this container along with the name.
    */
   public void setName(String name) throws WTPropertyVetoException {
      containerInfo.setName(this, name);
   }

   public String getDescription() {
      return containerInfo == null ? null : containerInfo.getDescription();
   }

   public void setDescription(String description) throws WTPropertyVetoException {
      containerInfo.setDescription(description);
   }

   public boolean isPrivateAccess() {
      return containerInfo != null && containerInfo.isPrivateAccess();
   }

   public AdminDomainRef getPublicParentDomainReference() {
      return containerInfo == null ? null : containerInfo.getPublicParentDomainRef();
   }

   public WTPrincipalReference getCreatorReference() {
      return containerInfo == null ? null : containerInfo.getCreator();
   }

   public WTPrincipalReference getOwnerReference() {
      return containerInfo == null ? null : containerInfo.getOwner();
   }

   public WTPrincipalReference getAdministratorsReference() {
      return containerInfo == null ? null : containerInfo.getAdministrators();
   }

   /**
    * Resolves the reference to its principal and casts it to WTGroup; a principal that is not a
    * group makes the cast throw ClassCastException.
    */
   public WTGroup getAdministrators() {
      WTPrincipalReference ref = getAdministratorsReference();
      return ref == null ? null : (WTGroup) ref.getPrincipal();
   }

   /**
    * Wraps the group in a principal reference and stores it in the container info, which must
    * already exist.
    */
   public void setAdministrators(WTGroup administrators) throws WTException {
      containerInfo.setAdministrators(WTPrincipalReference.newWTPrincipalReference(administrators));
   }

   @Override
   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   @Override
   public void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException {
      this.containerReference = containerReference;
   }

   @Override
   public WTContainer getContainer() {
      // The parent is resolved through its reference on each call; null when no parent is set.
      return containerReference == null ? null : containerReference.getReferencedContainer();
   }

   @Override
   public void setContainer(WTContainer container) throws WTPropertyVetoException {
      try {
         // A null container clears the reference; a failure to build the reference surfaces as
         // WTPropertyVetoException wrapping the WTException.
         setContainerReference(container == null ? null : WTContainerRef.newWTContainerRef(container));
      } catch (WTException e) {
         throw new WTPropertyVetoException(e);
      }
   }

   /**
    * Gives the name of the parent container, not of this one; getName gives this container's own
    * name.
    */
   @Override
   public String getContainerName() {
      WTContainer parent = getContainer();
      return parent == null ? null : parent.getName();
   }

   public WTContainerTemplateRef getContainerTemplateReference() {
      return containerTemplateReference;
   }

   public void setContainerTemplateReference(WTContainerTemplateRef containerTemplateReference)
         throws WTPropertyVetoException {
      this.containerTemplateReference = containerTemplateReference;
   }

   public WTContainerTemplate getContainerTemplate() {
      return containerTemplateReference == null ? null : (WTContainerTemplate) containerTemplateReference.getObject();
   }

   /**
    * This getter and getDomainRef read the same domainRef field, and both setters write it, so the
    * default domain and the domain are one value.
    */
   public AdminDomainRef getDefaultDomainReference() {
      return domainRef;
   }

   public void setDefaultDomainReference(AdminDomainRef domainRef) throws WTPropertyVetoException {
      this.domainRef = domainRef;
   }

   public AdminDomainRef getDomainRef() {
      return domainRef;
   }

   public void setDomainRef(AdminDomainRef domainRef) throws WTPropertyVetoException {
      this.domainRef = domainRef;
   }

   public AdminDomainRef getSystemDomainReference() {
      return systemDomainReference;
   }

   public void setSystemDomainReference(AdminDomainRef systemDomainReference) throws WTPropertyVetoException {
      this.systemDomainReference = systemDomainReference;
   }

   public wt.folder.CabinetReference getDefaultCabinetReference() {
      return defaultCabinetReference;
   }

   public wt.folder.CabinetReference getSystemCabinetReference() {
      return systemCabinetReference;
   }

   public boolean isInheritedDomain() {
      return inheritedDomain;
   }

   public void setInheritedDomain(boolean inheritedDomain) throws WTPropertyVetoException {
      this.inheritedDomain = inheritedDomain;
   }

   public WTPrincipalReference getOrganizationReference() {
      return organizationReference;
   }

   public void setOrganizationReference(WTPrincipalReference organizationReference) throws WTPropertyVetoException {
      this.organizationReference = organizationReference;
   }

   public WTOrganization getOrganization() {
      return organizationReference == null ? null : (WTOrganization) organizationReference.getPrincipal();
   }

   /**
    * As with setContainer, null clears the reference and a reference failure becomes
    * WTPropertyVetoException.
    */
   public void setOrganization(WTOrganization organization) throws WTPropertyVetoException {
      try {
         setOrganizationReference(organization == null ? null : WTPrincipalReference.newWTPrincipalReference(organization));
      } catch (WTException e) {
         throw new WTPropertyVetoException(e);
      }
   }

   public String getOrganizationName() {
      WTOrganization org = getOrganization();
      return org == null ? null : org.getName();
   }

   /**
    * Needs containerInfo set; the info builds the identification object for this container.
    */
   public IdentificationObject getIdentificationObject() throws WTException {
      return containerInfo.getIdentificationObject(this);
   }

   public boolean isMetaDataNamespace() {
      return false;
   }

   public String getInternetDomain() throws WTException {
      return WTContainerHelper.service.getInternetDomain(this);
   }

   /**
    * Joins getType() and getName() with " - "; with no container info the name part reads "null".
    */
   @Override
   public String getIdentity() {
      return getType() + " - " + getName();
   }

   /**
    * Without container info the output is the fully qualified class name followed by " []";
    * verbose is passed on to the info.
    */
   public void log(StringBuffer sb, boolean verbose) {
      sb.append(getClass().getName()).append(" [");
      if (containerInfo != null) {
         containerInfo.log(sb, verbose);
      }
      sb.append(']');
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      log(sb, false);
      return sb.toString();
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      // readExternal reads in exactly this order, so a field added here has to be added at the
      // same place there.
      super.writeExternal(output);
      output.writeObject(containerInfo);
      output.writeObject(containerReference);
      output.writeObject(containerTemplateReference);
      output.writeObject(domainRef);
      output.writeBoolean(inheritedDomain);
      output.writeObject(organizationReference);
      output.writeObject(systemDomainReference);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      // Superclass data comes first, then the seven fields in the order writeExternal wrote them;
      // a stream in another order would fill the wrong fields or fail with ClassCastException.
      super.readExternal(input);
      containerInfo = (WTContainerInfo) input.readObject();
      containerReference = (WTContainerRef) input.readObject();
      containerTemplateReference = (WTContainerTemplateRef) input.readObject();
      domainRef = (AdminDomainRef) input.readObject();
      inheritedDomain = input.readBoolean();
      organizationReference = (WTPrincipalReference) input.readObject();
      systemDomainReference = (AdminDomainRef) input.readObject();
   }
}
