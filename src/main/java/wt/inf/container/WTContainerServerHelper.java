package wt.inf.container;

import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessControlRule;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.NotAuthorizedException;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.folder.Cabinet;
import wt.folder.CabinetReference;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.lifecycle.State;
import wt.method.RemoteMethodServer;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.services.ManagerService;
import wt.services.ManagerServiceFactory;
import wt.session.SessionServerHelper;
import wt.util.DebugProperties;
import wt.util.DebugWriter;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTRuntimeException;

/**
 * This class implements the server side for container APIs.
 *
 * @see WTContainer
 * @see WTContainerHelper
 * @see WTContainerService
 */

public final class WTContainerServerHelper
{

 private static final String RESOURCE = "wt.inf.container.containerResource";
 private static final String CLASSNAME = WTContainerServerHelper.class.getName();
 public static WTContainerServiceSvr service;
 private static final boolean DEBUG = DebugProperties.isDebugOn(CLASSNAME);
 private static final DebugWriter LOG =
	(DEBUG) ? DebugProperties.getWriter(CLASSNAME) : null;

 protected static int MAX_DOMAIN_CREATION_ATTEMPTS;
 private static String HOSTNAME;

 static {
	 if (RemoteMethodServer.ServerFlag) {
		try {
			ManagerService msvr = ManagerServiceFactory.getDefault();
			if (msvr == null) {
			  service = null;
			}
			else {
			  service = (WTContainerServiceSvr) msvr
			  .getManager(WTContainerServiceSvr.class);
			}
			WTProperties props = WTProperties.getLocalProperties();
			HOSTNAME = props.getProperty("wt.rmi.server.hostname");
			// When the property is absent, the number of attempts defaults to 25.
			MAX_DOMAIN_CREATION_ATTEMPTS = props.getProperty(CLASSNAME + ".maxDomainCreationAttempts",
					25);// check the number of retry attempts required.
		}
		catch (Exception e) {
			// Any failure here turns into an initializer error, so this class cannot be loaded on
			// the server at all.
			throw new ExceptionInInitializerError(e);
		}
	 }
	 else {
		 // Client side: no manager, no hostname and zero attempts. Server-only calls must not rely
		 // on these fields.
		 service  = null ;// on the client there is no manager Initialized.
		 HOSTNAME = null;
		 MAX_DOMAIN_CREATION_ATTEMPTS = 0;
	 }
  }

 /**
  *
  * A class for getting the upper limit of the description field of an administrative domain.
  */
 private static final class DomainDescription
 {

  private static final int upperLimit;
  static
  {
   try
   {
	ClassInfo info = WTIntrospector.getClassInfo (AdministrativeDomain.class);
	PropertyDescriptor descriptor = info.getPropertyDescriptor ("description");
	// Read once from the introspected "UpperLimit" attribute of the description property. A
	// failure here fails initialization of this holder class.
	upperLimit = ((Integer) descriptor.getValue ("UpperLimit")).intValue ();
   }
   catch (WTException e)
   {
	throw new WTRuntimeException (e);
   }
  }

 private static String getValidDomainDescription(String description)
		throws WTException {
	  if (description.length() > upperLimit)
	   {
		// The result is exactly upperLimit characters long. For example, with a limit of 200, a
		// 250-character text keeps 197 characters and gains "...". A null description throws.
		return description.substring (0, upperLimit - 3) + "...";
	   }
	  return description;
   }
 }


 	/**
	 * Generates a Internet Domain Name based upon the OrganizationName
	 *
	 * @return String
	 */

	public static String generateInternetDomainName (WTContainer container) throws WTException
	{
		return DirectoryHelperSvr.generateInternetDomainName(container.getOrganization());
	}

	/**
	 * Gets this container's OrgDirectoryAdmins group in a read-only state. Any operations invoked on the resulting object,
	 * other than accessor operations, may result in a NotReadableException.
	 */
	public static WTGroup getAdministratorsReadOnly(WTContainer container) throws WTException {
		if (container.getAdministratorsReference() == null)
			return null;
		else
			return (WTGroup) getPrincipalReadOnly(container.getAdministratorsReference());
	}

