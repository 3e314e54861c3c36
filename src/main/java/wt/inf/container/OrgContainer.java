/*
 * OrgContainer is the persistable context object for one organization. The annotation generates
 * its stored properties, the required private domain key and the derived conferencing and
 * context-provider values, which are all read through getOrganization. The factories call
 * initialize, which sets up container info, private access and a default creators map before a
 * name or parent container is applied. Domain, internet-domain and creators-map lookups go to
 * WTContainerHelper.service, while name and identification go to the container info. Two
 * readVersion methods restore the two serialized field layouts whose IDs are listed in the
 * annotation.
 */
package wt.inf.container;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.net.URL;

import wt.access.AclEntrySet;
import wt.access.SecurityLabels;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.fc.IdentificationObject;
import wt.fc.PersistenceHelper;
import wt.fc.WTStringSet;
import wt.identity.IdentityFactory;
import wt.option.OptionSetAssignable;
import wt.org.DirectoryContextProvider;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.team.WTRoleHolder2;
import wt.type.TypeManaged;
import wt.ufid.FederatableInfo;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
 * Each derived getBody catches the NullPointerException from a missing organization and returns
 * null. creatorsMap is marked non-persistent, so after a load it has to be rebuilt from the
 * service. The two version IDs select readVersion_3451651727950443928L or
 * readVersion_2761535768819837786L.
 */
@GenAsPersistable(
  superClass=WTRoleHolder2.class,
  interfaces={WTContainer.class,
              OrgContainerIfc.class,
              TypeManaged.class,
              OptionSetAssignable.class},
  versions={-3451651727950443928L,
            -2761535768819837786L},
  properties={
      @GeneratedProperty(
          name="restrictedDirectorySearchScope",
          type=boolean.class,
          javaDoc="Determines whether or not the " +
                  "<code>WTOrganization</code> associated with this " +
                  "container is a member of the site-level " +
                  "<code>All Unrestricted Organizations</code> group. " +
                  "By default, members of this group are granted read " +
                  "access to all principals in the <code>User</code> " +
                  "domain or any of its child domains. " +
                  "<p> Default: <code>true</code>  " +
                  "@see WTContainerHelper#setRestrictedDirectorySearchScope(OrgContainer,boolean) " +
                  "@see WTContainerService#changeRestrictedDirectorySearchScope(OrgContainer,boolean)",
          initialValue="true",
          supportedAPI=SupportedAPI.PRIVATE,
          accessors=@PropertyAccessors(setAccess=SetAccess.PROTECTED)),
      @GeneratedProperty(
          name="subscriber",
          type=boolean.class,
          supportedAPI=SupportedAPI.PRIVATE,
          accessors=@PropertyAccessors(getExceptions=WTException.class)),
      @GeneratedProperty(
          name="creatorsMap",
          type=CreatorsMap.class,
          javaDoc="Stores the <code>OrgContainer</code>'s " +
                  "creators group configuration. If the container " +
                  "is persistent, the <code>creatorsMap</code> " +
                  "property is initialized by calling {@link " +
                  "WTContainerService#getCreatorsMap(OrgContainer)}. " +
                  "Otherwise, a new <code>CreatorsMap</code> is " +
                  "instantiated with mappings for the installed " +
                  "container classes that include the default " +
                  "<code>autoPopulate</code> settings. When created for " +
                  "a non-persisted container, the entries in the " +
                  "<code>CreatorsMap</code> will have <code>null</code> " +
                  "values for the creators group role " +
                  "(the <code>roleAObject</code> role).  " +
                  "@see CreatorsMap " +
                  "@see ContainerLink " +
                  "@see WTContainerHelper#getDefaultCreatorsClasses(OrgContainer) " +
                  "@see WTContainerHelper#getDefaultAutoPopulateCreators(Class) " +
                  "@see WTContainerService#getCreatorsMap(OrgContainer)",
          accessors=@PropertyAccessors(
              getExceptions=WTException.class, 
              setAccess=SetAccess.PROTECTED),
          constraints=@PropertyConstraints(required=true),
          columnProperties=@ColumnProperties(persistent=false))
  },
  foreignKeys=@GeneratedForeignKey(
      name="PrivateDomainLink",
      foreignKeyRole=@ForeignKeyRole(
          name="privateDomain",
          referenceType=AdminDomainRef.class,
          type=AdministrativeDomain.class,
          constraints=@PropertyConstraints(required=true)),
      myRoleIsRoleA=false,
      myRole=@MyRole(
          name="theOrgContainer",
          cardinality=Cardinality.ONE)),
  derivedProperties={
      @DerivedProperty(
          name="conferencingIdentifier",
          type=String.class,
          derivedFrom="organization>conferencingIdentifier",
          supportedAPI=SupportedAPI.PRIVATE,
          accessors=@PropertyAccessors(
              setAccess=SetAccess.PRIVATE,
              getExceptions=WTException.class),
          getBody="try { return ((OrgContainer) this).getOrganization().getConferencingIdentifier(); } catch (java.lang.NullPointerException npe) { return null; }"),
      @DerivedProperty(
          name="conferencingURL",
          type=URL.class,
          derivedFrom="organization>conferencingURL",
          supportedAPI=SupportedAPI.PRIVATE,
          accessors=@PropertyAccessors(
              setAccess=SetAccess.PRIVATE,
              getExceptions=WTException.class),
          getBody="try { return ((OrgContainer) this).getOrganization().getConferencingURL(); } catch (java.lang.NullPointerException npe) { return null; }"),
      @DerivedProperty(
          name="contextProvider",
          type=DirectoryContextProvider.class,
          derivedFrom="organization",
          supportedAPI=SupportedAPI.PRIVATE,
          accessors=@PropertyAccessors(
              setAccess=SetAccess.PRIVATE,
              getExceptions=WTException.class),
          getBody="try { return ((OrgContainer) this).getOrganization(); } catch (java.lang.NullPointerException npe) { return null; }")
  },
  iconProperties=@IconProperties(
      standardIcon="netmarkets/images/organization_context.gif",
      openIcon="netmarkets/images/organization_context.gif"))
