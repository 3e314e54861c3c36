// Stand-in for the platform's administrative domain: a named node of the domain tree, owned by a container.
package wt.admin;

import wt.fc.WTObject;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public class AdministrativeDomain extends WTObject implements DomainAdministered {
   private static final long serialVersionUID = 1L;

   private String name;
   private String description;
   private AdminDomainRef parentDomainRef;
   private WTContainerRef containerReference;

   public static AdministrativeDomain newAdministrativeDomain(String name, AdminDomainRef parent, WTContainerRef container) throws WTException {
      AdministrativeDomain d = new AdministrativeDomain();
      d.name = name;
      d.parentDomainRef = parent;
      d.containerReference = container;
      return d;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public AdminDomainRef getParentDomainRef() {
      return parentDomainRef;
   }

   public void setParentDomainRef(AdminDomainRef parentDomainRef) {
      this.parentDomainRef = parentDomainRef;
   }

   /** The domain a domain is administered in: its parent. */
   @Override
   public AdminDomainRef getDomainRef() {
      return parentDomainRef;
   }

   @Override
   public void setDomainRef(AdminDomainRef domainRef) {
      this.parentDomainRef = domainRef;
   }

   public wt.inf.container.WTContainer getContainer() {
      return containerReference == null ? null : containerReference.getReferencedContainer();
   }

   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   public void setContainerReference(WTContainerRef containerReference) {
      this.containerReference = containerReference;
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      output.writeObject(name);
      output.writeObject(description);
      output.writeObject(parentDomainRef);
      output.writeObject(containerReference);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      name = (String) input.readObject();
      description = (String) input.readObject();
      parentDomainRef = (AdminDomainRef) input.readObject();
      containerReference = (WTContainerRef) input.readObject();
   }
}
