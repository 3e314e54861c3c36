/*
 * Builds the directory context providers that principal searches use for a container, choosing
 * service, search base, scope and internal-group criteria by whether users, organizations or
 * groups are sought. The spec-based getPublicContextProviders dispatches on the principal class.
 * Its group path creates one provider for the container through getGroupContext, tags it with
 * internal-group criteria, adds providers for ancestor containers through the container service,
 * and appends extra base DNs taken from a preference. The services-based overload builds one
 * combined provider over the named services and sets per-service group bases with access
 * enforcement briefly off. getPublicContextProvider answers for a single container, and the two
 * protected hooks supply the group search base and scope that every group path relies on.
 */
package wt.inf.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import wt.inf.team.ContainerTeamManaged;
import wt.org.DirectoryContextProvider;
import wt.org.DirectoryInfrastructureNode;
import wt.org.DirectorySubtree;
import wt.org.GenericDirectoryContextProvider;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTUser;
import wt.preference.PreferenceHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class DefaultContextProviderDelegate implements ContextProviderDelegate
{
	private static final String RESOURCE = "wt.inf.container.containerResource";
	private static final String CLASSNAME = DefaultContextProviderDelegate.class.getName();

	/**
	 * For users and organizations the result holds exactly one provider: a new all-services
	 * provider when the spec asks for a lookup, otherwise the container's own provider. Groups may
	 * yield several providers. Any other principal class is answered by recursing on a clone of
	 * the spec with WTUser, then WTOrganization if organizations are included, then WTGroup, and
	 * concatenating the results in that order.
	 */
	@Override
	public final DirectoryContextProvider[] getPublicContextProviders( PrincipalSpec spec )
		throws WTException
	{
		DirectoryContextProvider[] results = null;
		Class class_ = spec.getPrincipalClass();
		if( WTUser.class.isAssignableFrom( class_ ) )
		{
			DirectoryContextProvider tempProvider = null;
			if( spec.isPerformLookup() )
			{
				tempProvider = OrganizationServicesHelper.manager.newDirectoryContextProvider( (String[])null, (String[])null );
			}
			else
			{
				tempProvider = WTContainerHelper.service.getContextProvider( spec.getContainer() );
			}
			// The organization filter is applied only to users on this path, and only when the
			// container has an organization; otherwise the provider stays unfiltered.
			if( spec.isFilterByOrganization() )
			{
				WTOrganization org = WTContainerServerHelper.getOrganizationReadOnly( spec.getContainer() );
				if( org != null )
				{
					// filter on the membership in this organization.
					DirectoryHelperSvr.filterByOrganization( org, tempProvider );
				}
			}
			results = new DirectoryContextProvider[]
			{
				tempProvider
			};
		}
		else if( WTOrganization.class.isAssignableFrom( class_ ) )
		{
			if( spec.isPerformLookup() )
			{
				results = new DirectoryContextProvider[]
				{
					OrganizationServicesHelper.manager.newDirectoryContextProvider( (String[])null, (String[])null )
				};
			}
			else
			{
				results = new DirectoryContextProvider[]
				{
					WTContainerHelper.service.getContextProvider( spec.getContainer() )
				};
			}
		}
		else if( WTGroup.class.isAssignableFrom( class_ ) )
		{
			DirectoryContextProvider tempProvider = null;
			if( spec.isPerformLookup() )
			{
				// The iterator yields the spec's own container first and then its ancestors, so
				// the first container becomes the primary group provider.
				ContainerIterator iter = WTContainerHelper.getAncestors( spec.getContainerReference() );
				tempProvider = getGroupContext( iter.nextContainer(), spec, null );
				// Writes "ALL" into the caller's spec when it has no internal group set, so the
				// spec passed in is changed by this call.
				appendInternalGroupSearchCriteria( spec, tempProvider );
				if( iter.hasNext() )
				{
					// The own container's provider comes first, followed by those of the
					// ancestors; the capacity is only a sizing hint.
					List tempResults = new ArrayList( ContainerSpecHelper.queryConfig.getMaxLevels() );
					tempResults.add( tempProvider );
					tempResults.addAll( getAncestorDirectoryContexts( spec, iter, null ) );
					results = (DirectoryContextProvider[])tempResults.toArray( new DirectoryContextProvider[tempResults.size()] );
				}
				else
				{
					results = new DirectoryContextProvider[]
					{
						tempProvider
					};
				}
			}
			else
			{
				tempProvider = getGroupContext( spec.getContainer(), spec, null );
				appendInternalGroupSearchCriteria( spec, tempProvider );
				results = new DirectoryContextProvider[]
				{
					tempProvider
				};
			}
			// Both group paths, lookup or not, get the extra base DNs from the preference
			// appended.
			results = addAdditionalContextProvider( results );
		}
		else
		{
			// The clone keeps the caller's spec untouched while the principal class is switched;
			// each recursive call lands in one of the three branches above.
			PrincipalSpec taskSpec = (PrincipalSpec)spec.clone();
			// Sized for one user provider, one organization provider and a group provider per
			// container level; the list grows if the preference adds more.
			List tempList = new ArrayList( ContainerSpecHelper.queryConfig.getMaxLevels() + 2 );
			try
			{
				taskSpec.setPrincipalClass( WTUser.class );
				DirectoryContextProvider[] taskResults = getPublicContextProviders( taskSpec );
				tempList.addAll( java.util.Arrays.asList( taskResults ) );
				if( spec.isIncludeOrganizations() )
				{
					taskSpec.setPrincipalClass( WTOrganization.class );
					taskResults = getPublicContextProviders( taskSpec );
					tempList.addAll( java.util.Arrays.asList( taskResults ) );
				}
				taskSpec.setPrincipalClass( WTGroup.class );
				taskResults = getPublicContextProviders( taskSpec );
				tempList.addAll( java.util.Arrays.asList( taskResults ) );
			}
			catch( WTPropertyVetoException wtpve )
			{
				// Veto exceptions from the spec setters are rethrown as WTException.
				throw new WTException( wtpve );
			}
			results = new DirectoryContextProvider[tempList.size()];
			results = (DirectoryContextProvider[])tempList.toArray( results );
		}
		return results;
	}

	/*
	 * Helper method to getPublicContextProviders.  For each remaining container
	 * in the iterator, collects the public context providers of that container
	 * (without performing a lookup) for the given services.
	 *
	 * @param spec
	 * @param iter
	 * @return ArrayList
	 */
	private ArrayList<DirectoryContextProvider> getAncestorDirectoryContexts(PrincipalSpec spec, ContainerIterator iter, String[] entitlements) throws wt.util.WTException
	{
		// The clone has lookup turned off, so each ancestor is queried as a single container
		// rather than as a lookup, and the caller's spec is not altered.
		PrincipalSpec taskSpec = (PrincipalSpec)spec.clone();
		ArrayList arrayResults = new ArrayList();
		try
		{
			taskSpec.setPerformLookup( false );
			while( iter.hasNext() )
			{
				// Consumes the caller's iterator, which is exhausted once this returns.
				taskSpec.setContainerReference( iter.nextContainerRef() );
				// The entitlements are passed as the service names; the spec-based path passes
				// null here.
				DirectoryContextProvider[] taskResults = WTContainerHelper.service.getPublicContextProviders( entitlements, taskSpec );
				arrayResults.addAll( java.util.Arrays.asList( taskResults ) );
			}
		}
		catch( WTPropertyVetoException wtpve )
		{
			throw new WTException( wtpve );
		}
		return arrayResults;
	}

	/**
	 * Returns DirectoryContextProviders that may be used to search for principals
	 * of a specified PrincipalSpec located in a specified container.  If no
	 * services are given, the result of getPublicContextProviders(PrincipalSpec)
	 * is returned.
	 *
	 * @param services
	 * @param spec
	 * @return DirectoryContextProvider[]
	 * @exception WTException
	 */
	@Override
	public DirectoryContextProvider[] getPublicContextProviders( String[] services, PrincipalSpec spec ) throws wt.util.WTException
	{
		// With no services named, the answer is the same as the spec-only overload.
		if( services == null || services.length == 0 )
		{
			return getPublicContextProviders( spec );
		}
		DirectoryContextProvider contextProvider = OrganizationServicesHelper.manager.newDirectoryContextProvider( services, (String[])null );

		// Internal group criteria are cleared first; for group lookups they are set again further
		// down from the spec.
		contextProvider.setInternalGroupsSearchCriteria( null );
		contextProvider.setUserDefinedPrincipalsSearchCriteria( spec );

		// Create Place to hold outputs
		ArrayList arrayResults = new ArrayList( 2 );

		// Users keep the provider's default bases, while organizations and groups get a
		// per-service group base and scope.
		if( !WTUser.class.isAssignableFrom( spec.getPrincipalClass() ) )
		{
			// Set the group search base and scope for each service, with access enforcement off.
			boolean accessSuppressed = SessionServerHelper.manager.setAccessEnforced( false );
			try
			{
				String groupSearchScope = getGroupSearchScope( spec.getContainer() );
				try
				{
					GenericDirectoryContextProvider tempContext = null;
					String tempService = null;
					String tempSearchBase = null;
					for( int iter = 0; iter < services.length; iter++ )
					{
						tempService = services[iter];
						// A single-service provider lets getGroupSearchBase resolve the
						// container's subtree within that one service. For example, with services
						// {"A","B"} the combined provider gets two bases, one per service, both
						// with the same scope.
						tempContext = new GenericDirectoryContextProvider( new String[]
						{
							tempService
						}, null );
						tempSearchBase = getGroupSearchBase( spec.getContainer(), tempContext );
						contextProvider.setSearchBase( tempService, tempSearchBase );
						contextProvider.setCreationBase( tempService, tempSearchBase );
						contextProvider.setSearchScope( tempService, groupSearchScope );
					}
				}
				catch( WTPropertyVetoException wtpve )
				{
					throw new WTException( wtpve );
				}
			}
			finally
			{
				SessionServerHelper.manager.setAccessEnforced( accessSuppressed );
			}
		}

		// For group lookups, add the context providers of the parent containers.
		if( WTGroup.class.isAssignableFrom( spec.getPrincipalClass() ) && spec.isPerformLookup() )
		{
			ContainerIterator iter = WTContainerHelper.getAncestors( spec.getContainerReference() );
			// The own container's groups are searched by the combined provider, which is returned.
			iter.nextContainer();
			appendInternalGroupSearchCriteria( spec, contextProvider );
			if( iter.hasNext() )
			{
				// Ancestor providers are added before the combined provider, so here the
				// container's own provider comes last, unlike the spec-only overload where it
				// comes first.
				arrayResults.addAll( getAncestorDirectoryContexts( spec, iter, services ) );
			}
		}

		arrayResults.add( contextProvider );

		DirectoryContextProvider[] results = new DirectoryContextProvider[arrayResults.size()];
		results = (DirectoryContextProvider[])arrayResults.toArray( results );
		return results;
	}

	/**
	 * Overridable hook returning the distinguished name of the container's directory subtree as
	 * seen through the given provider; callers pass either null or a single-service provider.
	 */
	protected String getGroupSearchBase( WTContainer container, DirectoryContextProvider provider ) throws WTException
	{
		return WTContainerHelper.service.getSubtree( container, provider ).getDistinguishedName();
	}

	/**
	 * Overridable hook; the default "onelevel" scope limits group searches to entries directly
	 * under the search base.
	 */
	protected String getGroupSearchScope( WTContainer container ) throws WTException
	{
		return "onelevel";
	}

	/**
	 * Evaluates the given WTContainer to produce the DirectoryContextProvider
	 * used to search for principals of the given class.
	 *
	 * @param container look in this container.
	 * @param principalClass WTUser, WTGroup or WTOrganization.
	 * @param filterByOrganization whether to restrict to the container's organization.
	 * @return DirectoryContextProvider
	 * @exception WTException
	 */
	@Override
	public DirectoryContextProvider getPublicContextProvider( WTContainer container, Class principalClass, boolean filterByOrganization ) throws wt.util.WTException
	{

		WTContainerRef containerRef = container.getContainerReference();
		// The spec only carries internal-group criteria for the group cases below, and its WTGroup
		// class is fixed regardless of principalClass.
		PrincipalSpec spec = new PrincipalSpec( containerRef, wt.org.WTGroup.class );

		// Empty Return Placeholder:
		DirectoryContextProvider result = null;

		// Users get a generic provider spanning all user nodes of the tree.
		if( WTUser.class.isAssignableFrom( principalClass ) )
		{
			// Users are searched in all services over the whole subtree.
			result = OrganizationServicesHelper.manager.newDirectoryContextProvider( (String[])null, new String[]
				{
					"subtree"
				} );
			if( filterByOrganization )
			{
				WTOrganization tempOrg = WTContainerServerHelper.getOrganizationReadOnly( container );

				DirectoryHelperSvr.filterByOrganization( tempOrg, result );
			}
		}
		else
		{
			// Organizations and groups both search under the container's subtree DN, in the
			// directory service that owns that DN.
			String searchScope = getGroupSearchScope( container );
			String directoryName = getGroupSearchBase( container, null );
			String basicService = OrganizationServicesHelper.manager.getDirectoryServiceOfDn( directoryName );
			if( WTGroup.class.isAssignableFrom( principalClass ) )
			{
				try
				{
					if( filterByOrganization )
					{
						result = OrganizationServicesHelper.manager.newDirectoryContextProvider( new String[]
							{
								basicService
							}, new String[]
								{
									searchScope
								} );
						// With the organization filter, the internal groups searched depend on the
						// container type; a container of none of these three types gets no
						// internal group criteria.
						if( container instanceof ExchangeContainer )
						{
							spec.setInternalGroupSet( WTContainerHelper.UNRESTRICTED_ORG_GROUP_NAME );
							result.setInternalGroupsSearchCriteria( spec );
						}
						else if( container instanceof OrgContainer )
						{
							spec.setInternalGroupSet( WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME );
							result.setInternalGroupsSearchCriteria( spec );
						}
						else if( container instanceof ContainerTeamManaged )
						{
							spec.setInternalGroupSet( "ALL" );
							result.setInternalGroupsSearchCriteria( spec );
						}
					}
					else
					{
						// Without the filter, all services are searched by subtree except the
						// primary service, whose scope is narrowed to the group scope a few lines
						// down.
						result = OrganizationServicesHelper.manager.newDirectoryContextProvider( (String[])null, new String[]
							{
								"subtree"
							} );
						spec.setInternalGroupSet( "ALL" );
						result.setInternalGroupsSearchCriteria( spec );
						result.setSearchScope( result.getPrimaryService(), searchScope );
					}
				}
				catch( WTPropertyVetoException wtpve )
				{
					throw new WTContainerException( wtpve );
				}
			}
			else
			{
				// Any class other than user or group, such as organization, reuses the user
				// provider and only has its base narrowed below.
				result = getPublicContextProvider( container, WTUser.class, filterByOrganization );
			}
			try
			{
				// The base is set for basicService only; other services in the provider keep their
				// own bases.
				result.setCreationBase( basicService, directoryName );
				result.setSearchBase( basicService, directoryName );
			}
			catch( WTPropertyVetoException wtpve )
			{
				throw new WTException( wtpve );
			}
		}
		// Return
		return result;
	}

	/**
	 * Returns the directory service of the spec's container subtree, or null
	 * if all services are included.
	 *
	 * @param spec
	 * @return String[]
	 */
	private final String[] getServices( PrincipalSpec spec ) throws wt.util.WTException
	{
		// Null means every service; otherwise the result is a one-element array naming the service
		// that owns the container's subtree DN.
		String[] services = null;
		if( !spec.isIncludeAllServices() )
		{
			DirectorySubtree subtree = WTContainerHelper.service.getSubtree( spec.getContainer() );
			services = new String[]
			{
				OrganizationServicesHelper.manager.getDirectoryServiceOfDn( subtree.getDistinguishedName() )
			};
		}
		return services;
	}

	/**
	 *
	 * @return DirectoryContextProvider
	 * @param container
	 * @param spec
	 * @param internalGroupCMP
	 * @exception WTException
	 * @see #getPublicContextProvider
	 */
	private final DirectoryContextProvider getGroupContext( WTContainer container, PrincipalSpec spec, DirectoryContextProvider internalGroupCMP ) throws wt.util.WTException
	{

		// internalGroupCMP is only forwarded to the base hook; both callers pass null.
		String directoryName = getGroupSearchBase( container, internalGroupCMP );
		String searchScope = getGroupSearchScope( container );
		String basicService = OrganizationServicesHelper.manager.getDirectoryServiceOfDn( directoryName );
		DirectoryContextProvider result;

		// Exchange containers with includeAllServices search every service, but only basicService
		// receives the group scope; all other containers get a provider limited to basicService.
		if( container instanceof ExchangeContainer && spec.isIncludeAllServices() )
		{
			result = OrganizationServicesHelper.manager.newDirectoryContextProvider( (String[])null, (String[])null );
			try
			{
				result.setSearchScope( basicService, searchScope );
			}
			catch( WTPropertyVetoException wtpve )
			{
				throw new WTException( wtpve );
			}
		}
		else
		{
			result = OrganizationServicesHelper.manager.newDirectoryContextProvider( new String[]
				{
					basicService
				}, new String[]
					{
						searchScope
					} );
		}

		// Only user-defined criteria are set here; internal group criteria are left to the caller.
		result.setUserDefinedPrincipalsSearchCriteria( spec );
		try
		{
			result.setSearchBase( basicService, directoryName );
			result.setCreationBase( basicService, directoryName );
		}
		catch( WTPropertyVetoException wtpve )
		{
			throw new WTException( wtpve );
		}
		return result;
	}

	/**
	 * Returns the passed in array of DirectoryContextProvider, augmented by
	 * the additional DirectoryContextProvider objects from the preference service.
	 *
	 * @param existing the <CODE>DirectoryContextProvider</CODE> array.
	 * @return an Augmented <CODE>DirectoryContextProvider</CODE> array.
	 *
	 * @throws WTException
	 */
	private DirectoryContextProvider[] addAdditionalContextProvider( DirectoryContextProvider[] existing ) throws wt.util.WTException
	{
		// The preference holds semicolon-separated base DNs; for example, "ou=a,o=x;ou=b,o=x" can
		// add up to two providers.
		String additional = (String)PreferenceHelper.service.getValue( "ADDITIONAL_CONTEXT_PROVIDERS", "WINDCHILL" );

		if( (additional != null) && !additional.equalsIgnoreCase( "" ) )
		{
			// preference has been set, this means to include this service.
			int length;
			// Only the whole value is trimmed, so entries keep any spaces next to a separator;
			// trailing separators produce no entries because split drops trailing empty strings.
			String[] additionnalProvider = additional.trim().split( ";" );

			List providers = new ArrayList();
			providers.addAll( Arrays.asList( existing ) );

			for( int j = 0, n = additionnalProvider.length; j < n; j++ )
			{
				boolean found = false;

				// iterate through the providers to check to see if we need to add it.
				for( Iterator iterator = providers.iterator(); iterator.hasNext(); )
				{
					DirectoryContextProvider tmp = (DirectoryContextProvider)iterator.next();

					// Each entry is compared case-insensitively with the primary service's search
					// base of every provider, including those added for earlier entries, so "ou=a"
					// and "OU=A" in one value add a single provider.
					if( tmp.getSearchBase( tmp.getPrimaryService() ).equalsIgnoreCase( additionnalProvider[j] ) )
					{
						found = true;

						// seems we already have this base DN.
						break;
					}
				}

				if( !found )
				{
					// seems we do not already have this base dn, add it.

					DirectoryInfrastructureNode node = new DirectoryInfrastructureNode( additionnalProvider[j] );

					// The new provider is built from the DN as an infrastructure node and searches
					// its whole subtree.
					DirectoryContextProvider tmp = OrganizationServicesHelper.manager.newDirectoryContextProvider( node );

					try
					{
						tmp.setSearchScope( tmp.getPrimaryService(), "subtree" );
					}
					catch( WTPropertyVetoException wtpve )
					{
						throw new WTException( wtpve );
					}

					providers.add( tmp );
				}
			}

			length = providers.size();
			DirectoryContextProvider[] augmented = new DirectoryContextProvider[length];

			augmented = (DirectoryContextProvider[])providers.toArray( augmented );

			return augmented;
		}
		else
		{
			// no need to add other provider.  Returning the existing array.
			return existing;
		}
	}

	/**
	 * Defaults the internal group set to "ALL" only when the spec has none, then hands the spec to
	 * the provider as its internal group criteria; an existing set is kept as is.
	 */
	private void appendInternalGroupSearchCriteria( PrincipalSpec spec, DirectoryContextProvider internalGroupCMP ) throws WTException
	{
		try
		{
			if( spec.getInternalGroupSet() == null )
			{
				spec.setInternalGroupSet( new String[]
				{
					"ALL"
				} );
			}
		}
		catch( WTPropertyVetoException wtpve )
		{
			throw new WTException( wtpve );
		}
		internalGroupCMP.setInternalGroupsSearchCriteria( spec );
	}

	/**
	 * The delegate holds no instance state, so every method works only from its arguments and the
	 * helper services.
	 */
	public DefaultContextProviderDelegate()
	{
		super();
	}

}