public final class OrgContainer extends _OrgContainer {
   
    // The map is filled lazily and cached in the field. New containers get a default map in
    // initialize, so the service is asked only when the field is still null, for example after a
    // read from a PDSObjectInput, which skips creatorsMap.
    public CreatorsMap getCreatorsMap() throws WTException {
        if (this.creatorsMap == null) {
            this.creatorsMap =
                WTContainerHelper.service.getCreatorsMap(this);
        }
        return this.creatorsMap;      
    }
    
    // Builds an unsaved container with the given name and parent container; nothing is persisted
    // here.
    public static OrgContainer newOrgContainer(
        final String name, final WTContainer editContainer)
        throws WTException
    {
        final OrgContainer container = new OrgContainer();
        container.initialize(name, editContainer);
        return container;
    }    
    
    protected void initialize(
        final String name, final WTContainer container)
        throws WTException
    {
        // initialize() must run before setName, because setName writes into the container info
        // that initialize creates. Reversing the order would leave getContainerInfo() with nothing
        // to write into.
        try {
            this.initialize();
            this.setName(name);
            this.setContainer(container);
        }
        catch (WTPropertyVetoException wtpve) {
            // A veto from either setter is rethrown as a checked WTException, so callers see one
            // exception type.
            throw new WTException(wtpve);
        }
    }
    
    // Creates an initialized container with no name or parent container set.
    public static OrgContainer newOrgContainer() throws WTException {
        final OrgContainer container = new OrgContainer();
        container.initialize();
        return container;
    }
    /**
     *  For the specified class, return a base domain that 
     *  is public in this container.
     * @param c Class partial
     * @throws WTException
     * @return AdminDomainRef
    **/
   public AdminDomainRef getBasePublicDomain(final Class c)
        throws WTException
    {
        // The base public domain is resolved by the container service for this container and
        // class, not from fields on this object.
        return WTContainerHelper.service.getBasePublicDomain(this, c);
    }

    /**
     *  Returns the value for common Identity.  Delegates
     *  to IdentityFactory
     * @see wt.fc.Identified
     * @return String
    **/
    @Override
   public String getIdentity()
    {
        // The display string comes from IdentityFactory's display identity for this object, not
        // from the name field directly.
        return IdentityFactory.getDisplayIdentity(this).toString();
    }

    /**
     *  For the specified class, return the domains that
     *  are public in this container.
     * @param c Class partial
     * @throws WTException
     * @return PublicDomainSet
    **/
   public PublicDomainSet getPublicDomains(final Class c)
        throws WTException
    {
        return WTContainerHelper.service.getPublicDomains(this, c);
    }
    