	/**
	 * Gets the container for a given contained object.
	 *
	 * @param c
	 *            the object to look up.
	 * @param impersonate
	 *            if true, return container without access checks, otherwise, return container object, subject to
	 *            access checks.
	 * @see WTContainer
	 */
	public static WTContainer getContainer(WTContained c, boolean impersonate)
			throws WTException {
		if (impersonate) {
			// setAccessEnforced returns the previous setting; the finally block puts that setting
			// back even if the lookup throws.
			boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
			try {
				return WTContainerHelper.getContainer(c);
			} finally {
				SessionServerHelper.manager.setAccessEnforced(enforce);
			}
		} else {
			return WTContainerHelper.getContainer(c);
		}
	}

    /**
     * Gets the creator of this container in a read-only state. Any operations invoked on the resulting
     * object, other than accessor operations, may result in a NotReadableException.
     */
    public static WTPrincipal getCreatorReadOnly( WTContainer container )
            throws WTException {
        if ( container.getCreatorReference() == null )
            return null;
        else
            return getPrincipalReadOnly( container.getCreatorReference() );
    }

/**
 * @return default cabinet
 */
	public static Cabinet getDefaultCabinetReadOnly(WTContainer c) throws WTException
	{
		CabinetReference cabref = c.getDefaultCabinetReference();
                try
                {
                  // Resolves through a fresh reference built from cabref. A null reference yields
                  // null instead of throwing.
                  return (cabref == null)?null:(Cabinet)CabinetReference.newCabinetReference(cabref).getReadOnlyObject();
                }
                 catch (WTRuntimeException e)
                {
                    if (e.getNestedThrowable() instanceof NotAuthorizedException)
                    {
                        // An access failure wrapped in a runtime exception is unwrapped and
                        // rethrown as the checked NotAuthorizedException; any other runtime
                        // exception passes through unchanged.
                        throw (NotAuthorizedException)e.getNestedThrowable();
                    }
                  throw e;
                }
	}

  /**
   * Get the "exchange" internet domain.
   */
   public static String getExchangeInternetDomain() throws WTException {
	    boolean enforceFlag = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			return OrganizationCache.getInstance().getExchangeDomain();
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforceFlag);
		}
	}

	/**
	 * Returns the log path for logging purposes.
	 *
	 * @param containerRef
	 *            the container for which the log path will be constructed.
	 *
	 * @return the log path corresponding to the specified reference, or the string "null" if the reference is null.
	 */
	public static String getLogPath(WTContainerRef containerRef) {
		if (containerRef == null) {
			// Returns the text "null" for a null reference, while the WTContainer overload returns
			// a real null.
			return String.valueOf((Object)null);
		} else {
			boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);

			try {
				return WTContainerHelper.getDisplayPath(containerRef);
			} catch (WTException e) {
				// Never throws: if the display path cannot be resolved, the reference's own text
				// is logged instead.
				return String.valueOf(containerRef);
			} finally {
				SessionServerHelper.manager.setAccessEnforced(enforce);
			}
		}
	}

	/**
	 * Returns the log path for logging purposes.
	 *
	 * @param container
	 *            the container for which the log path will be constructed.
	 *
	 * @return the log path corresponding to the specified container, or null if the container is null.
	 */
	public static String getLogPath(WTContainer container) {
		if (container == null) {
			return null;
		} else {
			boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);

			try {
				// The nested call disables enforcement again and restores it to false; the outer
				// finally then restores the caller's setting.
				return getLogPath(WTContainerRef.newWTContainerRef(container));
			} catch (WTException e) {
				return String.valueOf(container);
			} finally {
				SessionServerHelper.manager.setAccessEnforced(enforce);
			}
		}
	}

    /**
     * Gets this container's organization in a read-only state. Any operations invoked on the resulting
     * object, other than accessor operations, may result in a NotReadableException.
     */
    public static WTOrganization getOrganizationReadOnly( WTContainer container )
            throws WTException {
        if ( container.getOrganizationReference() == null )
            return null;
        else
            return (WTOrganization) getPrincipalReadOnly( container.getOrganizationReference() );
    }

    /**
     * Gets the owner of this container in a read-only state. Any operations invoked on the resulting
     * object, other than accessor operations, may result in a NotReadableException.
     */
    public static WTPrincipal getOwnerReadOnly( WTContainer container )
            throws WTException {
        if ( container.getOwnerReference() == null )
            return null;
        else
            return getPrincipalReadOnly( container.getOwnerReference() );
    }

