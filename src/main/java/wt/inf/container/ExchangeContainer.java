/*
 * Models the site's root container. The factory creates it with the site administrators group and
 * the global default and system domains. Beyond the base container state it holds one optional
 * reference to a classic container. That reference is set from a container object, resolved back
 * on demand, and serialized after the superclass state.
 */
package wt.inf.container;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The site's root container: every other container sits below it (path "/"). It may name the
 * classic container that holds data with no other container.
 */
public class ExchangeContainer extends AbstractWTContainer {
   static final long serialVersionUID = 1;

   public static final String CLASSIC_REFERENCE = "classicReference";

   /**
    * Null when no classic container is named; getClassic then returns null as well.
    */
   WTContainerRef classicReference;

   /**
    * A new exchange: its administrators are the site's administrators, its domains the site's
    * global domains.
    */
   public static ExchangeContainer newExchangeContainer() throws WTException {
      ExchangeContainer container = new ExchangeContainer();
      container.initialize();
      try {
         container.setAdministrators(wt.org.OrganizationServicesHelper.manager.getAdministratorsGroup());
         container.setDefaultDomainReference(wt.admin.AdministrativeDomainHelper.getGlobalDomainRef(wt.admin.AdministrativeDomainHelper.DEFAULT_DOMAIN));
         container.setSystemDomainReference(wt.admin.AdministrativeDomainHelper.getGlobalDomainRef(wt.admin.AdministrativeDomainHelper.SYSTEM_DOMAIN));
      } catch (WTPropertyVetoException e) {
         // A veto from any of the three setters aborts creation as a WTException.
         throw new WTException(e);
      }
      return container;
   }

   public WTContainerRef getClassicReference() {
      return classicReference;
   }

   public WTContainer getClassic() {
      return classicReference == null ? null : classicReference.getReferencedContainer();
   }

   public void setClassic(WTContainer classic) throws WTPropertyVetoException {
      try {
         // Passing null clears the reference; a failure to build it is rethrown as the setter's
         // declared WTPropertyVetoException.
         classicReference = classic == null ? null : WTContainerRef.newWTContainerRef(classic);
      } catch (WTException e) {
         throw new WTPropertyVetoException(e);
      }
   }

   @Override
   public boolean isMetaDataNamespace() {
      // The exchange counts as a metadata namespace whatever its state.
      return true;
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      output.writeObject(classicReference);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      // The reference is read in the same order it was written, after the superclass state, and
      // may be null.
      classicReference = (WTContainerRef) input.readObject();
   }
}