    // Changes the autoPopulate flag of the creators link for the given class and saves that link
    // at once, outside any save of the container. Any failure is reported as a
    // WTPropertyVetoException whose change event runs from the opposite value to the requested
    // one. For example, a request for true produces an event going from false to true.
    public void setAutoPopulateCreators(final Class _class,
            boolean autoPopulateCreators)
        throws WTPropertyVetoException
    {
        CreatorsMap cmap = null;
        try {
            cmap = this.getCreatorsMap();
        }
        catch (WTException e) {
            throw new
                WTPropertyVetoException(e, "Not able to get creators map",
                    new PropertyChangeEvent(this, "autoPopulateCreators",
                        Boolean.valueOf(!autoPopulateCreators),
                            Boolean.valueOf(autoPopulateCreators)));
        }
        // A class with no entry in the map is ignored without error.
        if (cmap.containsKey(_class)) {
            final CreatorsLink link = cmap.getCreatorsLink(_class);
            // The save is skipped when the flag already has the requested value, so repeated calls
            // with the same value do not write.
            if (link.isAutoPopulate() != autoPopulateCreators) {
                link.setAutoPopulate(autoPopulateCreators); 
                try {
                    // The link is changed in memory before this save, so if the save fails the
                    // cached link already holds the new value when the exception is thrown.
                    PersistenceHelper.manager.save(link);
                }
                catch (WTException e) {
                    throw new
                        WTPropertyVetoException(e,
                        		"Not able to update creator link",
                            new PropertyChangeEvent(this, "autoPopulateCreators",
                                Boolean.valueOf(!autoPopulateCreators),
                                    Boolean.valueOf(autoPopulateCreators)));
                }
            }
        }
    }

    /**
      Return the Internet domain name.

      @return Internet Domain Name String

      @throws WTException
    **/
    @Override
   public String getInternetDomain() throws WTException {
        // The internet domain is computed by the container service for this container.
        return WTContainerHelper.service.getInternetDomain(this);
    }



    /**
     *  Returns whether table is meta data namespace.
    **/
    @Override
   public boolean isMetaDataNamespace()
    {
        // Always true for organization containers, whatever their state.
        return true;
    }

    /**
     * Delegates the name to the container info.
    **/
    @Override
   public void setName(final String name)
        throws WTPropertyVetoException
    {
        // The name lives in the container info, so this needs initialize to have set the container
        // info first.
        this.getContainerInfo().setName(this, name);
    }

    @Override
    public IdentificationObject getIdentificationObject() throws WTException {
        // Identification comes from the container info's view of this container.
        return this.getContainerInfo().getIdentificationObject(this);
    }
    @Override
    public WTOrganization getOrganization() {
        // A null reference yields null. Otherwise the principal is resolved through the reference
        // and cast, so the reference must point at a WTOrganization.
        return (null == this.organizationReference) ?
            null : (WTOrganization)
                this.getOrganizationReference().getObject();
    }
    @Override
    public void setOrganization(final WTOrganization organization)
        throws WTPropertyVetoException
    {
        // A null organization is passed straight to the reference factory; how that case is
        // handled is left to WTPrincipalReference.
        try {
            this.setOrganizationReference(
                WTPrincipalReference.newWTPrincipalReference(organization));
        }
        catch (WTException te) {
            // The veto event records the current organization as the old value and the argument as
            // the new one.
            throw new WTPropertyVetoException(te, "Could not construct reference to organization",
                new PropertyChangeEvent(this, "organization", this.getOrganization(), organization));
        }
    }
    static final long serialVersionUID = 1;

    //
    // Version -3451651727950443928
    //
    boolean readVersion_3451651727950443928L(
        final ObjectInput  input,
        long          classVersionID,
        final boolean skipSuper
    )
        throws IOException, ClassNotFoundException
    {
        // With skipSuper false, the inherited fields are read first, because they come before this
        // class's fields in the stream. Every readObject and readBoolean below must follow the
        // exact write order, or each later field gets the wrong value.
        if (!skipSuper) {
            super_readExternal_OrgContainer(input);
        }
        this.containerInfo = (WTContainerInfo) input.readObject();
        this.containerReference = (WTContainerRef) input.readObject();
        this.containerTemplateReference =
            (WTContainerTemplateRef) input.readObject();
        this.domainRef = (AdminDomainRef) input.readObject();
        this.entrySet = (AclEntrySet) input.readObject();
        this.eventSet = (WTStringSet) input.readObject();
        this.inheritedDomain = input.readBoolean();
        this.organizationReference = (WTPrincipalReference) input.readObject();
        this.privateDomainReference = (AdminDomainRef) input.readObject();
        this.restrictedDirectorySearchScope = input.readBoolean();
        this.securityLabels = (SecurityLabels) input.readObject();
        this.subscriber = input.readBoolean();
        // Streams that are not PDSObjectInput also carry the creators map and federatable info. On
        // a PDS stream creatorsMap stays null and is loaded later by getCreatorsMap.
        if (!(input instanceof PDSObjectInput)) {
            this.creatorsMap = (CreatorsMap) input.readObject();
            this.federatableInfo = (FederatableInfo) input.readObject();
        }
        return true;
    }