/**
 * @return the system cabinet
 */
	public static Cabinet getSystemCabinetReadOnly(WTContainer c) throws WTException
	{
		CabinetReference cabref = c.getSystemCabinetReference();
                 try
                {
                    return (cabref == null)?null:(Cabinet)CabinetReference.newCabinetReference(cabref).getReadOnlyObject();
                }
                 catch (WTRuntimeException e)
                {
                    if (e.getNestedThrowable() instanceof NotAuthorizedException)
                    {
                        throw (NotAuthorizedException)e.getNestedThrowable();
                    }
                  throw e;
                }
	}

	// Always returns null.
	public Enumeration getInternalGroups(PrincipalSpec ps) throws WTException
	{
		return null;
	}

	/**
	 * Returns a log-safe principal/organization name, bypassing any access checks. If the specified refence cannot be
	 * resolved, the <code>toString</code> representation of the reference will be returned.
	 *
	 * @param ref
	 *            the principal reference.
	 *
	 * @return the principal's log name.
	 *
	 * @see #getLogName(WTPrincipal)
	 */
	protected static String getLogName(WTPrincipalReference ref) {
		if (ref == null)
			return String.valueOf("null");
		else {
			boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
			try {
				WTPrincipal p = (WTPrincipal) ref.getReadOnlyObject();
				return getLogName(p);
			} catch (Exception e) {
				return ref.toString();
			} finally {
				SessionServerHelper.manager.setAccessEnforced(enforce);
			}
		}
	}

	/**
	 * Returns a log-safe principal/organization name, bypassing any access checks. If a principal is disabled, his
	 * internal identifier will be appended to the name with the delimiter '~'; otherwise the principal's DN is returned.
	 *
	 * @param p
	 *            the principal object.
	 *
	 * @return the principal's log name.
	 */
	protected static String getLogName(WTPrincipal p) {
		if (p == null)
			return null;
		else {
			boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);

			try {
				if (p.isDisabled()) {
					ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(p);
					// A disabled principal logs as name, '~', then its object id, for example
					// "name~12345". An enabled principal logs as its DN.
					return p.getName() + '~' + oid.idAsString();
				}

				return p.getDn();
			} catch (Exception e) {
				return p.toString();
			} finally {
				SessionServerHelper.manager.setAccessEnforced(enforce);
			}
		}
	}

	/**
	 * Gets the <code>toString</code> representation of the specified object, bypassing any access checks.
	 *
	 * @param o
	 *            the object to be represented.
	 *
	 * @return <code>o.toString()</code>.
	 */
	protected static String toString(Object o) {
		boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);

		try {
			// A null argument throws NullPointerException, and the enforcement setting is still
			// restored.
			return o.toString();
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforce);
		}
	}

	/**
	 * Determines if the specified organization represents the "Exchange Org", bypassing any access checks. The "Exchange
	 * Org" is the organization cooresponding to the organization container reference returned by
	 * {@link WTContainerService#getExchangeRef}.
	 *
	 * @param org
	 *            the organization to be tested.
	 *
	 * @return true, if <code>org</code> represents the "Exchange Org"; false, otherwise.
	 */
    protected static boolean isExchangeOrganization(WTOrganization org)
    throws WTException
    {
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);

        try
        {
            return  OrganizationCache.getInstance().isExchangeOrganization(org);
        }
        finally {
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
    }//isExchangeOrganization()
    public static String getValidDomainDescription(String description)
	throws WTException
  {
  	return DomainDescription.getValidDomainDescription(description);
  }


  private static WTPrincipal getPrincipalReadOnly( WTPrincipalReference principalRef )
  throws WTException
  {
    // Reads through a new reference built from the given one.
    return (WTPrincipal) WTPrincipalReference.newWTPrincipalReference( principalRef ).getReadOnlyObject();
  }
  protected static void saveAccessControlRule(AdminDomainRef domainRef,
                                         String operation,
                                         String stateString,
                                         WTPrincipalReference principalRef,
                                         boolean grant,
                                         Vector permissions)
                                          throws wt.util.WTException
 {
   State state = State.toState(stateString);

   // The final false must match the false passed on create and update, so the same rule is found
   // and rewritten.
   AccessControlRule ruleOnDomain = AccessControlHelper.manager.getAccessControlRule(domainRef,
                                                                                     operation,
                                                                                     state,
                                                                                     principalRef,
                                                                                     false);

     AccessPermissionSet inputPermSet0 = new AccessPermissionSet( );
     for ( Enumeration permissionEnum = permissions.elements( ); permissionEnum.hasMoreElements( ); )
     {
       // Every element of permissions must be an AccessPermission; any other type throws
       // ClassCastException.
       AccessPermission permission = (AccessPermission) permissionEnum.nextElement( );
       inputPermSet0.add( permission );
     }

   AccessPermissionSet grantSet = null;
   AccessPermissionSet denySet  = null;
   AccessPermissionSet absDenySet = null;

   if ( ruleOnDomain != null )
   {
     grantSet = ruleOnDomain.getGrantPermissions( );
     denySet  = ruleOnDomain.getDenyPermissions( );
     absDenySet = ruleOnDomain.getAbsoluteDenyPermissions( );
   }

   // The input is added to the set of its kind: a grant adds the input to the grant set and
   // keeps the deny set, and a deny does the reverse.
   AccessPermissionSet aSet = grant ? inputPermSet0 : grantSet;
   AccessPermissionSet dSet = grant ? denySet       : inputPermSet0;

   if ( ruleOnDomain == null )
   {
     // A new rule gets null for the other kind of set and for absolute deny.
     AccessControlHelper.manager.createAccessControlRule( domainRef,
                                                          operation,
                                                          state,
                                                          principalRef,
                                                          false,
                                                          aSet,
                                                          dSet,
                                                          null );
   } // if ruleOnDomain == null creating
   else
   {
     // Nothing to do if the existing rule already covers the given permissions

     if ( grant && ( grantSet != null ) && grantSet.includesAll( inputPermSet0 ) )
     {
       // When the existing set already holds every input permission, the rule stays as it is,
       // including any extra permissions beyond the input.
       return;
     }

     if ( !grant && ( denySet != null ) && denySet.includesAll( inputPermSet0 ) )
     {
       return;
     }

     // Add the input permissions to the existing set of their kind so that other permissions remain.
     AccessPermissionSet existingSet = grant ? grantSet : denySet;
     if ( existingSet != null )
     {
       for ( Enumeration permissionEnum = permissions.elements( ); permissionEnum.hasMoreElements( ); )
       {
         existingSet.add( (AccessPermission) permissionEnum.nextElement( ) );
       }
       if ( grant )
         aSet = existingSet;
       else
         dSet = existingSet;
     }

     // The existing absolute deny set is passed back unchanged, so updates never alter it.
     AccessControlHelper.manager.updateAccessControlRule( domainRef,
                                                          operation,
                                                          state,
                                                          principalRef,
                                                          false,
                                                          aSet,
                                                          dSet,
                                                          absDenySet );
   } // if ruleOnDomain != null updating
 } // saveAccessControlRule




}