    //
    // Version -2761535768819837786
    //
    boolean readVersion_2761535768819837786L(
        final ObjectInput  input,
        long          classVersionID,
        final boolean skipSuper
    )
        throws IOException, ClassNotFoundException
    {
        // Layout for the older version ID: security labels are stored as a String, and there is
        // one trailing object on non-PDS streams.
        if (!skipSuper) {
            super_readExternal_OrgContainer(input);
        }
        this.containerInfo = (WTContainerInfo) input.readObject();
        this.containerReference = (WTContainerRef) input.readObject();
        this.containerTemplateReference =
            (WTContainerTemplateRef) input.readObject();
        this.domainRef = (AdminDomainRef) input.readObject();
        this.entrySet = (AclEntrySet) input.readObject();
        this.eventSet = (WTStringSet) input.readObject();
        this.inheritedDomain = input.readBoolean();
        this.organizationReference = (WTPrincipalReference) input.readObject();
        this.privateDomainReference = (AdminDomainRef) input.readObject();
        this.restrictedDirectorySearchScope = input.readBoolean();

        // The stored String is turned into SecurityLabels here. A conversion error becomes a
        // WTRuntimeException, because this method may only throw IOException or
        // ClassNotFoundException.
        try {
            this.securityLabels = SecurityLabels.newSecurityLabels(
                (java.lang.String) input.readObject()
            );
        }
        catch (WTException wtee) {
            throw new WTRuntimeException(wtee);
        }

        this.subscriber = input.readBoolean();
        if (!(input instanceof PDSObjectInput)) {
            this.creatorsMap = (CreatorsMap) input.readObject();
            this.federatableInfo = (FederatableInfo) input.readObject();
            // This extra SecurityLabels object is read only to move the stream past it; its value
            // is discarded, and the labels built above are kept.
            final SecurityLabels toss = (SecurityLabels) input.readObject();
        }
        return true;
    }
    @Override
   protected void initialize() throws WTException {
        // The inherited setup runs first. After it, a new container info is set, private access is
        // turned on and the default creators map is stored. A veto from these setters is rethrown
        // as WTException.
        super.initialize();
        try {
            this.setContainerInfo(WTContainerInfo.newWTContainerInfo());
            WTContainerHelper.setPrivateAccess(this, true);
        }
        catch (WTPropertyVetoException pve) {
            throw new WTException(pve);
        }
        // The map is preset here, so getCreatorsMap does not call the service for a container that
        // has just been created.
        this.creatorsMap =
            WTContainerHelper.getDefaultCreatorsMap(this);    
    }

    /**
     * @return a string representation of this object
    **/
    @Override
   public String toString() {
        // Uses the non-verbose form of log, so only the two boolean properties appear after the
        // class name.
        final StringBuffer sb = new StringBuffer();
        this.log(sb, false);
        return sb.toString();
    }
    @Override
    public void log(final StringBuffer sb, final boolean verbose) {
        // Output has the shape CLASSNAME [fields], with entries separated by commas. In verbose
        // mode the container info and references are written first, each followed by a comma, and
        // then restrictedDirectorySearchScope and subscriber are always written.
        sb.append(CLASSNAME).append(" [");
        if (verbose) {
            // Verbose logging calls containerInfo directly, so it needs a container that has been
            // initialized or read from a stream.
            this.containerInfo.log(sb, verbose);
            sb.append(',');
            WTContainerHelper.log("containerReference", this.containerReference, sb);
            sb.append(',');
            WTContainerHelper.log("containerTemplateReference", this.containerTemplateReference, sb);
            sb.append(',');
            WTContainerHelper.log("domainRef", this.domainRef, sb);
            sb.append(',');
            WTContainerHelper.log("inheritedDomain", this.inheritedDomain, sb);
            sb.append(',');
            WTContainerHelper.log("organizationReference", this.organizationReference, sb);
            sb.append(',');
            WTContainerHelper.log("privateDomainReference", this.privateDomainReference, sb);
            sb.append(',');
        }
        WTContainerHelper.log("restrictedDirectorySearchScope", this.restrictedDirectorySearchScope, sb);
        sb.append(',');
        WTContainerHelper.log("subscriber", this.subscriber, sb);
        sb.append(']');
    }
}
