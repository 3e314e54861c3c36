/*
 * Implements the container service behind WTContainerService: it creates containers inside a
 * transaction that fires vetoable pre- and post-create events, answers organization, namespace,
 * path and directory-subtree lookups, and moves containers between private and public
 * administrative domains. It also enables, disables, creates and looks up profile groups,
 * assembles internal group lists for principal searches, and stores per-container filter links for
 * filterable objects. performStartupProcess must run first: it loads the exchange container into
 * the shared `exchange` field and builds the event handlers that getNamespace and getDeleteQueue
 * rely on. Per-user profile group answers are kept in a static ProfileGroupsCache, and the enable,
 * disable and delete methods evict the affected members from it. Many methods turn access
 * enforcement off for a lookup and restore the earlier setting in a finally block.
 */
package wt.inf.container;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.NotAuthorizedException;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.AdministrativeDomainServerHelper;
import wt.admin.DomainAdministered;
import wt.admin.DomainAdministeredHelper;
import wt.fc.IdentityHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.delete.MarkForDeleteAccessController;
import wt.fc.dynamicenum.DynamicEnumerationHelper;
import wt.identity.IdentityFactory;
import wt.inf.library.WTLibrary;
import wt.inf.team.ContainerTeam;
import wt.inf.team.ContainerTeamHelper;
import wt.inf.team.ContainerTeamManaged;
import wt.inf.team.ContainerTeamReference;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.method.MethodContext;
import wt.method.MethodServerException;
import wt.org.DirectoryContextProvider;
import wt.org.DirectoryInfrastructureNode;
import wt.org.DirectorySubtree;
import wt.org.LicenseProfile;
import wt.org.MembershipLink;
import wt.org.OrganizationServicesHelper;
import wt.org.Profile;
import wt.org.UserNotFoundException;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.pds.CompositeAccessController;
import wt.pds.InflateSpec;
import wt.pds.RawOidHolderArray;
import wt.pds.StandardACProcessor;
import wt.pds.StatementSpec;
import wt.pds.SurrogateAccessController;
import wt.pom.Transaction;
import wt.pom.UniquenessException;
import wt.project.Role;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.CompositeQuerySpec;
import wt.query.ConstantExpression;
import wt.query.ExistsExpression;
import wt.query.NullTableExpression;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.queue.ScheduleQueue;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.team.RolePrincipalMap;
import wt.team.TeamHelper;
import wt.team.WTRoleHolder2;
import wt.util.DebugProperties;
import wt.util.DebugWriter;
import wt.util.InstalledProperties;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * Server-side manager holding the exchange container and the event handlers; every public
 * operation here is either a direct query or a delegation to the factories, caches and helpers
 * named in the calls.
 */
public final class StandardWTContainerService extends StandardManager implements WTContainerService, WTContainerServiceSvr {

   /**
    * Resource bundle that supplies the numbered localized messages used by the
    * WTContainerException and NotAuthorizedException throws below.
    */
   private static final String RESOURCE = "wt.inf.container.containerResource";
   /**
    * Bundle used only by getDisplayPath, for the placeholder shown in place of a container the
    * caller cannot read.
    */
   private static final String ACCESS_RESOURCE = "wt.access.accessResource";
   private static final String CLASSNAME =
     StandardWTContainerService.class.getName();

   /**
    * Trace and report logging runs only when debugging is on for this class name, and LOG is null
    * otherwise, so each LOG call must stay behind a DEBUG check.
    */
   private static final boolean DEBUG = DebugProperties.isDebugOn(CLASSNAME);
   /**
    * Set from a local property in the static block below; when true, isFiltered, setFiltered and
    * getContainerFilterLink print their steps to standard output.
    */
   private static final boolean DEBUG_FILTERABLE_FILTERING;
   private static final DebugWriter LOG = DEBUG ? DebugProperties.getWriter(CLASSNAME) : null;

   /**
    * Dotted attribute path to the id inside a domain reference's key, in the form query conditions
    * take.
    */
   protected static final String DOMAIN_ID = "domainRef" + "." + "key.id";

   /**
    * The one exchange container, loaded at startup when exactly one exists or set by
    * createExchange and refreshed by setClassic; it stays null until then, and getExchangeRef
    * returns null in that state.
    */
   protected ExchangeContainer exchange;

   /**
    * The five handlers are built in performStartupProcess; the delete handler supplies
    * getDeleteQueue and the identity handler answers getNamespace, so neither method works before
    * startup finishes.
    */
   private DeleteManagerEventHandler     deleteManagerEventHandler;
   private IdentityServiceEventHandler   identityServiceEventHandler;
   private PersistenceManagerEventHandler persistenceManagerEventHandler;
   private FolderServiceEventHandler folderServiceEventHandler;
   private OrganizationServiceEventHandler organizationServiceEventHandler;

   // The MethodContext key that will be used to stash a Map containing KeyHolders
   // representing the return values for previous invocations of (@link #isAdministrator)
   // in the context of a single method invocation.
   protected static final Object IS_ADMINISTRATOR_CONTEXT_KEY = new Object();

   /**
    * One-element permission list that save(CreatorsMap) passes to saveAccessControlRule, so each
    * creators group gets CREATE on its container class in the base public domain.
    */
   private static final Vector<AccessPermission> CREATE_PERMISSION = new Vector<AccessPermission>(1);
   static {
      CREATE_PERMISSION.add(AccessPermission.CREATE);
   }

   /**
    * One-element permission list that TemplateTypes.saveRules grants on every concrete template
    * type.
    */
   private static final Vector<AccessPermission> READ_PERMISSION = new Vector<AccessPermission>(1);
   static {
      READ_PERMISSION.add(AccessPermission.READ);
   }

   /**
    * Placed between the container names that getDisplayPath joins.
    */
   private static final String DISPLAY_SEPARATOR = ", ";

  /**** Performance Improvement code ****/
  private static volatile ProfileGroupsCache profileGroupsCache = null;
  /* **** End of performance improvement code **** */

   private static final boolean PRE_X10_APP_CONTEXT_DOMAIN;

  static {
      // Both flags default to false when the property is absent; any failure while reading the
      // properties becomes an ExceptionInInitializerError, so the class fails to load rather than
      // run with unset final flags.
      try {
         WTProperties localProperties = WTProperties.getLocalProperties();
         DEBUG_FILTERABLE_FILTERING = localProperties.getProperty("wt.inf.container.debugFilterableFiltering", false);
         PRE_X10_APP_CONTEXT_DOMAIN = localProperties.getProperty("wt.inf.container.preX10AppContextDomain", false);
      }
      catch (Exception e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   /**
    * Default constructor.
    **/
   public StandardWTContainerService() {
      super();
   }

   @Deprecated
   public String getConceptualClassname() {
      return CLASSNAME;
   }

   /**
    * Registers the four event keys with the manager service; create dispatches PRE_CREATE and
    * POST_CREATE under these keys, and both move keys are typed to WTContainerMoveEvent.
    */
   public void registerEvents(ManagerService manager) {
      manager.addEventBranch(
         WTContainerServiceEvent.generateEventKey("PRE_CREATE"),
         WTContainerServiceEvent.class.getName(),
         "PRE_CREATE"
      );
      manager.addEventBranch(
         WTContainerServiceEvent.generateEventKey("POST_CREATE"),
         WTContainerServiceEvent.class.getName(),
         "POST_CREATE"
      );
      manager.addEventBranch(
         WTContainerServiceEvent.generateEventKey("PRE_MOVE"),
         WTContainerMoveEvent.class.getName(),
         "PRE_MOVE"
      );
      manager.addEventBranch(
         WTContainerServiceEvent.generateEventKey("POST_MOVE"),
         WTContainerMoveEvent.class.getName(),
         "POST_MOVE"
      );
   }

   /**
    * Runs as the administrator in a fresh session context, then loads the exchange, the handlers
    * and two caches. When the administrator user cannot be found, the method returns early and
    * leaves `exchange` and every handler unset; with no exchange row it only prints a message, and
    * with more than one row it fails the startup.
    */
   protected synchronized void performStartupProcess() throws ManagerException {
      // sessionCtx is handed back to setContext in the finally block, so the thread leaves with
      // that context whichever way the method exits.
      SessionContext sessionCtx = SessionContext.newContext();
      try {
         try {
            SessionHelper.manager.setAdministrator();
         } catch(UserNotFoundException e) {
            // the administrator user might not exist yet (e.g. during installation)
            System.err.println("WTContainer service: failed to set Administrator (ok if installation)");
            return;
         }

         // Every ExchangeContainer row is read; the switch below uses only the row count to decide
         // between a message, loading the single row, or failing.
         QuerySpec qs = new QuerySpec(ExchangeContainer.class);
         QueryResult qr = PersistenceServerHelper.manager.query(qs);
         // Count 0 prints a localized notice and continues with `exchange` still null, 1 stores
         // the container, and 2 or more throw because only one exchange may exist.
         switch(qr.size()) {
            case 0:
               System.err.print(getName());
               System.err.print(": ");
               System.err.println(WTMessage.getLocalizedMessage(RESOURCE, "4",
                                                                new Object[] {WTIntrospector.getClassInfo(ExchangeContainer.class).getDisplayName()},
                                                                WTContext.getContext().getLocale()));
               break;
            case 1:
               exchange = (ExchangeContainer) qr.nextElement();
               break;
            default:
               throw new ManagerException(this, RESOURCE, "5", new Object[] {"Exchange"});
         }

        // Each handler is given this service; they are built only after the exchange lookup, so a
        // failure above leaves them unset.
        persistenceManagerEventHandler =
            new PersistenceManagerEventHandler(this);
        deleteManagerEventHandler =
            new DeleteManagerEventHandler(this);
        identityServiceEventHandler =
            new IdentityServiceEventHandler(this);
        folderServiceEventHandler =
            new FolderServiceEventHandler(this);
        organizationServiceEventHandler =
            new OrganizationServiceEventHandler(this);

        // Calling getInstance here loads both caches during startup rather than on the first
        // getByInternetDomain, getOrgContainer or getByPath call.
        OrganizationCache.getInstance();  // Get the cache loaded
        ContainerPathCache.getInstance(); // Cache container & path mappings.
      } catch(WTException e) {
         // A ManagerException is rethrown unchanged; any other WTException is wrapped, so startup
         // reports only ManagerException.
         if(e instanceof ManagerException) throw (ManagerException) e;
         else throw new ManagerException(this, e);
      } finally {
         // Runs on success, on the early return and on failure alike, so the administrator session
         // set above never outlives startup.
         SessionContext.setContext(sessionCtx);
      }
   }

   /**
    * A factory method that creates and initializes a new StandardWTContainerService.
    * @return the newly created and initialized StandardWTContainerService.
    **/
   public static StandardWTContainerService newStandardWTContainerService()
                                                               throws WTException {
      // Factory path for callers that need the manager's initialize step done before first use.
      StandardWTContainerService instance = new StandardWTContainerService();
      instance.initialize();
      return instance;
   }

   /**
    * A group counts as a profile group only if it is internal and one of the parents returned by
    * parentGroups is an internal group named PROFILE_GROUPS or DISABLED_PROFILE_GROUPS;
    * non-internal groups return false without a query.
    */
   public boolean isProfileGroup(WTGroup group) throws WTException {
      if(!group.isInternal()) return false;
      Enumeration ooe = OrganizationServicesHelper.manager.parentGroups(group, false);
      WTPrincipalReference pref;
      while(ooe.hasMoreElements()) {
         pref = (WTPrincipalReference) ooe.nextElement();
         WTPrincipal parent = (WTPrincipal)pref.getPrincipal();
         // The argument is typed WTPrincipal, so this call resolves to the private overload below,
         // which checks the parent's name and does not recurse.
         if(isProfileGroup(parent)) return true;
      }
      return false;
   }
   /**
    * True only for an internal WTGroup whose name is exactly PROFILE_GROUPS or
    * DISABLED_PROFILE_GROUPS; users and other principals give false.
    */
   private boolean isProfileGroup(WTPrincipal group) {
         if(group instanceof WTGroup) {
            String name = ((WTGroup)group).getName();
            if(((WTGroup)group).isInternal()
                 &&
               (name.equals(WTContainerHelper.PROFILE_GROUPS)
                    ||
                name.equals(WTContainerHelper.DISABLED_PROFILE_GROUPS))) {
               return true;
            }
         }
         return false;
   }

   /**
    * Checks creation rights in the user's own organization: no organization, or no OrgContainer
    * for it, gives false before the type-specific check runs.
    */
   public boolean canCreate(Class type, WTUser user)
      throws WTException
   {
      WTOrganization org = OrganizationServicesHelper.manager.getOrganization(user);
      if(org == null) return false;
      OrgContainer containf = getOrgContainer(org);
      if (containf == null) return false;
      return canCreate(type, user, WTContainerRef.newWTContainerRef(containf));
   }

   /**
    * The answer comes from the checker that WTContainerCreatorFactory registers for the type; this
    * method only adds trace logging around it.
    */
   public boolean canCreate(Class type, WTUser user, WTContainerRef container
                                                   )throws WTException {
     if(DEBUG && DebugProperties.isTrace(this))
                                     LOG.enter(CLASSNAME,"canCreate()",new Object[] {type,user,container});

     boolean create = WTContainerCreatorFactory.getInstance().getCanCreate(type).canCreate(type,user,container);

     if(DEBUG && DebugProperties.isTrace(this))
                                          LOG.exit(CLASSNAME, "canCreate()", Boolean.valueOf(create));

     return create;
   }

   /**
    * Changes the domain a public container sits under. The new domain must belong to the set of
    * allowed public domains for the container, worked out by where the container lives; then the
    * container's info is saved and, while the container is public, its default domain is moved
    * under the new domain, all in one transaction.
    */
   public WTContainer changePublicParentDomain(WTContainer           container,
                                               AdminDomainRef domain
                                              )
      throws WTException
   {
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"changePublicParentDomain",new Object[] {container, domain});

      // A container that is not stored yet cannot be moved, so this throws message 16 before any
      // domain work.
      if(!PersistenceHelper.isPersistent(container))
         throw new WTContainerException(RESOURCE, "16", new Object[] {container});
      PublicDomainSet publicDomains;
      // Exchange and classic containers draw from a set rooted at the global root domain.
      if (WTContainerHelper.isExchangeContainer(container) || WTContainerHelper.isClassicContainer(container)){
        Class containerClass = container.getClass();

        AdminDomainRef rootDomainRef =
            AdministrativeDomainHelper.getGlobalDomainRef(AdministrativeDomainHelper.ROOT_DOMAIN);
        publicDomains = new PublicDomainSet(containerClass, rootDomainRef);
      } else {
        // Other containers use their organization's public domains; without an organization, the
        // parent decides: an exchange parent gives the root-domain set, while any other parent
        // gives a set rooted at that parent's default domain, typed by the parent's class.
        OrgContainer orgContainer = getOrgContainer(container);
        if (orgContainer == null) {
          WTContainerRef containerRef = container.getContainerReference();
          if (WTContainerHelper.isExchangeRef(containerRef)) {
            Class containerClass = container.getClass();

            AdminDomainRef rootDomainRef =
                AdministrativeDomainHelper.getGlobalDomainRef(AdministrativeDomainHelper.ROOT_DOMAIN);
            publicDomains = new PublicDomainSet(containerClass, rootDomainRef);
          } else {
            WTContainer parentContainer = containerRef.getReferencedContainerReadOnly();
            AdminDomainRef parentDomainRef = AdminDomainRef.newAdminDomainRef(parentContainer.getDefaultDomainReference());

            publicDomains = new PublicDomainSet(parentContainer.getClass(), parentDomainRef);
          }
        } else {
          publicDomains = getPublicDomains(orgContainer, container.getClass());
        }
      }

      // Rejecting a domain outside the allowed set (message 9) happens before the transaction
      // starts, so nothing is written for a bad domain.
      if (!publicDomains.containsDomain(domain)) {
         throw new WTContainerException(RESOURCE, "9",
                                        new Object[] {container, domain});
      }

      WTContainer modifiedContainer = null;
      // The transaction is nulled after commit; the finally block rolls back whenever trx is still
      // set, which covers every exception thrown between start and commit.
      Transaction trx = new Transaction();
      try {
         trx.start();
         // The container info is updated and saved before the domain move, so both land or both
         // roll back together.
         container.getContainerInfo().setPublicParentDomainRef(domain);
         modifiedContainer = (WTContainer)PersistenceHelper.manager.save(container);

          // The domain move runs with access enforcement off and the earlier setting is restored
          // in the inner finally block, even if the move throws.
          boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
         try {
            // A private container's default domain sits under the private domain, so it is left in
            // place here; makePublic later moves it under the public parent domain stored above.
            if (!container.isPrivateAccess()){
               AdministrativeDomain userDomain = (AdministrativeDomain)
                                   AdminDomainRef.newAdminDomainRef(container.getDefaultDomainReference()).getObject();
               // only change the parent domain when it differs
               AdminDomainRef adminDomRef = DomainAdministeredHelper.getAdminDomainRef(userDomain);
               // The move is skipped when the default domain is already under the requested
               // domain, which avoids a redundant change for an unchanged parent.
               if(!adminDomRef.equals(domain))
               {
                    AdministrativeDomainHelper.manager.changeAdministrativeDomain(userDomain, domain);
               }
            }
         } finally {
           SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
         }

         trx.commit();
         trx = null;
      } catch (WTPropertyVetoException wtpve) {
         throw new WTContainerException(wtpve, RESOURCE, "10", new Object[] {container, domain});
      } finally {
         if (trx != null) trx.rollback();
      }

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME, "changePublicParentDomain", modifiedContainer);

      return modifiedContainer;
   }

   /**
    * Toggles the organization's restricted directory search flag, allowed only for exchange
    * administrators, and keeps the organization's membership in the group from
    * getUnrestrictedOrganizationsGroup in step with the flag.
    */
   public OrgContainer changeRestrictedDirectorySearchScope(OrgContainer org,
                                                                     boolean orgSearchable)
      throws WTException
   {
      // A transient organization is rejected with a veto exception carrying the old and new flag
      // values as a property change event.
      if(!PersistenceHelper.isPersistent(org))
         throw new WTContainerException(new WTPropertyVetoException(RESOURCE,
                             "58", new Object[] {IdentityFactory.getDisplayIdentity(org)},
                          new PropertyChangeEvent(org, "restrictedDirectorySearchScope",
                                                                   (new Boolean(org.isRestrictedDirectorySearchScope())),
                                                                   (new Boolean(orgSearchable)))));
      // The session principal must be an administrator of the exchange; otherwise a NOT_AUTHORIZED
      // access event is emitted for MODIFY before the NotAuthorizedException, so the refusal is
      // recorded.
      if(!isAdministrator(WTContainerHelper.getExchangeRef(), SessionHelper.getPrincipal())) {
         WTMessage message = new WTMessage(RESOURCE, "59",
                                                       new Object[] {IdentityFactory.getDisplayIdentity(org), Boolean.valueOf(orgSearchable)});
         AccessControlHelper.manager.emitAccessEvent("NOT_AUTHORIZED", org, AccessPermission.MODIFY, message);
         throw new NotAuthorizedException((Exception)null, RESOURCE, "59",
                                                                    new Object[] {IdentityFactory.getDisplayIdentity(org), Boolean.valueOf(orgSearchable)});
      }
      // Setting the flag to its current value returns the organization unchanged, with no save and
      // no group edits.
      if(orgSearchable == org.isRestrictedDirectorySearchScope()) return org;

      // The flag is set on the object before the transaction starts; the save inside the
      // transaction is what persists it.
      try {
         org.setRestrictedDirectorySearchScope(orgSearchable);
      } catch (WTPropertyVetoException wtpve) {
         throw new WTContainerException(wtpve);
      }

      Transaction trx = new Transaction();
      OrgContainer modifiedOrg;
      try {
         trx.start();
         modifiedOrg = (OrgContainer) PersistenceHelper.manager.save(org);

         // When that group does not exist, only the flag is saved.
         WTGroup restrictedOrgs = DirectoryHelperSvr.getUnrestrictedOrganizationsGroup();
         if (restrictedOrgs != null) {
            // true, which marks the scope restricted, takes the organization out of the group;
            // false adds it, so the group holds organizations whose scope is not restricted.
            if (orgSearchable) {
               DirectoryHelperSvr.removeMember
                  (restrictedOrgs, WTContainerServerHelper.getOrganizationReadOnly(org));
            } else {
               DirectoryHelperSvr.addMember
                  (restrictedOrgs, WTContainerServerHelper.getOrganizationReadOnly(org));
            }
         }
         trx.commit();
         trx = null;
      } finally {
         if (trx != null) {trx.rollback();}
      }

      return modifiedOrg;
   }

   /**
    * Moves a profile group from the disabled holder group to the enabled one in its container,
    * then evicts the group's members from the profile groups cache so their next
    * getProfileGroupsForUser call rebuilds.
    */
   public void enableProfileGroup(WTGroup group) throws WTException
   {
      WTContainer container = group.getContainer();
      // Roles come from the container's dynamic enumeration first; when the container defines
      // none, Role.toRole builds the role from the same name, so lookup still works in containers
      // without their own role entries.
      Role enabledGroupsRole =
          (Role) DynamicEnumerationHelper.getEnumeratedType(container, Role.class.getName(),
                                                            WTContainerHelper.PROFILE_GROUPS);
      if (enabledGroupsRole == null) {
        enabledGroupsRole =
            Role.toRole(WTContainerHelper.PROFILE_GROUPS);
      }
      Role disabledGroupsRole =
          (Role) DynamicEnumerationHelper.
                getEnumeratedType(container, Role.class.getName(),
                                  WTContainerHelper.DISABLED_PROFILE_GROUPS);
      if (disabledGroupsRole == null) {
        disabledGroupsRole =
                    Role.toRole(WTContainerHelper.DISABLED_PROFILE_GROUPS);
      }
      // Only the first role mapping is used; when the container has no enabled holder, the add
      // step is skipped with no error.
      QueryResult result =
          TeamHelper.service.findRolePrincipalMap(enabledGroupsRole, null, (WTRoleHolder2) container);
      if (result.hasMoreElements()) {
         WTGroup profileGroups = (WTGroup) ((RolePrincipalMap)result.nextElement()).
                getPrincipalParticipant().getPrincipal();
         OrganizationServicesHelper.manager.addMember(profileGroups, group);
      }
      // Removal from the disabled holder follows, so a group that was in neither holder simply
      // lands in the enabled one.
      result =
          TeamHelper.service.findRolePrincipalMap(disabledGroupsRole, null, (WTRoleHolder2) container);
      if (result.hasMoreElements()) {
         WTGroup profileGroups = (WTGroup) ((RolePrincipalMap)result.nextElement()).
                getPrincipalParticipant().getPrincipal();
         OrganizationServicesHelper.manager.removeMember(profileGroups, group);
      }

      /* **** Performence improvement code **** */
      if(DEBUG && DebugProperties.isReport(this)) {
         LOG.report("Profile group " +
                                  PersistenceHelper.getObjectIdentifier(group) +
                                            " enabled, removing users in group from profile groups cache");
      }
      // Cache eviction runs after the membership edits; doing it earlier would let a concurrent
      // read cache the old enabled or disabled split again.
      Enumeration members = OrganizationServicesHelper.manager.members(group, true);
      removeUsersFromProfileGroupsCache(members);
      /* **** End of performance improvement code **** */

   }

   /***
    * Retrieves the all participating members group of the organization container
    * through the internal groups of its context provider.
    * @param container The OrgContainer
    * @return The All Participating Members Group
    */
   public WTGroup getAllParticipatingMembersGroup(OrgContainer container)
      throws WTException {
      // Finds the all participating members group of the organization by running getInternalGroups
      // with that group name as both the only criterion and the name filter, and returns the first
      // match or null.
      DirectoryContextProvider dcp = WTContainerHelper.service.getContextProvider(container);
      WTContainerRef contRef = WTContainerRef.newWTContainerRef(container);
      PrincipalSpec criteria = new PrincipalSpec(contRef,WTGroup.class);
      try {
        // The veto exception is printed and ignored; the search below still runs with whatever
        // internal group set the criteria hold.
        criteria.setInternalGroupSet(new String[] { WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME });
      } catch(WTPropertyVetoException e) { e.printStackTrace();}

      dcp.setInternalGroupsSearchCriteria(criteria);

      // For a name with no '=', quote or '*' characters, the attribute parsing in
      // getInternalGroups yields a one-element name set, so only a group of exactly that name,
      // ignoring case, is kept.
      WTPrincipal[] principals =
        WTContainerHelper.service.getInternalGroups(criteria, WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME);

      WTGroup ret = null;

      // Results from a HashSet have no order, so "first" simply means the one match expected for
      // this name.
      if(principals.length != 0 && principals[0] != null) {
        ret = (WTGroup)principals[0];
      }

      return ret;
   }

    /**
     * Resolves the filtered flag for one object by searching the container and then each ancestor
     * for a filter of the object's runtime class that has a link to the object; the nearest level
     * with a link decides, and no link at any level gives false.
     */
    public boolean isFiltered(WTContainedFilterable filterableInstance, WTContainer container) throws WTException {
      if (DEBUG_FILTERABLE_FILTERING)
        System.out.println("<-- Entering isFiltered " +
                           " filterableInstance: " + filterableInstance.getIdentity() +
                           "  container: " + container.getName());

        ContainerFilterLink link = null;
        boolean isFiltered = false;

        // The iterator starts from the container's parent reference, while the loop below checks
        // the container itself before asking it for the next ancestor.
        ContainerIterator it = WTContainerHelper.getAncestors(container.getContainerReference());
        // Example: with a link flagged true in the container and one flagged false in its
        // organization, the container's link is found first and the result is true.
        WTContainer currentContainer = container;
        while (currentContainer != null) {
            QueryResult result = getContainerFilterForType(
                                                filterableInstance.getClass().getName(),
                                                currentContainer);
            // A level with a filter for the type but no link for this object does not stop the
            // search; the walk continues outward.
            if (result.hasMoreElements()) {
                WTContainerFilter filter = (WTContainerFilter)
                                       ((Object[])result.nextElement())[0];
                HashSet set = new HashSet();
                set.add(filterableInstance);
                // A one-element set is built because getContainerFilterLink takes a set of
                // objects; filterObjects calls it with many.
                result = getContainerFilterLink(set,filter);
                if (result.hasMoreElements()) {
                    link = (ContainerFilterLink)
                           ((Object[])result.nextElement())[0];
                    // The break ends the walk at the first link found, so outer containers never
                    // override an inner setting.
                    isFiltered = link.isFiltered();
                    break;
                }
            }
            // currentContainer becomes null once the iterator is exhausted, which ends the loop.
            currentContainer = it.hasNext() ? it.nextContainer() : null ;
         }
        if(DEBUG_FILTERABLE_FILTERING){
            if ( link == null) {
                System.out.println("<--- DID NOT FIND a ContainerFilterLink" +
                                   " in isFiltered anywhere in the container hierarchy");
            }
            System.out.println("<-- Returning from isFiltered " +
                               "  filtered: " + isFiltered);
        }
        return isFiltered;
    }


    /**
     * Throws instead of returning false; the check comes from the same factory-supplied creator
     * check that canCreate uses.
     */
    public void checkCreate(Class type, WTUser user, WTContainerRef container)
      throws WTException
   {
      WTContainerCreatorFactory.getInstance().getCanCreate(type).checkCreate(type, user, container);
   }

   public WTContainer create(WTContainer container) throws WTException
   {
      return create(container, null);
   }

   /**
    * Creates the container through the creator the factory selects for the container and name, all
    * in one transaction. A veto from either the pre-create or the post-create listeners throws,
    * and the finally block rolls back, which also undoes an already created container.
    */
   public WTContainer create(WTContainer container,
                             String name)  throws WTException {

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"create(WTContainer,String)",new Object[] {container,name});

      WTContainer containerToCreate = null;
      Transaction trx = new Transaction();
      try {
         trx.start();

         // Both events carry the container passed in, not the created result, so listeners see the
         // request object.
         WTContainerServiceEvent preCreateEvent =
            new WTContainerServiceEvent(container, "PRE_CREATE");
         getManagerService().dispatchVetoableEvent(preCreateEvent,
                                                      preCreateEvent.getEventKey());

         // A null name is allowed; the one-argument create passes null and leaves the choice of
         // creator to the factory.
         containerToCreate = WTContainerCreatorFactory.getInstance().getCreator(container, name).
                               create(new WTContainerCreateRequest(container));

         // The post-create event is dispatched before commit, so its listeners run inside the same
         // transaction and can still cancel the creation.
         WTContainerServiceEvent postCreateEvent =
            new WTContainerServiceEvent(container, "POST_CREATE");
         getManagerService().dispatchVetoableEvent(postCreateEvent,
                                                        postCreateEvent.getEventKey());

         trx.commit();
         trx = null;
      } finally {
         // trx is nulled only after a successful commit, so any exception from the events or the
         // creator reaches this rollback.
         if (trx != null) {trx.rollback();}
      }

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"create(WTContainer,String)",containerToCreate);
      return containerToCreate;
   }


   /**
    * Returns the base public domain for a class.
    * @param container The container to search for public domains.
    * @param clazz The class indicating the category of public domains.  This is
    *        used to look up the base.
    * @return the base domain of the specified category.
    */
   public AdminDomainRef getBasePublicDomain(OrgContainer container, Class clazz)
      throws WTException {

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"getBasePublicDomain",new Object[] {container, clazz});

      // The base domain comes from the default public domain mapping for the container's class.
      // When the mapping names a domain for clazz that differs from the container's default domain
      // name, the method looks up defaultDomainPath + "/" + name inside this container, falling
      // back to the default domain when that lookup finds nothing; without a mapping entry the
      // default domain is used directly.
      Map defaultPublicDomains =
          WTContainerHelper.getDefaultPublicDomainMapping(container.getClass());
      String defaultDomainName =
          (String) defaultPublicDomains.get(clazz);

      AdminDomainRef containerRef =
          AdminDomainRef.newAdminDomainRef(container.getDefaultDomainReference());

      AdminDomainRef result = null;
      // Example: with a default domain named D at path P and a mapping entry N for clazz, P/N is
      // searched; if the mapping entry is also D, the default domain is returned without a lookup.
      if (defaultDomainName != null && !containerRef.getName().equals(defaultDomainName)) {
          StringBuffer domainPath = new StringBuffer();
          domainPath.append(
              AdministrativeDomainHelper.manager.getPathOfDomain(containerRef));
          domainPath.append('/');
          domainPath.append(defaultDomainName);
          WTContainerRef wtContainerRef =
              WTContainerRef.newWTContainerRef(container);
          AdministrativeDomain domain =
              AdministrativeDomainHelper.manager.getDomain(domainPath.toString(), wtContainerRef);
          // A missing solution-specific domain is not an error; it is only reported when debugging
          // is on, and the default domain is used.
          if (domain == null) {
             result = containerRef;
             if(DEBUG && DebugProperties.isReport(this)) {
                LOG.report("Could not find solution-specific base domain for " +
                           "container: " + container + " and search class: " +
                           clazz);
              }
          } else {
              result = AdminDomainRef.newAdminDomainRef(domain);
          }
      } else {
          result = containerRef;
      }
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"getBasePublicDomain",result);
      return result;
   }


   /**
    * Answered entirely from OrganizationCache, so it reflects what the cache holds rather than a
    * fresh query.
    */
   public WTContainerRef getByInternetDomain(String internetDomain)
      throws WTException {

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"getByInternetDomain",new Object[]{internetDomain});

      WTContainerRef result =
         OrganizationCache.getInstance().getByInternetDomain(internetDomain);

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"getByInternetDomain()", result);

      return result;
   }


   /**
    * Served from ContainerPathCache, which startup loads.
    */
   public WTContainerRef getByPath(String containerPath) throws WTException {
      return ContainerPathCache.getInstance().getByPath(containerPath);
   }

   /**
    * Throws ClassicContainerNotFoundException when the exchange has no classic container, and the
    * READ check throws when the session user may not read it, so the caller only ever receives a
    * readable container.
    */
   public WTLibrary getClassicContainer() throws WTException {
      if(exchange.getClassic() == null) throw new ClassicContainerNotFoundException();
      AccessControlHelper.manager.checkAccess(exchange.getClassic(), AccessPermission.READ);
      return (WTLibrary)exchange.getClassic();
   }

   public WTContainerRef getClassicRef() throws WTException {
      return WTContainerRef.newWTContainerRef(getClassicContainer());
   }

   /**
    * Runs the container query described by the spec under an access processor chosen by the spec's
    * delete state, optionally adds guest-membership results, and then reshapes the rows by the
    * spec's select state.
    */
   public QueryResult getContainers(ContainerSpec spec) throws WTException
   {

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"getContainers",new Object[]{spec});

      StandardACProcessor ac;

      // Delete states 16 and 32 use only the standard access controller; every other state also
      // applies the mark-for-delete controller and, when its static switch is on, the organization
      // restriction controller.
      switch(spec.getDeleteState()) {
         case 16:
         case 32:
            ac = new StandardACProcessor(SurrogateAccessController.STANDARD_ACCESS_CONTROLLER);
            break;

         default:
            CompositeAccessController cac = new CompositeAccessController();
            cac.addComponent(SurrogateAccessController.STANDARD_ACCESS_CONTROLLER);
            cac.addComponent(MarkForDeleteAccessController.MARK_FOR_DELETE_ACCESS_CONTROLLER);
            if (RestrictToOrgAccessController.WOD_LOCAL_SEARCH_RESTRICT)
            {
               cac.addComponent(new RestrictToOrgAccessController());
            }
            ac = new StandardACProcessor(cac);
      }

      // This statement covers the spec's own membership rules; guest membership is queried
      // separately below.
      StatementSpec stmtSpec = WTContainerHelper.getStatementForContainersIn(spec);

      // Guest membership queries are used only if at least one requested result class is
      // ContainerTeamManaged; otherwise every membership state runs the plain statement.
      boolean containerTeamManaged = false;
      for (Iterator i = spec.getResultClasses().iterator(); i.hasNext(); ) {
         if(ContainerTeamManaged.class.isAssignableFrom(((Class)i.next()))) {
            containerTeamManaged = true;
         }
      }

      // Guest-only searches on team-managed containers replace the normal statement with the guest
      // statement; when there is no guest statement the result is an empty QueryResult rather than
      // an error.
      boolean guestOnly = false;
      if(spec.getMembershipState() == ContainerSpec.MEMBERSHIP_GUEST) {
         guestOnly = true;
      }

      QueryResult queryResult = null;
      // Advanced query mode is switched on for the guest statement and the composite below before
      // they run.
      if (guestOnly) {
         if (containerTeamManaged) {
            StatementSpec guestStmtSpec = getGuestMemberSpec(spec);
            if (guestStmtSpec == null) return new QueryResult(new ObjectVector(new Vector()));
            guestStmtSpec.setAdvancedQueryEnabled(true);
            queryResult = PersistenceServerHelper.manager.query(guestStmtSpec, ac);
         } else {
            queryResult = PersistenceServerHelper.manager.query(stmtSpec, ac);
         }
      } else if (spec.getMembershipState() == 320) {
         if (containerTeamManaged) {
            CompositeQuerySpec compositeQuerySpec = new CompositeQuerySpec();
            StatementSpec guestStmtSpec = getGuestMemberSpec(spec);
            if (guestStmtSpec != null) {
               // Flattening keeps every component of an existing composite as a direct member
               // alongside the guest spec.
               if (stmtSpec instanceof CompositeQuerySpec) {
                  for (Iterator i = ((CompositeQuerySpec) stmtSpec).getComponents().iterator(); i.hasNext();) {
                     compositeQuerySpec.addComponent((QuerySpec) i.next());
                  }
               } else {
                  compositeQuerySpec.addComponent(stmtSpec);
               }
               compositeQuerySpec.addComponent(guestStmtSpec);
               compositeQuerySpec.setAdvancedQueryEnabled(true);
               queryResult = PersistenceServerHelper.manager.query(compositeQuerySpec, ac);
            } else {
               queryResult = PersistenceServerHelper.manager.query(stmtSpec, ac);
            }
         } else {
            queryResult = PersistenceServerHelper.manager.query(stmtSpec, ac);
         }
      } else {
         queryResult = PersistenceServerHelper.manager.query(stmtSpec, ac);
      }

      // SELECT_ROWS returns the raw rows, SELECT_REFERENCES turns each row into a container
      // reference, and every other state returns the persistable objects.
      QueryResult results;
      switch(spec.getSelectState()) {
         case ContainerSpec.SELECT_ROWS:
            results = queryResult;
            break;
         // References go through a HashSet, so duplicates from the composite query collapse and
         // the result order is not the query order.
         case ContainerSpec.SELECT_REFERENCES:
            Object[][] otoos =
                (Object[][]) queryResult.getObjectVectorIfc().getVector()
                                          .toArray(new Object[queryResult.size()][2]);
            // Example: three rows for containers A, A and B give two references.
            Set ooos = new HashSet(otoos.length);
            for(int i = 0; i < otoos.length; i++) {
               ooos.add(WTContainerHelper.getContainerRef(otoos[i]));
            }
            Vector refs = new Vector(ooos);
            results = new QueryResult(new ObjectVector(refs));
            break;
         default:
            // Rows that already hold Persistable objects, or an empty result, pass through
            // untouched.
            Vector vo = queryResult.getObjectVectorIfc().getVector();
            if(vo == null || vo.size() == 0 || vo.get(0) instanceof Persistable) results = queryResult;
                                                    // rows may also come back as Object[]
            else {
               // Otherwise each row is an Object array and its first column is kept; the HashSet
               // again removes duplicates and drops the query order.
               Object[][] otos = (Object[][]) vo.toArray(new Object[vo.size()][1]);
               Set os = new HashSet(otos.length);
               for(int i = 0; i < otos.length; i++)  os.add(otos[i][0]);
               Vector v = new Vector(os);
               results = new QueryResult(new ObjectVector(v));
            }
            break;
      }
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME, "getContainers", "wt.fc.QueryResult [size=\"" +
                                                                  results.size() + "\"]");
      return results;
   }

   /**
    * Returns a Directory Context Provider based on the specified container.
    * @param container The container whose metadata should be supplied by the context provider
    * @return a context provider based on the specified container
    */
   public DirectoryContextProvider getContextProvider(WTContainer container)
                                                         throws WTException
   {
     // The provider is built over the container's directory subtree, so its scope follows the
     // container hierarchy that getSubtree builds.
     return OrganizationServicesHelper.manager.
                       newDirectoryContextProvider(getSubtree(container));
   }

   /**
    * The reference is copied before it is resolved, so the caller's reference object is left as
    * passed.
    */
   public DirectoryContextProvider getContextProvider(WTContainerRef ref)
      throws WTException
   {
      return getContextProvider(WTContainerRef.newWTContainerRef(ref).getReferencedContainer());
   }

   /**
    * Returns a CreatorMap based on the specified OrgContainer.
    * @param org The OrgContainer whose metadata should be mapped
    * @return a CreatorMap based on the specified OrgContainer
    */
   public CreatorsMap getCreatorsMap(OrgContainer org) throws WTException {


      // A transient organization has no stored creators links yet, so it gets the default map
      // instead of a query.
      if(!PersistenceHelper.isPersistent(org)) {
         return WTContainerHelper.getDefaultCreatorsMap(org);
      }
      // Selects every CreatorsLink whose role B is this organization; the map key is each link's
      // container class.
      QuerySpec qs = new QuerySpec(CreatorsLink.class);
      qs.appendWhere(new SearchCondition(CreatorsLink.class, "roleBObjectRef.key.id",
                                         "=", PersistenceHelper.getObjectIdentifier(org).getId()),
                     WTContainerHelper.ZERO);

      QueryResult qr = PersistenceHelper.manager.find(qs);

      CreatorsMap cm = new CreatorsMap(WTContainerRef.newWTContainerRef(org));

      // When two links name the same container class, the later one from the query replaces the
      // earlier in the map.
      while(qr.hasMoreElements()) {
         CreatorsLink link = (CreatorsLink)qr.nextElement();
         cm.put(link.getContainerClass(), link);
      }
      return cm;
   }

   /**
    * Query method to return the Exchange Container via the WTContainerServices interface
    * @return ExchangeContainer the ExchangeContainer for this application instance.
    */
   public ExchangeContainer getExchangeContainer() throws WTException {
      return exchange;
   }

   /**
    * Get the Exchange via a WTContainerRef
    */
   public WTContainerRef getExchangeRef() throws WTException {
      // Null until startup or createExchange has set the exchange; callers receive null rather
      // than an exception.
      if (exchange == null) {
         return null;
      } else {
         return WTContainerRef.newWTContainerRef(exchange);
      }
   }

   /**
    * Query method to return the Internet domain name associated with the
    * specified container.
    * @param container The WTContainer whose Internet domain name is sought.
    * @return the Internet domain name associated with the specified container or null if no domain is associated with the specified container.
    */
   public String getInternetDomain(WTContainerRef containerRef)
      throws WTException {
      WTContainerRef orgContainerRef;
      // Organization and exchange references are used as they are; any other reference is resolved
      // to its container so the nearest organization ancestor can be found.
      if(OrgContainer.class.isAssignableFrom(containerRef.getReferencedClass()))
         orgContainerRef = containerRef;
      else if(WTContainerHelper.isExchangeRef(containerRef))
         orgContainerRef = containerRef;
      else
         orgContainerRef = getOrgContainerRef(WTContainerRef.newWTContainerRef(containerRef).getReferencedContainer());
         // Despite its indentation this return is outside the else and runs for all three
         // branches; the cache maps the chosen reference to its domain name.
         return OrganizationCache.getInstance().getInternetDomain(orgContainerRef);

   }

   public String getInternetDomain(WTContainer container)
      throws WTException {
        return getInternetDomain(WTContainerRef.newWTContainerRef(container));

   }

   /**
    * Returns a WTContainer representing the namespace in which a given object resides under the
    * specified WTContainer.
    * @param iok The object
    * @return a WTContainer representing the namespace in which a given object resides under the
    * specified WTContainer.
    */
   public WTContainer getNamespace(WTContained iok) throws WTException
   {
      // Uses the object's runtime class and its own container; the two-argument form lets the
      // caller name a different container.
      return getNamespace(iok.getClass(),iok.getContainer());
   }

   public WTContainer getNamespace(WTContained iok, WTContainer container) throws WTException
   {
      return getNamespace(iok.getClass(), container);
   }

   public WTContainer getNamespace(Class iok, WTContainer container) throws WTException
   {
      // Delegates to the identity handler built in performStartupProcess.
      return identityServiceEventHandler.getNamespace(iok, container);
   }

   /**
    * Returns the OrgContainer representing the organization for a contained object.
    * @param iok The contained object
    * @return the ancestor OrgContainer in the container hierarchy
    */
   public OrgContainer getOrgContainer(WTContained iok) throws WTException
   {
      // Null when the object has no OrgContainer among its ancestors; otherwise the container is
      // read through the reference.
      WTContainerRef ref = getOrgContainerRef(iok);
      return (ref == null ? null : (OrgContainer) ref.getReferencedContainer());
   }

   /**
    * Returns the OrgContainer representing the specified organization.
    * @param org The WTOrganization for which an OrgContainer is requested
    * @return the OrgContainer representing the specified organization
    * or null if no such container exists.
    */
   public OrgContainer getOrgContainer(WTOrganization org)
      throws WTException {
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"getOrgContainer(WTOrganization)",new Object[] {org});
      WTContainerRef ref = getOrgContainerRef(org);
      OrgContainer orgContainer =
         ref == null ? null : (OrgContainer) ref.getReferencedContainer();
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"getOrgContainer(WTOrganization)",orgContainer);
      return orgContainer;
   }


   /**
    * Walks the ancestors of the object's container reference and returns the first one whose
    * referenced class is an OrgContainer; null when the walk reaches the end without one, for
    * example for objects directly under the exchange.
    */
   public WTContainerRef getOrgContainerRef(WTContained contained)
      throws WTException {
      WTContainerRef orgContainerRef = null;
      // The ancestor check reads only the referenced class, so containers are not loaded while
      // walking.
      ContainerIterator it = WTContainerHelper.getAncestors(contained.getContainerReference());
      while(it.hasNext()) {
         WTContainerRef ref = it.nextContainerRef();
         if(OrgContainer.class.isAssignableFrom(ref.getReferencedClass())) {
            orgContainerRef = ref;
            break;
         }
      }
      return orgContainerRef;
   }

   /**
    * Returns the OrgContainerRef representing the specified organization.
    * @param org The WTOrganization for which an OrgContainer is requested
    * @return the OrgContainerRef representing the specified organization
    * or null if no such container exists.
    */
   public WTContainerRef getOrgContainerRef(WTOrganization org)
      throws WTException {
      // A null or transient organization gives null without touching OrganizationCache.
      return (org == null || !PersistenceHelper.isPersistent(org) ? null: 
                 OrganizationCache.getInstance().getOrgContainer(org));
   }


   /**
    * Returns the OrgContainer representing the organization for the specified user.
    * @param user The user whose org container is sought
    * @return the OrgContainer representing the organization for the specified user
    * or null if no such container exists or it is not readable.
    */
   public OrgContainer getOrgContainer(WTUser user) throws WTException {
      OrgContainer oc = null;

      // The organization and its container are found with access enforcement off, so lookup does
      // not fail on directory rights; the READ check below runs after the earlier setting is
      // restored.
      boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
      try {
         WTOrganization org = OrganizationServicesHelper.manager.getOrganization(user);
         if(org != null) {
            oc = getOrgContainer(org);
         }
      } finally {
        SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
      }

      // An organization container the caller cannot read is reported as null, the same as no
      // container at all.
      if(oc != null && !AccessControlHelper.manager.hasAccess(oc, AccessPermission.READ))
           {
         oc = null;
      }
      return oc;
   }

   /**
    * Provides a querying interface for users and groups
    * @param spec The principal specification used to query WTPrincipal objects.
    * @return PrincipalQueryResult The query result containing the found principals.
    * @throws WTException
    */
   public PrincipalQueryResult getPrincipals(PrincipalSpec spec) throws WTException {
      // Runs a principal search through a single public context provider for the spec's container
      // and principal class.
      WTContainer container = spec.getContainer();
      // The search is restricted when either the container's organization or the spec asks for it;
      // the spec cannot lift an organization's restriction.
      boolean restricted = isRestrictedDirectorySearchScope(container);
      if(!restricted) {
         restricted = spec.isRestrictedDirectorySearchScope();
      }
      // The provider is told the spec's user-defined criteria before the query so it can narrow
      // its search base.
      DirectoryContextProvider dcp = getPublicContextProvider(container, spec.getPrincipalClass(), restricted);
      dcp.setUserDefinedPrincipalsSearchCriteria(spec);

      // The spec supplies the search criteria and size limit; the query runs against only the one
      // provider.
      return DirectoryHelperSvr.queryPrincipals(spec, spec.getSearchCriteria(),
                                                spec.getSizeLimit(), new DirectoryContextProvider[] {dcp});
   }

   /**
    * Returns the DirectoryContextProvider for the specified container and class.
    * @param container The WTContainer whose public principals are sought
    * @param clazz The specified class (WTUser.class or WTGroup.class)
    * @return the DirectoryContextProvider for the specified container and class
    */
   public DirectoryContextProvider getPublicContextProvider(WTContainer container, Class clazz)
      throws WTException {
     // The restriction comes from the container's organization alone; getPrincipals additionally
     // honors the spec's own flag.
     return getPublicContextProvider(container, clazz, isRestrictedDirectorySearchScope(container));
   }

   /**
    * Low-level API used to return an array of DirectoryContextProviders
    * appropriate for the provided array of Principal Class names.
    *
    * @param principalTypeArray an array of Principal class names
    * @param pSpec the container for which providers are requested.
    * @return an array of DirectoryContextProviders appropriate to the provided
    * array of principal class names.
    * @throws WTException
    */
   public DirectoryContextProvider[] getPublicContextProviders(String[] principalTypeArray,
                                                               PrincipalSpec pSpec)
      throws WTException {

      // No backing store type is passed here, unlike the one-argument overload, which asks for
      // "classic" on the classic container.
      return ContextProviderDelegateFactory.getInstance().
                          get(pSpec.getContainerReference(),
                                      null).getPublicContextProviders(principalTypeArray, pSpec);
   }

   /**
    * Returns an array of DirectoryContextProviders based on the specified
    * principal spec. For group searches outside the exchange, the provider of
    * the organization container is appended.
    *
    * @param pSpec the container for which providers are requested.
    * @return an array of DirectoryContextProviders for the specified spec.
    * @throws WTException
    */
   public DirectoryContextProvider[] getPublicContextProviders(PrincipalSpec pSpec) throws WTException {
      DirectoryContextProvider[] providers;
      // The classic container gets the "classic" delegate; every other reference gets the default
      // delegate.
      String backingStoreType = WTContainerHelper.isClassicRef(pSpec.getContainerReference()) ? "classic" : null;
      // Providers and the organization container are looked up with access enforcement off; the
      // finally block restores the setting even on the early return.
      boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
      try{
        providers = ContextProviderDelegateFactory.getInstance().get(pSpec.getContainerReference(),
                                                                             backingStoreType).getPublicContextProviders(pSpec);
        WTContainer container = pSpec.getContainer();

        // Team-managed containers return the delegate's providers unchanged unless the spec asks
        // for a lookup.
        if((container instanceof ContainerTeamManaged) && !pSpec.isPerformLookup()) return providers;

                 // Exchange searches also keep the delegate's list; the empty branch exists so the
                 // group case below does not apply to the exchange.
                 if(container instanceof ExchangeContainer) {
                }
                 else if((pSpec.getPrincipalClass()) == WTGroup.class){
                   // For group searches, the provider of the container's organization container is
                   // appended last, so organization-level groups are found too; a container with
                   // no organization, or no organization container, keeps the original list.
                   WTOrganization org = pSpec.getContainer().getOrganization();
                   OrgContainer oc = null;
                   if(org != null) oc = getOrgContainer(org);
                   if(oc != null) {
                         DirectoryContextProvider org_provider = getContextProvider(oc);
                         List bvl = new ArrayList(providers.length+1);
                        bvl.addAll(Arrays.asList(providers));
                        bvl.add(org_provider);
                        providers = (DirectoryContextProvider[])bvl.
                                                                   toArray(new DirectoryContextProvider[bvl.size()]);
                    }
                }
      } finally {
     SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
      }

      return providers;
   }

   /**
    * Returns the read-only reference to a public domain by organization, type, and relative path.
    * @param organization The organization under which the desired domain is sought.
    * @param clazz The object representing contained domains of interest.  For example,
    * if Participant refs are desired, pass Participant.class.
    * @param domainPath The relative path should point to a domain strictly under the base domain
    * for the given container and class.
    * @return a read-only reference to a public domain by organization, type, and relative path.
    */
   public AdminDomainRef getPublicDomainRef(OrgContainer organization, Class clazz, String domainPath)
      throws WTException
   {
      AdminDomainRef baseDomain =
                    AdminDomainRef.newAdminDomainRef(getBasePublicDomain(organization, clazz));
      // domainPath is appended with no separator, so it must begin with its own path separator to
      // name a domain below the base domain.
      String fullPath = AdministrativeDomainHelper.manager.getDomainPath(baseDomain) + domainPath;

      // Any WTException from the lookup is rethrown as a WTContainerException naming the relative
      // path that failed.
      try {
         return AdminDomainRef.newAdminDomainRef(
            (AdministrativeDomain) AdministrativeDomainHelper.manager.getDomain(fullPath, WTContainerRef.newWTContainerRef(organization)));
      } catch (WTException wte) {
         throw new WTContainerException(wte, "Could not find public domain: " + domainPath);
      }

   }

   /**
    * Returns the all public domains of a given type under given organization.
    * @param organization The organization under which the desired domains are sought.
    * @param clazz The object representing contained domains of interest.  For example,
    * if Participant refs are desired, pass Participant.class.
    * @return the read-only references to public domains below the base domain.
    */
   public PublicDomainSet getPublicDomains(OrgContainer organization, Class clazz)
      throws WTException {
      return getPublicDomains(organization, clazz, false);
   }

   /**
    * Returns public domains to which the requesting user has the specified permissions.
    * @param organization The organization under which the desired domains are sought.
    * @param clazz The object representing contained domains of interest.  For example,
    * if Participant refs are desired, pass Participant.class.
    * @param filterByAccess a boolean value; true to get domains to which the requester
    * has read access; false otherwise.
    * @return the public domains of a given class to which the requesting user has the
    * specified permissions.  The set includes the base domain.
    */
   public PublicDomainSet getPublicDomains(OrgContainer organization,
                                    Class clazz,
                                    boolean filterByAccess)
      throws WTException {

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"getPublicDomains",
                             new Object[] {organization, clazz, (filterByAccess ? Boolean.TRUE : Boolean.FALSE)});

      // The base domain comes from getBasePublicDomain, so a solution-specific base for clazz is
      // used when one exists.
      AdminDomainRef baseAdminDomainRef =
          getBasePublicDomain(organization, clazz);
      PublicDomainSet publicDomains =
          new PublicDomainSet(clazz, baseAdminDomainRef);

      WTContainerRef organizationContainerRef = WTContainerRef.newWTContainerRef(organization);
      // Descendants are looked up within this organization container; the true flag is passed
      // through to the server helper as given.
      Vector childDomains = AdministrativeDomainServerHelper.manager.
                                                     getDescendentDomainRefs(baseAdminDomainRef,
                                                                             organizationContainerRef,
                                                                             true);

      // The base domain goes into the set through the constructor; only the descendants go through
      // the optional access filter.
      WTHashSet candidateDomains = new WTHashSet(childDomains);

      WTCollection authorizedDomains = candidateDomains;
      // With filterByAccess, descendants the session principal cannot READ are dropped; the base
      // domain stays regardless.
      if (filterByAccess) {
        authorizedDomains =
                           AccessControlHelper.manager.filterObjects(SessionHelper.getPrincipal(),
                                                                     candidateDomains,
                                                                     new AccessPermissionSet(AccessPermission.READ));
      }
      // Whatever survives the filter is added to the public domain set one by one.
      for (Object o :  authorizedDomains) {
          publicDomains.add(o);
      }

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"getPublicDomains",publicDomains);

      return publicDomains;
   }

   /**
    * Returns the subtree for the content referred to by the specified container
    * @param container The WTContainer referring to the desired subtree
    * @return DirectorySubtree
    */
   public DirectorySubtree getSubtree(WTContainer container, DirectoryContextProvider parentProvider)
       throws WTException
   {
     // Builds the directory subtree for a container recursively: the exchange is the root, and
     // every other container wraps a provider built from its parent's subtree and adds its own
     // nodes. Example: a container X under organization O under the exchange produces the exchange
     // root, then a node for O's organization name, then nodes for X's class name and X's
     // directory name.
     if(WTContainerHelper.isExchangeContainer(container)){
        return parentProvider == null ?
                   new DirectorySubtree(OrganizationServicesHelper.manager.
                       newDirectoryContextProvider((String[])null,
                                            (String[])null)) : new DirectorySubtree(parentProvider);
     }
     // Walking up may touch containers the caller cannot read, so access enforcement is off for
     // the recursion and restored in the finally block.
     boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
     try{
        // getContainerRef gives the parent's reference; the recursion on it ends when it reaches
        // the exchange.
        WTContainerRef parent = WTContainerHelper.getContainerRef(container);
        WTContainer ref = parent.getReferencedContainer();
        DirectoryContextProvider dcp =
                    OrganizationServicesHelper.manager.
                              newDirectoryContextProvider(getSubtree(ref, parentProvider));
        DirectorySubtree retval = new DirectorySubtree(dcp);

        // Organization containers contribute their organization name as a WTOrganization node;
        // other containers contribute two infrastructure nodes, their class name and the directory
        // name the delete handler derives for them.
        if(container instanceof OrgContainer){
           retval.addNode(container.getOrganizationName(), WTOrganization.class);
        }
        else{
           retval.addNode(container.getClass().getName(), DirectoryInfrastructureNode.class);
           String id = DeleteManagerEventHandler.getDirectoryName(container);
           retval.addNode(id, DirectoryInfrastructureNode.class);
        }
        return retval;
     }
     finally{
       SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
     }
   }

   public DirectorySubtree getSubtree(WTContainer container) throws WTException
   {
    return getSubtree(container, null);
   }

   /**
    * Returns a flag indicating whether the specified principal is an
    * administrator for the specified container.  It is an
    * administrator if the principal is a member of the container's
    * Administrators group.
    * @param container The container for which the principal's
    * administrative rights are sought.
    * @param principal The principal whose administrative rights for
    * the given container are sought.
    * @return a flag indicating whether the specified principal is an
    * administrator for the specified container.
    */
   public boolean isAdministrator(WTContainerRef contRef, WTPrincipal p)
   throws WTException
   {
       return isAdministrator(contRef, p, true);
   }


   /**
    * Returns a flag indicating whether the specified principal is an
    * administrator for the specified container.  It is an
    * administrator if the principal is a member of the container's
    * Administrators group or, if searchAncestors is true, the group of
    * any ancestors.
    * @param container The container for which the principal's
    * administrative rights are sought.
    * @param principal The principal whose administrative rights for
    * the given container are sought.
    * @param searchAancestors determines whether methods will look beyond the context container
    * and will traverse the ancsestry hierarchy
    * @return a flag indicating whether the specified principal is an
    * administrator for the specified container.
    */
   public boolean isAdministrator(WTContainerRef contRef,
                                  WTPrincipal p,
                                  boolean searchAncestors)
      throws WTException {

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"isAdministrator(WTContainerRef,WTPrincipal,boolean)",new Object[] {contRef,p, Boolean.valueOf(searchAncestors)});

      // A null principal means the session principal, so the cache key below always holds a real
      // principal.
      if(p == null) p = SessionHelper.getPrincipal();

      // Determine if another call has been made to this method in this method context.
      MethodContext mc = MethodContext.getContext();
      // Results are memoized in a map stored on the current MethodContext, so repeated checks
      // inside one method invocation cost no query, and a membership change made later in that
      // same invocation is not seen.
      Map<IsAdministratorKey, IsAdministratorKey> isAdministrators = (Map<IsAdministratorKey, IsAdministratorKey>) mc.get(IS_ADMINISTRATOR_CONTEXT_KEY);
      IsAdministratorKey searchKey = new IsAdministratorKey(contRef, p, searchAncestors);

      // The first call in a method context creates and registers the map; later calls look up the
      // key by equality.
      if (isAdministrators == null) {
         isAdministrators = new HashMap<IsAdministratorKey, IsAdministratorKey>();
         mc.put(IS_ADMINISTRATOR_CONTEXT_KEY, isAdministrators);
      }
      else {
         IsAdministratorKey foundKey = isAdministrators.get(searchKey);
         if (foundKey != null) {
            boolean isAdmin = foundKey.isAdministrator;
            if (DEBUG && DebugProperties.isTrace(this))
               LOG.exit(CLASSNAME,"isAdministrator(WTContainerRef,WTPrincipal,boolean)[cached]",(isAdmin ? Boolean.TRUE : Boolean.FALSE));
            return isAdmin;
         }
      }

      // No cache hit - do query

      boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
      boolean isAdmin;
      try {
          // With searchAncestors, the administrators groups of each container the ancestor
          // iterator yields for contRef are checked in turn, and the first membership ends the
          // loop.
          if (searchAncestors) {
              ContainerIterator it = WTContainerHelper.getAncestors(contRef);
              isAdmin = false;
              // The do-while asks for a reference before checking hasNext, so at least one
              // container is always checked.
              do {
                  contRef = it.nextContainerRef();
                  if (OrganizationServicesHelper.manager.isMember(getAdministratorsReadOnly(contRef), p)) {
                      isAdmin = true;
                      break;  // exit do-while
                  }
              } while (it.hasNext());
          } else {
              // Without ancestor search, only the administrators group of the given container
              // counts.
              isAdmin = OrganizationServicesHelper.manager.isMember(getAdministratorsReadOnly(contRef), p);
          }
      } finally {
          SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
      }

      // Put the search key back in the map, replacing the previous results of a search for
      // that key.  A search key is found by looking up by equality ... not identity.
      searchKey.isAdministrator = isAdmin;
      // The key carries its own result, so it is stored as both key and value and a later lookup
      // reads isAdministrator from the found key.
      isAdministrators.put(searchKey, searchKey);

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"isAdministrator(WTContainerRef,WTPrincipal,boolean)",(isAdmin ? Boolean.TRUE : Boolean.FALSE));

      return isAdmin;
  }


  /**
   * True when the principal is an administrator of the organization that owns the container,
   * ancestors included; false when no organization container is found.
   */
  public boolean isOrgAdministrator(WTContainerRef containerRef, WTPrincipal principal)
      throws WTException
  {
      WTContainerRef orgRef;
      // An organization reference is used as it is, so the container does not have to be loaded.
      if(OrgContainer.class.isAssignableFrom(containerRef.getReferencedClass())) {
         // avoid referencing the container unnecessarily
         orgRef = containerRef;
      }
      else {
              // The organization ancestor is found with access enforcement off; the administrator
              // check runs after the setting is restored.
              boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
              try{
                  orgRef = getOrgContainerRef(containerRef.getReferencedContainerReadOnly());
              }
              finally{
                 SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
              }
      }
      return orgRef != null ? isAdministrator(orgRef, principal, true) : false;
  }

   /**
    * True when the group is the administrators group of whatever container owns it, for any
    * container type; a group with no container gives false.
    */
   public boolean isOrgAdministrator(WTGroup administrators)
         throws WTException
   {
           boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
             try{
                 WTContainer wtc = administrators.getContainer();
                 if(wtc != null){
                    // Read with access enforcement off so the comparison does not depend on the
                    // caller's rights to the container.
                    return wtc.getAdministrators().equals(administrators);
                 }
                return false;
             }
             finally{
              SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
             }
   }

   /**
    * A flag indicating whether the specified child has the specified ancestor in its hierarchy.
    * @param ancestor The ancestor being sought
    * @param child the ref to the child whose ancestry is being probed.
    * @return a flag indicating whether the specified child has the specified ancestor in its hierarchy.
    */
   public boolean isDescendedFrom(WTContainerRef ancestor, WTContainerRef child)
      throws WTException
   {
      // Every container descends from the exchange, so an exchange ancestor answers true without a
      // walk.
      if(WTContainerHelper.isExchangeRef(ancestor)) return true;
      boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
      try{
         WTContainerRef containerRef = WTContainerRef.newWTContainerRef(child);

         // The walk starts at the child itself, so a child equal to the ancestor gives true; it
         // stops on reaching the exchange and answers false.
         while(!WTContainerHelper.isExchangeRef(containerRef)) {
            if(containerRef.equals(ancestor)) return true;
            // Each step reads the current container read-only and moves to its parent reference.
            containerRef = WTContainerHelper.getContainerRef(containerRef.getReferencedContainerReadOnly());
         }
         return false;
      }
      finally{
         SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
       }
   }


   /**
    * A domain is a root when its parent domain belongs to a different container, meaning it is the
    * top domain inside its own container.
    */
   public boolean isRootDomain(AdminDomainRef domain) throws WTException
   {
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"isRootDomain", new Object[] {domain});

      AdministrativeDomain workingDomain = (AdministrativeDomain) domain.getObject();
      // The working domain is fetched with getObject, while the parent is fetched read-only.
      AdministrativeDomain parentDomain = (AdministrativeDomain) AdminDomainRef.newAdminDomainRef(DomainAdministeredHelper.getAdminDomainRef(workingDomain)).getReadOnlyObject();

      boolean result = !workingDomain.getContainerReference().equals(parentDomain.getContainerReference());

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"isRootDomain",Boolean.valueOf(result));
      return result;
   }

   /**
    * Performs a lookup as specified by the LookupSpec.
    * @param spec identifies the strings to be looked up, desired fields,
    * type of principals to retrieve, and which context providers to search.
    * @return the found results.
    */
   public QueryResult lookup(LookupSpec spec)
      throws WTException {
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"lookup",new Object[] {spec});
      // Delegates entirely to LookupSpecHelper; this method adds only trace logging.
      QueryResult result = LookupSpecHelper.lookup(spec);
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME, "lookup", "wt.fc.QueryResult [size=\"" +result.size() + "\"]");
      return result;
   }

   /**
    * makePrivate
    * @param container The container to make into a private container.
    * @return the modified container.
    */
   public WTContainer makePrivate(WTContainer container)
      throws WTException {

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"makePrivate",new Object[] {container});

      // Transient containers are rejected with message 17 before any change.
      if(!PersistenceHelper.isPersistent(container))
         throw new WTContainerException(RESOURCE, "17", new Object[] {container});

      // An already private container is returned as it is, with no save and no domain move.
      if(container.isPrivateAccess()) {
         if(DEBUG && DebugProperties.isTrace(this))
            LOG.exit(CLASSNAME,"makePrivate",container);
         return container;
      }

      // The private domain belongs to the container's organization, so a container without one
      // cannot be made private (message 21).
      OrgContainer oc = getOrgContainer(container);
      if(oc == null) {
         throw new WTContainerException(RESOURCE, "21", new Object[] {container});
      }
      AdminDomainRef privateDomainRef = oc.getPrivateDomainReference();

      // The flag save and the domain moves share one transaction and roll back together.
      Transaction trx = new Transaction();
      WTContainer modifiedContainer = null;
      try {
         trx.start();
         // Setting the flag can throw a veto exception, which the catch below reports as message
         // 20.
         container.getContainerInfo().setPrivateAccess(true);
         modifiedContainer = (WTContainer) PersistenceHelper.manager.save(container);
          // The default domain is fetched from the container passed in; its new parent is the
          // organization's private domain.
          AdministrativeDomain userDomain = (AdministrativeDomain)
                                     AdminDomainRef.newAdminDomainRef(container.getDefaultDomainReference()).getObject();

          boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
         try {
            // With the pre-X10 property on, the container itself is also moved to the private
            // domain, ahead of its default domain.
            if(PRE_X10_APP_CONTEXT_DOMAIN) {
               AdministrativeDomainHelper.manager.changeAdministrativeDomain(container,
                  privateDomainRef);
            }
            AdministrativeDomainHelper.manager.changeAdministrativeDomain(userDomain,
               privateDomainRef);
         } finally {
           SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
         }

         trx.commit();
         trx = null;
      } catch (WTPropertyVetoException wtpve) {
         throw new WTContainerException(wtpve, RESOURCE, "20",
                                        new Object[] {container});
      } finally {
         if (trx != null) {trx.rollback();}
      }

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"makePrivate",modifiedContainer);

      return modifiedContainer;
   }


   /**
    * makePublic
    * @param container The container to make not private.
    * @return the modified container.
    */
   public WTContainer makePublic(WTContainer container) throws WTException
   {
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME,"makePublic",new Object[] {container});
      // Transient containers are rejected with message 18.
      if(!PersistenceHelper.isPersistent(container))  throw new WTContainerException
         (RESOURCE, "18", new Object[] {container});

      // A container that is already public is returned unchanged.
      if(!container.isPrivateAccess()) {
         if(DEBUG && DebugProperties.isTrace(this))
            LOG.exit(CLASSNAME,"makePublic",container);
         return container;
      }

      Transaction trx = new Transaction();
      WTContainer modifiedContainer = null;

      try {
         trx.start();
         // The container keeps its public parent domain while private, so makePublic returns its
         // default domain there; changePublicParentDomain changes that target.
         container.getContainerInfo().setPrivateAccess(false);
         modifiedContainer = (WTContainer) PersistenceHelper.manager.save(container);
         AdministrativeDomain userDomain = (AdministrativeDomain)
                                     AdminDomainRef.newAdminDomainRef(container.getDefaultDomainReference()).getObject();
          boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
         try {
            // As in makePrivate, the pre-X10 property also moves the container itself.
            if(PRE_X10_APP_CONTEXT_DOMAIN) {
               AdministrativeDomainHelper.manager.changeAdministrativeDomain(container,
                  container.getPublicParentDomainReference());
            }
            AdministrativeDomainHelper.manager.changeAdministrativeDomain(userDomain,
               container.getPublicParentDomainReference());
         } finally {
          SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
         }
         trx.commit();
         trx = null;
      } catch (WTPropertyVetoException wtpve) {
         throw new WTContainerException(wtpve, RESOURCE, "19",
                                   new Object[] {container});
      } finally {
         if (trx != null) {trx.rollback();}
      }

      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME,"makePublic",modifiedContainer);

      return modifiedContainer;
   }

   /**
    * Collects internal groups of the spec's container for each name in the spec's internal group
    * set, filtered by a name pattern parsed from theAttributeName, then drops groups the caller
    * cannot read and, if asked, disabled ones. The result array comes from a HashSet, so a group
    * added under several criteria appears once and the order is not fixed.
    */
   public WTPrincipal[] getInternalGroups(PrincipalSpec criteria, String theAttributeName)
                                                       throws WTException
   {
      String[] nameSet         = null;
      String[] newCriteriaSet  = criteria.getInternalGroupSet();
      WTContainer container    = criteria.getContainer();
      boolean  wildCard        = false;
      // A null or empty attribute leaves nameSet null and wildCard false, which lets every found
      // group through.
      if(theAttributeName!=null && theAttributeName.length()>0) {
         // "()" is a wildcard with no names; since nameSet stays null, every found group passes.
         if(theAttributeName.equals("()")) wildCard = true;
         else {
                 // The text after the last '=' is kept, then the first part between single quotes.
                 // Example: "name='Team*'" becomes Team*.
                 StringTokenizer strtok = new StringTokenizer(theAttributeName,"=",false);

                 String strtoken = null;
                 while(strtok.hasMoreElements()) strtoken=strtok.nextToken().trim();
               strtok = new StringTokenizer(strtoken,"'",false);
               strtoken = null;

               if(strtok.hasMoreElements())  strtoken=strtok.nextToken().trim();

               // A value containing '*' becomes a two-slot wildcard name set with the pattern in
               // slot 0 and slot 1 null; findGroupByName skips null slots.
               strtok = new StringTokenizer(strtoken,"*",false);

               if ( strtoken.indexOf("*")>=0 ){
                  wildCard=true;
                  nameSet=new String[2];
                  nameSet[0]=strtoken;
               }
               else if(strtok.hasMoreElements()) {
                    // A value without '*' becomes a one-element name set, for example
                    // "name='Guests'" gives {"Guests"}, matched by case-insensitive equality.
                    nameSet = new String[strtok.countTokens()];

                  int i=0;
                  while(strtok.hasMoreElements()) {
                     String str = strtok.nextToken().trim();
                     nameSet[i++] = str;
                  }
               }
          }
      }
      // The admin role display string is the criterion that selects the shared team manager group.
      Role context = WTContainerHelper.getAdminRole(ContainerTeam.class);

      // A HashSet, so a group reached through several criteria is kept once.
      HashSet object = new HashSet();
      // Each criterion adds groups through one add method; several criteria take different paths
      // for team-managed containers and for organization containers, and criteria that fit neither
      // container kind add nothing.
      for(int i=0,s=newCriteriaSet.length; i<s; i++) {
         if(newCriteriaSet[i].equals(WTContainerHelper.UNRESTRICTED_ORG_GROUP_NAME)) {
             addUnrestrictedOrgInternalGroup(container, object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals(WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME)) {
             addAllParticipatingMembersGroup(container, object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals(WTContainerHelper.THIS_ORG_NAME)) {
             addThisOrgGroup(container, object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals(WTContainerHelper.CREATORS_NODE_NAME)) {
             addCreatorsGroups(container, object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals("INVITED")) {
             // For organization containers these team group names resolve against the shared team
             // named in the method context, through addSharedTeamGroup.
             if ((container instanceof ContainerTeamManaged))
                addInvitedGroup(container, object, nameSet, wildCard);
             else if ((container instanceof OrgContainer))
                addSharedTeamGroup(container, "INVITED", object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals("GUEST")) {
             if ((container instanceof ContainerTeamManaged))
                addGuestGroup(container, object, nameSet, wildCard);
             else if ((container instanceof OrgContainer))
                addSharedTeamGroup(container, "GUEST", object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals("orgs")) {
             if ((container instanceof ContainerTeamManaged))
                addOrgGroups(container, object, nameSet, wildCard);
             else if ((container instanceof OrgContainer))
                addSharedTeamGroup(container, "orgs", object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals("teamMembers")) {
             if ((container instanceof ContainerTeamManaged))
                addTeamMembersGroup(container, object, nameSet, wildCard);
             else if ((container instanceof OrgContainer))
                addSharedTeamGroup(container, "teamMembers", object, nameSet, wildCard);
         }
         else if(newCriteriaSet[i].equals("roleGroups")) {
             if ((container instanceof ContainerTeamManaged)) {
                addRoleGroups(container, object, nameSet, wildCard);
             }
             else if ((container instanceof OrgContainer)) {
                addSharedTeamGroup(container, "roleGroups", object, nameSet, wildCard);
             }
         }
         else if (newCriteriaSet[i].equals("Shared Team Creator")) {
            // The shared team creator group exists only at organization level.
            if ((container instanceof OrgContainer))
               addSharedTeamCreator(container, object, nameSet, wildCard);
         }
         else if (newCriteriaSet[i].equals(context.getDisplay())) {
            // The shared team manager group is looked up for team-managed containers only.
            if ((container instanceof ContainerTeamManaged))
               addSharedTeamManager(container, object, nameSet, wildCard);
         }
         else if (newCriteriaSet[i].equals("Filter Template Creator")) {
             if ((container instanceof OrgContainer))
                addNFTCreator(container, object, nameSet, wildCard);
         }
         else if (newCriteriaSet[i].equals("ALL") ||
                      newCriteriaSet[i].equals("ALL_NO_LDAP_ORGADMIN")) {

            // "ALL" on the exchange covers only the unrestricted organizations group.
            if ((container instanceof ExchangeContainer))
               addUnrestrictedOrgInternalGroup(container, object, nameSet, wildCard);
            else if ((container instanceof OrgContainer)) {
               // "ALL" on an organization container gathers all its fixed internal groups plus
               // every other internal group it owns; the unrestricted organizations group is added
               // only for lookups.
               addAllParticipatingMembersGroup(container, object, nameSet, wildCard);
               addThisOrgGroup(container, object, nameSet, wildCard);
               addCreatorsGroups(container, object, nameSet, wildCard);
               addSharedTeamCreator(container, object, nameSet, wildCard);
               addNFTCreator(container, object, nameSet, wildCard);
               // ALL_NO_LDAP_ORGADMIN is identical to ALL except that the organization
               // administrators group is left out.
               if (!newCriteriaSet[i].equals("ALL_NO_LDAP_ORGADMIN")) {
                  addOrgAdmin(container, object, nameSet, wildCard);
               }
               addAllOrgGroups(container, object, nameSet, wildCard);
               // The lookup flag widens an organization search to the exchange's unrestricted
               // organizations group.
               if(criteria.isPerformLookup()) {
                      addUnrestrictedOrgInternalGroup(container, object, nameSet, wildCard);
               }

            }
            else if ((container instanceof ContainerTeamManaged)) {
               // Team-managed containers get their own team groups; with the lookup flag their
               // organization's groups and the shared team manager group are added as well.
               addInvitedGroup(container, object, nameSet, wildCard);
               addGuestGroup(container, object, nameSet, wildCard);
               addOrgGroups(container, object, nameSet, wildCard);
               addTeamMembersGroup(container, object, nameSet, wildCard);
               addRoleGroups(container, object, nameSet, wildCard);
               if(criteria.isPerformLookup()) {
                       addAllParticipatingMembersGroup(container, object, nameSet, wildCard);
                       addThisOrgGroup(container, object, nameSet, wildCard);
                       addCreatorsGroups(container, object, nameSet, wildCard);
                        addUnrestrictedOrgInternalGroup(container, object, nameSet, wildCard);
                       if (!newCriteriaSet[i].equals("ALL_NO_LDAP_ORGADMIN")) {
                               addOrgAdmin(container, object, nameSet, wildCard);
                           }
                       addSharedTeamManager(container, object, nameSet, wildCard);
               }
            }
         }
      }

      //Remove all the Groups without Access Permission
       Iterator ite = object.iterator();
       // Removals are collected first and applied after the loop, because removing from the set
       // while iterating it would fail.
       Set setToBeRemove = new HashSet();
      while(ite.hasNext()) {
        WTPrincipal principal = (WTPrincipal)ite.next();
        if(!AccessControlHelper.manager.hasAccess(principal,AccessPermission.READ)){
          setToBeRemove.add(principal);
        }
      }
      // The READ check runs with the caller's rights, so groups found during the access-free
      // lookups are still hidden from callers who cannot read them.
      object.removeAll(setToBeRemove);

      // Remove all the Disabled Principal If RemoveDisabledPrincipals is set
      Set setToDisabledRemoved = new HashSet();
      // Disabled principals are removed only when the spec asks for it.
      if(criteria.isRemoveDisabledPrincipals()) {
       for ( Iterator iterator = object.iterator() ; iterator.hasNext() ; ) {
         WTPrincipal principal = (WTPrincipal)iterator.next();
         if ( principal.isDisabled() ){
           setToDisabledRemoved.add(principal);
         }
       }
      object.removeAll( setToDisabledRemoved );
      }

      // The array is sized to the set, so toArray fills it in place.
      WTPrincipal[] results = new WTPrincipal[object.size()];

      return (WTPrincipal[])object.toArray(results);
   }

   public boolean createProfileGroup(String profileGroupName, String description,
                                                 WTContainer container)
   throws WTException {
      // STANDARD is the default profile type for the three-argument form.
      return createProfileGroup(profileGroupName, description, container, Profile.Type.STANDARD);
   }

   public boolean createProfileGroup(String profileGroupName, String description,
                                                 WTContainer container, Profile.Type profileType)
   throws WTException {
      // Returns true only if this call created the group; an existing usable group gives false.
      boolean profileGroupCreated = false;

      // For an organization container the search also falls back to the exchange, so the result
      // may belong to the exchange.
      WTGroup group = getProfileGroup(profileGroupName, container);

      // An exchange-level group found for an organization is ignored, so the organization gets its
      // own group of that name.
      if ( group != null ) {
         if ( (container instanceof OrgContainer) &&
                      !(group.getContainer() instanceof OrgContainer) ) {
              group = null;
         }
      }

      // Creation happens only when no usable group was found, which keeps names unique per
      // container.
      if ( group == null ) {
           group = createProfileForType(profileGroupName, description, container, profileType);
           profileGroupCreated = (group != null);
      }

      return profileGroupCreated;

   }


   /**
    * Same as createProfileGroup, but returns the group found or created instead of a flag.
    */
   public WTGroup createOrGetProfileGroup(String profileGroupName, String description,
                                                 WTContainer container)
   throws WTException {
      return createOrGetProfileGroup(profileGroupName, description, container, Profile.Type.STANDARD);

   }
   public WTGroup createOrGetProfileGroup(String profileGroupName, String description,
                                                 WTContainer container, Profile.Type profileType)
   throws WTException {
      // The same exchange fallback and override rule as createProfileGroup apply here.
      WTGroup group = getProfileGroup(profileGroupName, container);

      if ( group != null ) {
         if ( (container instanceof OrgContainer) &&
                      !(group.getContainer() instanceof OrgContainer) ) {
              group = null;
         }
      }

      if ( group == null ) {
           group = createProfileForType(profileGroupName, description, container, profileType);
      }
      return group;
   }

   /**
    * Builds and stores an internal profile principal in the container's principal domain, then
    * adds it to the container's enabled profile groups holder.
    */
   private WTGroup createProfileForType(String profileGroupName, String description,
                                                 WTContainer container, Profile.Type profileType)
      throws WTException {
      WTGroup group = null;
      WTPrincipal profile = null;

      // Only STANDARD and LICENSE construct a principal here.
      switch (profileType) {
                 case STANDARD: profile = WTGroup.newWTGroup(profileGroupName); break;
                 case LICENSE:  profile = LicenseProfile.newLicenseProfile(profileGroupName); break;
                 default: break;
      }
      // The description, internal flag and container are set before createPrincipal, so the stored
      // group is internal from the start and isProfileGroup can recognize it.
      try {
         ((WTGroup)profile).setDescription(description);
         ((WTGroup)profile).setInternal(true);
              ((WTGroup) profile).setContainer(container);
      } catch(WTPropertyVetoException wtpve) { throw new WTException(wtpve); }
      // The admin domain is set before storing, so the group is governed by the container's
      // principal domain.
      DomainAdministeredHelper.setAdminDomain((DomainAdministered)profile,
              DirectoryHelperSvr.getPrincipalDomainRef(container));
      group = (WTGroup) OrganizationServicesHelper.manager.createPrincipal(profile);
      // The enabled holder is found through the container's PROFILE_GROUPS role, falling back to a
      // role built from the same name.
      Role role =
          (Role) DynamicEnumerationHelper.getEnumeratedType(container, Role.class.getName(),
                                                            WTContainerHelper.PROFILE_GROUPS);
      if (role == null) {
        role = Role.toRole(WTContainerHelper.PROFILE_GROUPS);
      }
      // Without a holder mapping the group is still created but belongs to no profile holder.
      QueryResult result = TeamHelper.service.findRolePrincipalMap(role, null, (WTRoleHolder2) container);

      if (result.hasMoreElements()) {
         WTGroup profileGroups = (WTGroup) ((RolePrincipalMap)result.nextElement()).
             getPrincipalParticipant().getPrincipal();
         // Membership is added on the holder group directly; evicting cache entries is left out
         // because the new group has no members yet.
         profileGroups.addMember(group);
      }
      return group;
   }

    /**
     * ANY matches profiles of every type.
     */
    public WTGroup getProfileGroup(String profileGroupName, WTContainer container)
      throws WTException {
      return getProfileGroup(profileGroupName, container, Profile.Type.ANY);
    }

   /**
    * Organization containers search their own profile groups and then the exchange's; the exchange
    * searches only itself; other container kinds always give null.
    */
   public WTGroup getProfileGroup(String profileGroupName, WTContainer container, Profile.Type profileType)
      throws WTException {

      if ( profileType == null ) {
           profileType = Profile.Type.ANY;
      }
      WTGroup profileGroup = null;
      if ( container instanceof OrgContainer ) {
         profileGroup = findProfileGroup(profileGroupName, container, profileType);
         if ( profileGroup == null )
           profileGroup = findProfileGroup(profileGroupName, WTContainerHelper.service.getExchangeContainer(), profileType);
      }
      else if ( container instanceof ExchangeContainer ) {
         profileGroup = findProfileGroup(profileGroupName, container, profileType);
      }
      return profileGroup;
   }

    /**
     * Returns the members of the first group mapped to the role in the container, limited to the
     * profile type, or null when there is no mapping, the holder is empty, or no member has that
     * type.
     */
    private Enumeration getProfilesForContainerAndRole(WTContainer container, Role role, Profile.Type type ) throws WTException {

      Enumeration profiles = null;
      // Only the first role mapping is read; a second holder for the same role would be ignored.
      QueryResult result =
          TeamHelper.service.findRolePrincipalMap(role, null, (WTRoleHolder2) container);

      if (result.hasMoreElements()) {
         WTGroup profileGroups = (WTGroup) ((RolePrincipalMap)result.nextElement()).
             getPrincipalParticipant().getPrincipal();
         Enumeration scratch = OrganizationServicesHelper.manager.members(profileGroups, false);

         if ( scratch.hasMoreElements() ) {
            // For ANY the members enumeration is returned directly; other types are copied into a
            // set holding only matching principals.
            if ( type == Profile.Type.ANY ) profiles = scratch;
            else {
                 Set tmpSet = new HashSet();
                 WTPrincipal principal;
                 while ( scratch.hasMoreElements() ) {
                             principal = (WTPrincipal) scratch.nextElement();

                        if ( WTContainerHelper.getProfileType( principal ) ==  type ) {
                                 tmpSet.add(principal);
                             }
                 }
                 // An empty filtered set gives null rather than an empty enumeration, so callers
                 // must test for null.
                 if ( !tmpSet.isEmpty() ) profiles = Collections.enumeration(tmpSet);
            }

         }
      }
      return profiles;
    }

   /**
    * ANY includes every profile type.
    */
   public Map<Boolean, Enumeration<WTPrincipal>> getProfileGroups(WTContainer container)
      throws WTException {
      return getProfileGroups(container, Profile.Type.ANY);
   }

   /**
    * Maps TRUE to the container's enabled profiles and FALSE to its disabled profiles; a key is
    * absent when that side is empty. The enumerations can be read only once, so callers that need
    * them again must call this method again.
    */
   public Map<Boolean, Enumeration<WTPrincipal>> getProfileGroups(WTContainer container, Profile.Type profileType)
       throws WTException {
      Map<Boolean, Enumeration<WTPrincipal>> profileGroups = new HashMap<Boolean, Enumeration<WTPrincipal>>();

       if ( profileType == null ) {
           profileType = Profile.Type.ANY;
       }
       // Role resolution falls back to Role.toRole so containers without their own dynamic role
       // entries still find their holders.
       Role role =
           (Role) DynamicEnumerationHelper.getEnumeratedType(container, Role.class.getName(),
                                                             WTContainerHelper.PROFILE_GROUPS);
       if (role == null) {
         role = Role.toRole(WTContainerHelper.PROFILE_GROUPS);
       }

       // Null checks are needed because getProfilesForContainerAndRole returns null rather than an
       // empty enumeration.
       Enumeration <WTPrincipal> enabledProfiles   = getProfilesForContainerAndRole(container, role, profileType );

       if ( enabledProfiles != null && enabledProfiles.hasMoreElements() ) {
              profileGroups.put(Boolean.TRUE, enabledProfiles);
       }

       Role disabledGroupsRole =
           (Role) DynamicEnumerationHelper.
                 getEnumeratedType(container, Role.class.getName(),
                                   WTContainerHelper.DISABLED_PROFILE_GROUPS);
       if (disabledGroupsRole == null) {
         disabledGroupsRole = Role.toRole(WTContainerHelper.DISABLED_PROFILE_GROUPS);
       }

       Enumeration<WTPrincipal> disabledProfiles = getProfilesForContainerAndRole(container, disabledGroupsRole, profileType );

       if ( disabledProfiles != null && disabledProfiles.hasMoreElements() ) {
               profileGroups.put(Boolean.FALSE, disabledProfiles);
       }

      return profileGroups;
   }

   /**
    * ANY returns both enabled and disabled groups of every type.
    */
   public Map getProfileGroupsForUser( WTUser user ) throws WTException {
      return getProfileGroupsForUser(user, Profile.Type.ANY);
   }
   /**
    * Returns fresh TRUE and FALSE sets of the enabled and disabled profile groups the user belongs
    * to, filtered by type. The full unfiltered answer is cached per user object identifier;
    * enableProfileGroup, disableProfileGroup and the delete methods evict members so the cache is
    * rebuilt after changes.
    */
   public Map getProfileGroupsForUser( WTUser user, Profile.Type profileType ) throws WTException {

      if ( profileType == null ) {
           profileType = Profile.Type.ANY;
      }

       // The cache is created lazily on first use.
       ProfileGroupsCache profileGroupsCache = getProfileGroupsCache();
       HashMap map = (HashMap) profileGroupsCache.get(PersistenceHelper.getObjectIdentifier(user));
       if(map != null) {
          if(DEBUG && DebugProperties.isReport(this))
             LOG.report("Users map found in cache with key: " +  PersistenceHelper.getObjectIdentifier(user));

           // A cache hit is copied and filtered by clone, so callers can change the returned sets
           // without touching the cached map.
           return clone(map, profileType);
       }
       map = new HashMap();
       if(DEBUG && DebugProperties.isReport(this))
              LOG.report("Users map not found in cache with key: " +
                          PersistenceHelper.getObjectIdentifier(user) + " building map of profile groups");
       // The keys of the parent group map are object identifiers, which is what the profile member
       // maps below are keyed by.
       Map parentGroups = OrganizationServicesHelper.manager.parentGroupMap(user);

       Set parentsGroupRefs = parentGroups.keySet();

       Set enabledProfileGroups = new HashSet();
       Set disabledProfileGroups = new HashSet();

       // These two queries cover the holders of every container, so the user's profile groups from
       // all containers are found in one pass.
       HashMap membersOfProfileGroups = getMembersOfProfileGroups();
       HashMap membersOfDisabledGroups = getMembersOfDisabledProfileGroups();

       // Determine if user is a member of an enabled or disabled profile group
       if ( membersOfProfileGroups != null && ( membersOfProfileGroups.size() > 0 ) && (parentsGroupRefs.size() > 0) ) {
            // A profile group is kept when its identifier is among the user's parent group keys.
            // Example: membership in groups G1 and G2, where only G2 is an enabled profile, gives
            // TRUE mapped to {G2}.
            Set profileRefs = membersOfProfileGroups.keySet();
            Iterator iterator = profileRefs.iterator();
            ObjectIdentifier oid;
            for ( int i = 0; i < membersOfProfileGroups.size(); i++ ) {
              oid = (ObjectIdentifier) iterator.next();
              if ( parentsGroupRefs.contains(oid) ) {
                 enabledProfileGroups.add(membersOfProfileGroups.get(oid));
              }
           }
       }

       // The same intersection is done against members of disabled holders.
       if ( membersOfDisabledGroups != null && ( membersOfDisabledGroups.size() > 0 ) && (parentsGroupRefs.size() > 0) ) {
             Set disabledProfileRefs = membersOfDisabledGroups.keySet();
             Iterator iterator = disabledProfileRefs.iterator();
             ObjectIdentifier oid;
             for ( int i = 0; i < membersOfDisabledGroups.size(); i++ ) {
                 oid = (ObjectIdentifier) iterator.next();
                 if ( parentsGroupRefs.contains(oid) ) {
                       disabledProfileGroups.add(membersOfDisabledGroups.get(oid));
                 }
              }
       }

       // Both keys are always present in the cached map, even if empty, which clone relies on.
       map.put(Boolean.TRUE, enabledProfileGroups );
       map.put(Boolean.FALSE, disabledProfileGroups );
       if(DEBUG && DebugProperties.isReport(this))
              LOG.report("Users map added to ProfileGroupsCache with key: " +
                          PersistenceHelper.getObjectIdentifier(user));

       // The unfiltered map is cached, so later calls for any profile type share one entry per
       // user.
       profileGroupsCache.put(PersistenceHelper.getObjectIdentifier(user), map);

       return clone(map, profileType);
   }

  /**
   * ANY is the default profile type.
   */
  public Map getProfileGroupsForRoleAccessCheck( WTUser user)
      throws WTException {
      return getProfileGroupsForRoleAccessCheck(user, Profile.Type.ANY);
  }

  /**
   * Returns the user's profile groups with exchange-level enabled groups removed whenever a
   * non-exchange enabled group carries the same name, so the more local group wins for role access
   * checks.
   */
  public Map getProfileGroupsForRoleAccessCheck(WTUser user, Profile.Type profileType)
      throws WTException {

      if ( profileType == null ) {
           profileType = Profile.Type.ANY;
      }
      // The map is a fresh copy from clone, so the removals below do not change the cache.
      Map profileGroupsMap = getProfileGroupsForUser(user, profileType);

      // Only the enabled side is adjusted; the disabled set is returned as it came.
      Set enabledProfileGroups = (Set) profileGroupsMap.get(Boolean.TRUE);

      HashSet nonOrgContainers = new HashSet();
      HashSet orgContainers    = new HashSet();
      // Names aside, orgContainers collects the groups owned by the exchange, and nonOrgContainers
      // collects the names of groups owned by any other container.
      WTContainerRef ref = WTContainerHelper.getExchangeRef();
      Iterator iterator = enabledProfileGroups.iterator();
      while(iterator.hasNext() ){
        WTGroup group = (WTGroup) iterator.next();
        // Example: enabled groups "Designers" in the exchange and "Designers" in an organization
        // leave only the organization's group.
        if(ref.equals(group.getContainerReference()))
                orgContainers.add(group);
        else nonOrgContainers.add(group.getName());
      }
    // Take out profile groups that are DUPLICATED

      iterator = orgContainers.iterator();
      // Names are compared case-sensitively here, so "designers" would not shadow "Designers".
      while ( iterator.hasNext() ) {
         WTPrincipal profileGroup = (WTPrincipal) iterator.next();
         if ( nonOrgContainers.contains(profileGroup.getName()) ) {
             enabledProfileGroups.remove(profileGroup);
         }
      }
      return profileGroupsMap;
  }

   /**
    * Membership and the cache are untouched; only the principal's stored attributes are updated.
    */
   public void updateProfileGroup(WTGroup group) throws WTException {
      OrganizationServicesHelper.manager.updatePrincipal(group);
   }
   /**
    * Members are read before the delete, because they can no longer be listed from a deleted
    * group, and are then evicted from the cache.
    */
   public void deleteProfileGroup(WTGroup profileGroup)
      throws WTException {
      // The members enumeration is consumed only after the delete.
      Enumeration members = OrganizationServicesHelper.manager.members(profileGroup, true);
      OrganizationServicesHelper.manager.delete(profileGroup);

      /* **** Performence improvement code **** */
      if(DEBUG && DebugProperties.isReport(this))
         LOG.report("Profile group " +
                                  PersistenceHelper.getObjectIdentifier(profileGroup) +
                                            " deleted, removing users in group from profile groups cache");
      removeUsersFromProfileGroupsCache( members );
      /* **** End of performance improvement code **** */

   }


   /**
    * Members of every group are collected before the batch delete, then each is evicted; a user in
    * several deleted groups is simply evicted more than once.
    */
   public void deleteProfileGroups(WTCollection toBeDeleted) throws WTException {
      Iterator profileGroups = toBeDeleted.persistableIterator();

      Enumeration members;
      List list = new ArrayList();

      while ( profileGroups.hasNext() ) {
         WTGroup profileGroup = (WTGroup) profileGroups.next();
        members =
            OrganizationServicesHelper.manager.members(profileGroup, true);
         list.addAll(Collections.list(members));
      }
      // One batch delete covers every group in the collection.
      OrganizationServicesHelper.manager.deleteGroups(toBeDeleted);
      Vector v = new Vector(list);
      Enumeration em = v.elements();
      removeUsersFromProfileGroupsCache(em);

   }

   /**
    * Moves a profile group from the enabled holder to the disabled holder in its container, the
    * reverse of enableProfileGroup, then evicts its members from the cache.
    */
   public void disableProfileGroup(WTGroup group) throws WTException{
      WTContainer container = group.getContainer();
      Role enabledGroupsRole =
          (Role) DynamicEnumerationHelper.
                 getEnumeratedType(container, Role.class.getName(),
                                   WTContainerHelper.PROFILE_GROUPS);
      if (enabledGroupsRole == null) {
        enabledGroupsRole =
            Role.toRole(WTContainerHelper.PROFILE_GROUPS);
      }
      Role disabledGroupsRole =
          (Role) DynamicEnumerationHelper.getEnumeratedType(container, Role.class.getName(),
                                                            WTContainerHelper.DISABLED_PROFILE_GROUPS);
      if (disabledGroupsRole == null) {
        disabledGroupsRole = Role.toRole(WTContainerHelper.DISABLED_PROFILE_GROUPS);
      }
      // Removal from the enabled holder comes first; a missing holder skips that step without
      // error.
      QueryResult result =
          TeamHelper.service.findRolePrincipalMap(enabledGroupsRole, null, (WTRoleHolder2) container);
      if (result.hasMoreElements()) {
         WTGroup profileGroups = (WTGroup) ((RolePrincipalMap)result.nextElement()).
             getPrincipalParticipant().getPrincipal();
         OrganizationServicesHelper.manager.removeMember(profileGroups, group);
      }
      // The group is then added to the disabled holder when the container has one.
      result = TeamHelper.service.findRolePrincipalMap(disabledGroupsRole, null, (WTRoleHolder2) container);
      if (result.hasMoreElements()) {
         WTGroup profileGroups = (WTGroup) ((RolePrincipalMap)result.nextElement()).
             getPrincipalParticipant().getPrincipal();
         OrganizationServicesHelper.manager.addMember(profileGroups, group);
      }


      /* **** Performence improvement code **** */
      if(DEBUG && DebugProperties.isReport(this))
              LOG.report("Profile group " +
                  PersistenceHelper.getObjectIdentifier(group) +
                  " disabled, removing users in group from profile groups cache");
      // Members are evicted after both membership edits so a rebuilt cache entry sees the final
      // state.
      Enumeration members = OrganizationServicesHelper.manager.members(group, true);
      removeUsersFromProfileGroupsCache( members );
      /* **** End of performance improvement code **** */


   }


   /**
    * Records whether an object is filtered in one container, creating the container's filter for
    * the object's type when none exists, all in one transaction. Only this container is searched,
    * not its ancestors, so the setting overrides any outer one when isFiltered or filterObjects
    * walk up from here.
    */
   public void setFiltered(WTContainedFilterable filterableInstance, WTContainer container, boolean isFiltered)
        throws WTPropertyVetoException, WTException {
        if (DEBUG_FILTERABLE_FILTERING)
            System.out.println("<-- Entering setFiltered: " +
                               "  filterableInstance: " + filterableInstance.getClass().getName() +
                               "  (" + filterableInstance.getIdentity() + ")" +
                               "   container: " + container.getName() +
                               " filtered: " + isFiltered);
        // The filter save and the link save roll back together on any failure.
        Transaction trx = new Transaction();
        try {
            trx.start();
            // Lookups match filterType against getClass().getName(), so a filter saved below is
            // found later only when getConceptualClassname() returns that same name.
            QueryResult result =
                getContainerFilterForType(filterableInstance.getClass().getName(),container);

            ContainerFilterLink containerFilterLink = null;
            WTContainerFilter containerFilter = null;
            // With an existing filter, an existing link for the object is reused; otherwise a new
            // link is made.
            if (result.hasMoreElements()) {
               containerFilter = (WTContainerFilter)
                                ((Object[])result.nextElement())[0];
                HashSet set = new HashSet();
                set.add(filterableInstance);
               result = getContainerFilterLink(set, containerFilter);
               if (result.hasMoreElements()) {
                  containerFilterLink = (ContainerFilterLink)
                                        ((Object[])result.nextElement())[0];
            }
            if (containerFilterLink == null) {
                     containerFilterLink = ContainerFilterLink.newContainerFilterLink(containerFilter, filterableInstance);
            }
            } else {
                // Without a filter one is created and saved first, because the link refers to it.
                containerFilter = WTContainerFilter.newWTContainerFilter();
                containerFilter.setContainer(container);
                containerFilter.setFilterType(filterableInstance.getConceptualClassname());
                PersistenceHelper.manager.save(containerFilter);
                if (DEBUG_FILTERABLE_FILTERING){
                    System.out.println("<-- Created a new WTContainerFilter for " +
                                       "container: " + containerFilter.getContainer().getName() +
                                       " and type: " + "     " + containerFilter.getFilterType());
                }
                containerFilterLink = ContainerFilterLink.newContainerFilterLink(containerFilter, filterableInstance);
            }

            // The flag is set on the reused or new link and saved, so calling this twice updates
            // the same link rather than adding one.
            containerFilterLink.setFiltered(isFiltered);
            containerFilterLink = (ContainerFilterLink) PersistenceHelper.manager.save(containerFilterLink);
            trx.commit();
            trx = null;
        } finally {
            if (trx != null) {trx.rollback();}
        }
    }


    /**
     * This method returns what is the type of internal group specified.
     * Currently, it can be any one of
     * the following based on the context : Creators,Profile Groups.
     *
     * @param  group  The group whose type is required.
     * @return    The group Type : Creators, Profile Groups.
     * @exception  WTException
     */
  public String getInternalGroupType(WTGroup group) throws WTException{
        // The answer depends on the container kind, and names are compared ignoring case; any
        // container kind not handled below, or a group that matches nothing, gives null.
        WTContainer container = group.getContainer();
        // For the exchange, the fixed group names are checked first, then the names of its enabled
        // and then disabled profile groups.
        if(container instanceof ExchangeContainer){
          if(group.getName().equalsIgnoreCase(WTContainerHelper.UNRESTRICTED_ORG_GROUP_NAME))
            return WTContainerHelper.UNRESTRICTED_ORG_GROUP_NAME;
          if(group.getName().equalsIgnoreCase(WTContainerHelper.THIS_ORG_NAME)){
                return WTContainerHelper.THIS_ORG_NAME;
          }
          if(group.getName().equalsIgnoreCase(WTContainerHelper.PROFILE_GROUPS)){
                return WTContainerHelper.PROFILE_GROUPS;
          }
          if(group.getName().equalsIgnoreCase(WTContainerHelper.DISABLED_PROFILE_GROUPS)){
                return WTContainerHelper.DISABLED_PROFILE_GROUPS;
          }
          // getProfileGroups leaves a key out when that side is empty, so both lookups below check
          // for null.
          Map enabledGroups = getProfileGroups(container);
          Enumeration em = (Enumeration)enabledGroups.get(new Boolean(true));
          if (em != null && em.hasMoreElements()) {
              while (  em.hasMoreElements() ) {
                    WTGroup profileGroup = (WTGroup)em.nextElement();
                    if (group.getName().equalsIgnoreCase(profileGroup.getName())) {
                       return WTContainerHelper.PROFILE_GROUPS;
                  }
              }
          }
          em = (Enumeration)enabledGroups.get(new Boolean(false));
          if (em != null && em.hasMoreElements()) {
              while( em.hasMoreElements() ) {
                  WTGroup profileGroup = (WTGroup)em.nextElement();
                  if (group.getName().equalsIgnoreCase(profileGroup.getName())) {
                    return WTContainerHelper.DISABLED_PROFILE_GROUPS;
                  }
              }
          }
        }
        else if (container instanceof OrgContainer){
          // For organization containers, the fixed names come first, then the two creator-template
          // names, then the creators groups, then profile groups.
          if(group.getName().equalsIgnoreCase(WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME))
            return WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME;
          if(group.getName().equalsIgnoreCase(WTContainerHelper.THIS_ORG_NAME)){
                return WTContainerHelper.THIS_ORG_NAME;
          }
          if(group.getName().equalsIgnoreCase(WTContainerHelper.PROFILE_GROUPS)){
                return WTContainerHelper.PROFILE_GROUPS;
          }
          if(group.getName().equalsIgnoreCase(WTContainerHelper.DISABLED_PROFILE_GROUPS)){
                return WTContainerHelper.DISABLED_PROFILE_GROUPS;
          }
          if ( group.getName().equalsIgnoreCase("Shared Team Creator")) {
             return "Shared Team Creator";
          } else if ( group.getName().equalsIgnoreCase("Filter Template Creator"))
             return "Filter Template Creator";
          // A creators group is reported under its own name rather than a fixed constant.
          WTGroup[] creatorGroups = getCreatorGroups(container);
          int size = creatorGroups.length;
          for(int i=0; i<size; i++) {
                if (group.getName().equalsIgnoreCase(creatorGroups[i].getName())){
                    return creatorGroups[i].getName();
                }
          }
          Map enabledGroups = getProfileGroups(container);
          Enumeration em = (Enumeration)enabledGroups.get(new Boolean(true));
          if (em != null && em.hasMoreElements()) {
              while ( em.hasMoreElements() ) {
                  WTGroup profileGroup = (WTGroup)em.nextElement();
                  if (group.getName().equalsIgnoreCase(profileGroup.getName())){
                    return WTContainerHelper.PROFILE_GROUPS;
                  }
              }
          }
          em = (Enumeration)enabledGroups.get(new Boolean(false));
          if (em != null && em.hasMoreElements()) {
              while( em.hasMoreElements() ) {
                  WTGroup profileGroup = (WTGroup)em.nextElement();
                  if (group.getName().equalsIgnoreCase(profileGroup.getName())){
                    return WTContainerHelper.DISABLED_PROFILE_GROUPS;
                  }
              }
          }
        }
        else if (container instanceof ContainerTeamManaged){
           // For team-managed containers, the three fixed names are checked, then membership in
           // the team's roleGroups and orgs holder groups.
           if(group.getName().equalsIgnoreCase("INVITED")){
              return "INVITED";
          }
          if(group.getName().equalsIgnoreCase("GUEST")){
             return "GUEST";
          }
          if(group.getName().equalsIgnoreCase("teamMembers")){
             return "teamMembers";
          }
          // Both holder roles fall back to Role.toRole when the container defines no dynamic
          // entry.
          Role _role = (Role)DynamicEnumerationHelper.getEnumeratedType(container, "wt.project.Role", "roleGroups");
          if(_role == null)
          {
             _role = Role.toRole("roleGroups");
          }
          Role _org = (Role)DynamicEnumerationHelper.getEnumeratedType(container, "wt.project.Role", "orgs");
          if(_org == null)
          {
             _org = Role.toRole("orgs");
          }
          WTGroup roleGroups = null;
          WTGroup orgsGroup = null;
          // The holders are looked up on the container's team rather than on the container itself.
          ContainerTeam team = ContainerTeamHelper.service.getContainerTeam((ContainerTeamManaged)container);
          QueryResult qr = TeamHelper.service.findRolePrincipalMap(_role, null, team);
          if(qr.hasMoreElements())
              roleGroups = (WTGroup)((RolePrincipalMap)qr.nextElement()).getPrincipalParticipant().getPrincipal();
          qr = TeamHelper.service.findRolePrincipalMap(_org, null, team);
          if(qr.hasMoreElements())
              orgsGroup = (WTGroup)((RolePrincipalMap)qr.nextElement()).getPrincipalParticipant().getPrincipal();
          // A member of the roleGroups holder is reported as "roleGroups" before the orgs holder
          // is checked, so a group in both is reported as "roleGroups".
          if(roleGroups != null && OrganizationServicesHelper.manager.isMember(roleGroups, group)){
             return "roleGroups";
          }
          if(orgsGroup != null && OrganizationServicesHelper.manager.isMember(orgsGroup, group)){
             return "orgs";
          }
        }
        return null;
  }

  /**
    * This method returns what is the type of profile group specified.
    * Currently, it can be any one of
    * the following based on the context : Enabled, Disabled.
    *
    * @param  group  The profile group whose type is required.
    * @return    The profile group Type : enabled or disabled profile groups, or null.
    * @exception  WTException
    */
  public String getProfileGroupType(WTGroup group) throws WTException{
          // Only the group's own container is searched, and names are compared ignoring case; a
          // group that is in neither side gives null.
          Map profileGroups = getProfileGroups(group.getContainer());
          // The TRUE side is missing when the container has no enabled profiles, hence the null
          // check.
          Enumeration em = (Enumeration)profileGroups.get(new Boolean(true));
          if (em != null && em.hasMoreElements()) {
              while (  em.hasMoreElements() ) {
                    WTGroup profileGroup = (WTGroup)em.nextElement();
                    if (group.getName().equalsIgnoreCase(profileGroup.getName())) {
                       return WTContainerHelper.PROFILE_GROUPS;
                  }
              }
          }
          em = (Enumeration)profileGroups.get(new Boolean(false));
          if (em != null && em.hasMoreElements()) {
              while( em.hasMoreElements() ) {
                  WTGroup profileGroup = (WTGroup)em.nextElement();
                  if (group.getName().equalsIgnoreCase(profileGroup.getName())) {
                    return WTContainerHelper.DISABLED_PROFILE_GROUPS;
                  }
              }
          }

        return null;
  }

   public void checkIdentity(WTContainer container)
             throws WTException {
     // A container whose parent already has a container of the same class and name is rejected
     // with UniquenessException; exists defines the match.
     if (exists( container )) throw new UniquenessException(container);
   }

   public ExchangeContainer createExchange() throws WTException {
      // A second call after startup only refreshes the loaded exchange rather than creating
      // another.
      if(exchange == null) {
         ExchangeContainer container = ExchangeContainer.newExchangeContainer();
         try {
            // The name is the class's localized display name with a null locale, and the
            // description is localized message 50.
            container.setName(WTIntrospector.getClassInfo(ExchangeContainer.class).toDisplayNameMessage().getLocalizedMessage(null));
            container.setDescription
               (WTMessage.getLocalizedMessage(RESOURCE, "50", null));
         } catch (WTPropertyVetoException e) {
            throw new WTException(e);
         }

         // The container is inserted before its identity is updated, because a reference to it
         // needs a stored object.
         PersistenceServerHelper.manager.insert(container);

         // Now assign the container ref to the identification object,
         // and "re-save" the identificatin object.
         WTContainerIdentity wtci =
            (WTContainerIdentity) container.getIdentificationObject();
         // The identification object's container reference is set to the exchange itself, so the
         // exchange is its own container.
         try {
            wtci.setContainerReference
               (WTContainerRef.newWTContainerRef(container));
         } catch (WTPropertyVetoException e) {
            throw new WTException(e);
         }

         // The field holds the object returned by changeIdentity, so later calls use the updated
         // instance.
         exchange = (ExchangeContainer) 
                       IdentityHelper.service.changeIdentity(container, wtci);
      } else {
         // A refresh picks up changes written by other code, such as setClassic.
         exchange = (ExchangeContainer) PersistenceHelper.manager.refresh(exchange);
      }
      return exchange;
   }

   public ScheduleQueue getDeleteQueue(){
      // Depends on the delete handler created in performStartupProcess.
      return deleteManagerEventHandler.getQueue();
   }

   public WTOrganization getOrganization(Object orgLookupParams)
      throws WTException {
      // The factory picks a validator for the lookup parameters; with none, null is returned and
      // the parameters are only reported in debug mode.
      WTOrganizationValidator validator = WTContainerCreatorFactory.getInstance().
                           getValidator(orgLookupParams, null);

      if (validator == null) {
         if(DEBUG && DebugProperties.isReport(this))
            LOG.report("StandardWTContainerService --> No validator for requestor: "
                       + IdentityFactory.getDisplayIdentity(orgLookupParams));
         return null;
      } else {

         // The validator both checks the parameters and resolves the organization.
         return validator.validate(orgLookupParams);
      }
   }


   /**
    * Returns a domain name under the specified parent not currently used
    * by an existing domain.
    * @param baseName the base name
    * @param parentRef the read-only reference to the domain parent.
    * @return a domain name under the specified parent not currently used
    * by an existing domain.
    */
   public String getUnusedDomainName(String baseName, AdminDomainRef parentRef)
      throws WTException {
      if(DEBUG && DebugProperties.isReport(this))
         LOG.enter(CLASSNAME, "getUnusedDomainName",
                              new Object[] {baseName, AdministrativeDomainServerHelper.manager.getLogDomainPath(parentRef)});
      // Only the name is returned; isInApplicationGeneratedDomain uses the attempt count from the
      // same search.
      String name = getUnusedDomainInfo(baseName, parentRef).domainName;
      if(DEBUG && DebugProperties.isReport(this))
         LOG.exit(CLASSNAME, "getUnusedDomainName", name);
      return name;
   }

   /**
    * Whether an OrganizationDomain whose name is derived from the associated organization
    * name is in the base domain where the domain name was generated by the application.
    * @param organization the organization whose internal domain is in question
    * @return true if internal domain name is derived from organization and is in the base domain; false otherwise.
    */
   public boolean isInApplicationGeneratedDomain(WTOrganization organization)
                                                                  throws WTException {
      if(DEBUG && DebugProperties.isReport(this)) {
        LOG.enter(CLASSNAME, "isInApplicationGeneratedDomain", new Object[] {organization});
      }

      // Answers true when the organization's domain lies in the exchange and a domain named after
      // the organization already exists under that domain's parent.
      AdministrativeDomain adminDomain = DomainAdministeredHelper.getAdminDomain(organization);
      boolean result;
      // Domains outside the exchange give false without a name search.
      if (!WTContainerHelper.isExchangeRef(adminDomain.getContainerReference())) {
          result = false;
      } else {
          AdminDomainRef ref = DomainAdministeredHelper.getAdminDomainRef(adminDomain);
          // The search starts with the organization's name under the parent of its domain; one try
          // counts as zero attempts.
          DomainInfo info = getUnusedDomainInfo(organization.getName(), ref);
          // attempts is 0 when the plain name is free, so any value above 0 means that name is
          // already taken there.
          result = info.attempts > 0;
      }

      if(DEBUG && DebugProperties.isReport(this)) {
        LOG.exit(CLASSNAME, "isInApplicationGeneratedDomain", Boolean.valueOf(result));
      }
      return result;
   }

   /**
    * Whether the specified container already exists.
    * @param wtc the container whose existence is in question.
    * @return whether the specified container already exists.
    * @see #checkIdentity
    */
   public boolean exists(WTContainer wtc)
      throws WTException {

      boolean doesExist;
      // A container with no parent reference, no key in it, or no name cannot match anything, so
      // it gives false without a query.
      if (wtc.getContainerReference() == null || wtc.getContainerReference().getKey() == null || wtc.getName() == null) {
          doesExist = false;
      } else {
          // The query selects ids of containers of the same class, with the same parent container
          // and the same name.
          QuerySpec query = new QuerySpec();
          query.appendClassList(wtc.getClass(), false);
          query.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", 0, false);
          query.appendWhere(WTContainerHelper.getWhereContainerIs(wtc.getContainerReference()), WTContainerHelper.ZERO);
          query.appendAnd();
          query.appendWhere(new SearchCondition(WTContainer.class, "containerInfo.name", "=", wtc.getName()), WTContainerHelper.ZERO);

          // Accommodate whether asking for an existing but deleted container.
          WTContainerHelper.ContainerInfo info = WTContainerHelper.containerConfig.getInfo(wtc.getClass());
          // Classes configured as mark-for-deletable also get the condition markForDelete >= 0.
          if (info != null && info.markForDeletable) {
              query.appendAnd();
              query.appendWhere(new SearchCondition(WTContainer.class, "thePersistInfo.markForDelete", ">=", 0L), WTContainerHelper.ZERO);
          }

          QuerySpec existsQuery = new QuerySpec();
          existsQuery.setAdvancedQueryEnabled(true);
          existsQuery.appendFrom(new NullTableExpression());
          existsQuery.appendSelect(new ConstantExpression(new Integer(1)), false);
          existsQuery.appendWhere(new ExistsExpression(query), WTContainerHelper.ZERO);
          // The query run is the direct select built above; any row means a matching container is
          // present.
          QueryResult result = PersistenceServerHelper.manager.query(query);
          if(result.hasMoreElements())
              doesExist = true;
          else
              doesExist = false;
      }

      return doesExist;
   }

   public void save(CreatorsMap creatorsMap) throws WTException {
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.enter(CLASSNAME, "save", new Object[] {creatorsMap});

      // Stores every creators link of the map, creating the creators group when a link has none,
      // and grants creation rights on the link's class plus read rights on template types to that
      // group.
      OrgContainer org = (OrgContainer) creatorsMap.getContainer().getReferencedContainer();
      String container = IdentityFactory.getDisplayIdentity(org).toString();
      // Each link is saved and put back in the map, so on return the map holds the saved links.
      for(Iterator i = creatorsMap.values().iterator(); i.hasNext();) {
         CreatorsLink link = (CreatorsLink) i.next();
         WTGroup sourceGroup = null;
         // A link with no role A, or a role A with no key, gets a new group named after the
         // class's creators role, described with localized message 61.
         if(link.getRoleAObjectRef() == null ||
            link.getRoleAObjectRef().getKey() == null) {
            try{
               Role programCreator = WTContainerHelper.getCreatorsRole(link.getContainerClass());
               ClassInfo ci = WTIntrospector.getClassInfo(link.getContainerClass());
               WTGroup group = WTGroup.newWTGroup(programCreator.toString());
               group.setDescription(WTMessage.getLocalizedMessage(RESOURCE, "61",
                                            new Object[] {ci.getDisplayName(), container}));

               // The group is saved into the organization through DirectoryHelperSvr and becomes
               // the link's role A.
               sourceGroup = DirectoryHelperSvr.save(group, org);
               link.setRoleAObject(sourceGroup);

               if(DEBUG && DebugProperties.isReport(this))
                  LOG.report("StandardWTContainerService --> Created group: " + sourceGroup);
            }
            catch(WTPropertyVetoException e) {
               throw new WTContainerException(e);
            }
         }
         else {
            // An existing group is loaded by the object identifier held in the link's role A key.
            sourceGroup = (WTGroup) OrganizationServicesHelper.manager.getPrincipal((ObjectIdentifier) link.getRoleAObjectRef().getKey());
         }

         // CREATE on the link's container class is granted in the base public domain for that
         // class, so the rule sits where getBasePublicDomain points.
         AdminDomainRef adminDomainRef =
             WTContainerHelper.service.getBasePublicDomain(org, link.getContainerClass());
         WTPrincipalReference pr = WTPrincipalReference.newWTPrincipalReference(sourceGroup);
         WTContainerServerHelper.saveAccessControlRule(adminDomainRef, link.getContainerClassName(),
                                                       null, pr, true, CREATE_PERMISSION);
         // The same group gets READ on every concrete template type in the organization's system
         // domain.
         TemplateTypes.saveRules(org.getSystemDomainReference(), pr);
         // A link without a container is tied to the map's container before saving.
         if(link.getContainer() == null) {
            link.setRoleBObjectRef(creatorsMap.getContainer());
         }
         link = (CreatorsLink) PersistenceHelper.manager.save(link);
         creatorsMap.put(link.getContainerClass(), link);
      }
      if(DEBUG && DebugProperties.isTrace(this))
         LOG.exit(CLASSNAME, "save");
   }


   public void setClassic(WTContainer classicContainer)
      throws WTException {

       // The exchange is refreshed first so the null check reads its stored classic value.
       exchange = (ExchangeContainer) PersistenceHelper.manager.refresh(exchange);
       // The classic container can be set only once; a second call throws.
       if (exchange.getClassic() == null) {
           try {
               exchange.setClassic(classicContainer);
               // The helper also records the classic container's object identifier alongside the
               // exchange field.
               WTContainerHelper.setClassicOid(PersistenceHelper.getObjectIdentifier(classicContainer));
           } catch (WTPropertyVetoException wtpve) {
               throw new WTContainerException(wtpve, "Unable to set classic");
           }
           exchange = (ExchangeContainer) PersistenceHelper.manager.modify(exchange);
       } else {
           throw new WTContainerException("The value of classic cannot be reassigned");
       }
   }


    /**
     * Builds a display path for a container as outermost-first names joined with ", ". Example: if
     * the ancestor iterator yields A, then B, then C, the result is "C, B, A"; if B is unreadable
     * the walk stops there and the result is "placeholder, A".
     */
    public String getDisplayPath(WTContainerRef containerRef, Locale locale)
                                                              throws WTException {
        // The exchange reference returns only its own display identity.
        if (WTContainerHelper.isExchangeRef(containerRef)) {
            return IdentityFactory.getDisplayIdentity(containerRef.getReferencedContainerReadOnly()).getLocalizedMessage(locale);
        }
        LinkedList displayList = new LinkedList();
        ContainerIterator iterator = WTContainerHelper.getAncestors(containerRef);
        while (iterator.hasNext()) {
            // Only fetching the next reference runs with access enforcement off; the READ check
            // below uses the caller's rights.
            boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
            try {
                containerRef = iterator.nextContainerRef();
            } finally {
                SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
            }
            // An unreadable container is shown as localized message 18 and ends the walk, so
            // nothing beyond it is revealed.
            if (!AccessControlHelper.manager.hasAccess(containerRef, AccessPermission.READ)) {
            displayList.addFirst(WTMessage.getLocalizedMessage(ACCESS_RESOURCE, "18", null, locale));
                break;
            }
            // Prepending turns the inner-to-outer walk into outer-to-inner order.
            displayList.addFirst(IdentityFactory.getDisplayIdentity(containerRef.getReferencedContainerReadOnly()).getLocalizedMessage(locale));
        }
        // The buffer is sized at 20 characters per entry as an estimate; the loop appends the
        // separator only between entries.
        StringBuffer displayPath = new StringBuffer(displayList.size()*20);
        Iterator displayListIter = displayList.iterator();
        while(true) {
            displayPath.append((String)displayListIter.next());
            if(displayListIter.hasNext())
              displayPath.append(DISPLAY_SEPARATOR);
            else
              break;
        }
        return displayPath.toString();
    }


   private final StatementSpec getGuestMemberSpec(ContainerSpec containerSpec) throws WTException {
    // The guest statement is the team membership query built for the "GUEST" group.
    return ContainerTeamHelper.getMembershipQuerySpec(containerSpec, "GUEST");
   }

   private final DirectoryContextProvider getPublicContextProvider(WTContainer container, Class clazz,
                                                                   boolean restricted)
      throws WTException {
      // The classic container is served through the exchange's provider.
      if (WTContainerHelper.isClassicContainer(container)) {
         container = exchange;
      }
      return ContextProviderDelegateFactory.getInstance().get(WTContainerRef.newWTContainerRef(container), null)
                                           .getPublicContextProvider(container, clazz, restricted);
   }

   private final boolean isRestrictedDirectorySearchScope(WTContainer container) throws WTException {
      // Organization containers use their own flag; other containers use their organization's
      // flag, and no organization means not restricted.
      if (container instanceof OrgContainer) {
         return ((OrgContainer) container).isRestrictedDirectorySearchScope();
      }
      OrgContainer orgContainer = getOrgContainer(container);
      return orgContainer == null ? false : orgContainer.isRestrictedDirectorySearchScope();
   }


   /* **** Performance Improvement code starts here **** */

    /**
    * This method returns a map of all the members of enabled profile groups.
    * @prereq   None
    * @return    HashMap - key is an ObjectIdentifier, value is a WTPrincipal
    * @exception QueryException, WTException
    */
    private HashMap<ObjectIdentifier, WTPrincipal> getMembersOfProfileGroups()
       throws QueryException, WTException {
       // Joins membership links to the role principal maps whose role is PROFILE_GROUPS by
       // matching the link's role A id to the map's principal participant id, so each row is one
       // member (role B id and class name) of an enabled holder in any container.
       QuerySpec qs = new QuerySpec();
       qs.setAdvancedQueryEnabled(true);
       // Both classes are listed in one query so the join condition can relate them.
       int mlIndex = qs.appendClassList(MembershipLink.class, false);
       int rpmIndex = qs.appendClassList(RolePrincipalMap.class, false);
       qs.appendSelectAttribute("roleBObjectRef.key.id", mlIndex, false);
       qs.appendSelectAttribute("roleBObjectRef.key.classname", mlIndex, false);
       qs.appendWhere(
                        new SearchCondition(
                            new ClassAttribute(MembershipLink.class, "roleAObjectRef.key.id"),
                            "=",
                            new ClassAttribute(RolePrincipalMap.class, "principalParticipant.key.id")),
                                new int[] {mlIndex, rpmIndex}
                         );
       qs.appendAnd();
       qs.appendWhere(new SearchCondition(RolePrincipalMap.class,
                                                                  "role",
                                                                  "=",
                                                                  WTContainerHelper.PROFILE_GROUPS, true), new int[] {rpmIndex} );
       // Rows are turned into loaded principals keyed by object identifier.
       return getMembersFromQueryResult( PersistenceServerHelper.manager.query(qs) );
    }

   /**
   * This method returns a map of all the members of disabled profile groups.
   * @prereq   None
   * @return    HashMap - key is an ObjectIdentifier, value is a WTPrincipal
   * @exception QueryException, WTException
   */
   private HashMap<ObjectIdentifier, WTPrincipal> getMembersOfDisabledProfileGroups()
                                                                throws QueryException, WTException {
      // The same member list for disabled holders, written as an IN subselect over the principal
      // participant ids of maps whose role is DISABLED_PROFILE_GROUPS.
      QuerySpec qs = new QuerySpec();
      int mlIndex = qs.appendClassList(MembershipLink.class, false);
      qs.appendSelectAttribute("roleBObjectRef.key.id", mlIndex, false);
      qs.appendSelectAttribute("roleBObjectRef.key.classname", mlIndex, false);
      // The subquery returns the principal participant ids that the IN condition below tests role
      // A ids against.
      QuerySpec subQuery = new QuerySpec();
      int rpmIndex = subQuery.appendClassList(RolePrincipalMap.class, false);
      subQuery.appendSelectAttribute("principalParticipant.key.id", rpmIndex, false);
      subQuery.appendWhere(new SearchCondition(RolePrincipalMap.class,
                                               "role",
                                               "=",
                                               WTContainerHelper.DISABLED_PROFILE_GROUPS, true), new int[] {rpmIndex} );

      qs.appendWhere(
                       new SearchCondition(
                           new ClassAttribute(MembershipLink.class, "roleAObjectRef.key.id"),
                           "IN",
                           new SubSelectExpression(subQuery)
                                ), mlIndex
                     );
      qs.setAdvancedQueryEnabled( true );
      // Advanced query mode is set before the query runs, which the subselect form requires here.
      return getMembersFromQueryResult( PersistenceServerHelper.manager.query( qs ) );
   }

    private HashMap<ObjectIdentifier, WTPrincipal> getMembersFromQueryResult( QueryResult qr ) throws WTException {

        // A null or empty result gives an empty map, so callers never see null.
        if(qr != null  && ( qr.size() >= 1 ) ) {
              Object[] otos = new Object[qr.size()];
              for(int i=0,s=otos.length; i<s; i++) {
                  Object[] oo = (Object[])qr.nextElement();
                  // Each row holds the id as a BigDecimal and the class name; they are reordered
                  // to class name and long id, the pair form the raw OID holder takes.
                  otos[i] = new Object[] {(String)oo[1], ((BigDecimal)oo[0]).longValue()};
              }
              InflateSpec is = null;
              // All members are loaded with one find through the inflate spec rather than one
              // lookup per row.
              try { is = new InflateSpec(new RawOidHolderArray(otos)); }catch(WTPropertyVetoException wtpve) { throw new WTException(wtpve);}
              // A user in several profile groups appears in several rows but once in the map,
              // since the key is the object identifier.
              QueryResult members = PersistenceHelper.manager.find(is);
              HashMap<ObjectIdentifier, WTPrincipal> map = new HashMap<ObjectIdentifier, WTPrincipal>(members.size());
              WTPrincipal member;
              for(int i=0,s=members.size();i<s;i++) {
                 member = (WTPrincipal)members.nextElement();
                 map.put(PersistenceHelper.getObjectIdentifier(member),member);
              }
              return map;
        }
        return new HashMap<ObjectIdentifier, WTPrincipal>();
    }

    private boolean findGroupByName(String[] nameSet,WTGroup innerGroup, final boolean wildCard) {
            // A missing group never matches, while a null name set matches every group.
            if(innerGroup == null) return false;
            if(nameSet == null) return true;

            // Without a wildcard only nameSet[0] is compared, case-insensitively, so further names
            // are ignored.
            if(!wildCard){
               return innerGroup.getName().toLowerCase().equalsIgnoreCase(nameSet[0]);
            }else{
                 // With a wildcard any non-null pattern may match; the name is lower-cased first,
                 // and isMatch compares characters ignoring case.
                 boolean isMatch = false;
                 for (int i = 0; i < nameSet.length; i++) {
                   String name = (innerGroup.getName()).toLowerCase();
                   if(nameSet[i]!=null) {
                      isMatch = isMatch(name,nameSet[i]);
                      if(isMatch) return true;
                   }
                }
                return isMatch;
             }
   }


   /**
    * Lazily creates the shared cache under the class lock, rechecking the field inside the lock so
    * only one instance is ever built; the volatile field lets the unlocked check in
    * getProfileGroupsCache see a fully built cache.
    */
   private static void createProfileGroupsCache() {
      synchronized( StandardWTContainerService.class ) {
        // The second null check stops a thread that waited on the lock from replacing the cache
        // another thread already built.
        if(profileGroupsCache == null) {
           try {
               profileGroupsCache = new ProfileGroupsCache();
           }catch(RemoteException e) {
                   throw new MethodServerException("Unable to create ProfileGroupsCache",(Throwable) e);
           }
        }
      }
   }
   protected static ProfileGroupsCache getProfileGroupsCache() {
      // The unlocked read is the fast path once the cache exists.
      if(profileGroupsCache == null)
         createProfileGroupsCache();
      return profileGroupsCache;
   }
    private void removeUsersFromProfileGroupsCache(Enumeration users)
         throws WTException {
         // Each element is cast to WTUser, so the enumeration must hold users only.
         while (users.hasMoreElements()) {
            WTUser user = (WTUser) users.nextElement();
            if(DEBUG && DebugProperties.isReport(this))
                LOG.report("\t removed: " +
                                         PersistenceHelper.getObjectIdentifier(user));
            getProfileGroupsCache().remove(PersistenceHelper.getObjectIdentifier(user));
         }
    }

    /**
     * Copies the cached TRUE and FALSE sets into new sets, keeping only principals of the
     * requested type, so callers can change the result without altering the cache. Example: a TRUE
     * set {standard P1, license P2} filtered for LICENSE gives TRUE mapped to {P2}.
     */
    private Map clone (Map map, Profile.Type profileType ) {

        if ( profileType == null ) {
             profileType = Profile.Type.ANY;
        }

        // A missing key yields an empty set, so the returned map always has both keys.
        Set currentSet = (Set) map.get(Boolean.TRUE);

        Set set = new HashSet();

        if(currentSet != null) {
             if ( profileType == Profile.Type.ANY ) {
                  set.addAll(currentSet);
             }
             else {
                  Iterator iterator = currentSet.iterator();
                  WTPrincipal principal;
                  while ( iterator.hasNext() ) {
                      principal = (WTPrincipal) iterator.next();
                      if ( WTContainerHelper.getProfileType( principal ) ==  profileType ) {
                           set.add(principal);
                      }
                  }
             }
       }
       currentSet = (Set) map.get(Boolean.FALSE);
       Set set1 = new HashSet();
       if ( currentSet != null ) {
            if ( profileType == Profile.Type.ANY) {
                 set1.addAll(currentSet);
            }
            else {
                 Iterator iterator = currentSet.iterator();
                  WTPrincipal principal;
                  while ( iterator.hasNext() ) {
                      principal = (WTPrincipal) iterator.next();
                      if ( WTContainerHelper.getProfileType( principal ) ==  profileType ) {
                           set1.add(principal);
                      }
                  }
            }
        }

        // The returned map is new, while the principal objects in it are the same instances the
        // cache holds.
        Map returnMap = new HashMap(3);
        returnMap.put(Boolean.TRUE, set);
        returnMap.put(Boolean.FALSE,set1);
        return returnMap;
    }

    /* ********* Performence code ends here  ***********/
    private void addUnrestrictedOrgInternalGroup(WTContainer container,
            HashSet results, String[] nameSet, boolean wildCard)
            throws WTException {
        // The unrestricted organizations group always comes from the exchange, whatever container
        // was asked about.
        if(!(container instanceof ExchangeContainer))
            container = WTContainerHelper.service.getExchangeContainer();
        // The role name doubles as the group lookup key, falling back to Role.toRole when the
        // exchange has no dynamic entry.
        Role role = (Role)DynamicEnumerationHelper.
                    getEnumeratedType(container, Role.class.getName(),
                                      WTContainerHelper.UNRESTRICTED_ORG_GROUP_NAME);
        if (role == null) {
            role = Role.toRole(WTContainerHelper.UNRESTRICTED_ORG_GROUP_NAME);
        }
        findGroupUsingRolePrincipalMap
            (results, container, role, nameSet, wildCard);
        return;
    }

    private void addAllParticipatingMembersGroup(WTContainer container,
            HashSet results, String[] nameSet, boolean wildCard)
            throws WTException {
        // The exchange has no all participating members group, so nothing is added for it.
        if(container instanceof ExchangeContainer)
            return;
        // Any non-organization container is replaced by its organization container before the role
        // lookup.
        if (!(container instanceof OrgContainer))
            container = WTContainerHelper.service.getOrgContainer(container);
        Role allParticipatingMembersRole =
            (Role)DynamicEnumerationHelper.
                  getEnumeratedType(container, Role.class.getName(),
                                    WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME);
        if (allParticipatingMembersRole == null) {
             allParticipatingMembersRole =
                Role.toRole(WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME);
        }
        findGroupUsingRolePrincipalMap
           (results, container, allParticipatingMembersRole, nameSet, wildCard);

        return;
    }

    private void addThisOrgGroup(WTContainer container, HashSet results, String[] nameSet,
            boolean isWildCard) throws WTException
   {
            // Like the all participating members group, this organization group is skipped for the
            // exchange and resolved through the organization otherwise.
            if(container instanceof ExchangeContainer)
                return;
            if(!(container instanceof OrgContainer)) {
                container = WTContainerHelper.service.getOrgContainer(container);
            }
            Role role   = (Role)DynamicEnumerationHelper.getEnumeratedType(container, Role.class.getName(), WTContainerHelper.THIS_ORG_NAME);
            if (role == null) {
               role = Role.toRole(WTContainerHelper.THIS_ORG_NAME);
            }
            findGroupUsingRolePrincipalMap(results, container, role, nameSet, isWildCard);
            return;
   }

    private void addCreatorsGroups(WTContainer container, HashSet results, String[] nameSet, boolean wildCard)
                                                                                 throws WTException {
        // Creators groups belong to organizations, so the exchange adds none.
        if (container instanceof ExchangeContainer) return;

        if (!(container instanceof OrgContainer))
             container = WTContainerHelper.service.getOrgContainer(container);
        // Every creators group of the organization passes the name filter in turn.
        WTGroup[] creatorGroups = getCreatorGroups(container);
       int size = creatorGroups.length;
       for(int i=0; i<size; i++) {
           if (nameSet==null) {
              results.add(creatorGroups[i]);
           } else {
             if(findGroupByName(nameSet,creatorGroups[i],wildCard)){
                results.add(creatorGroups[i]);
             }
          }
       }

        // The program creator group is whatever the "PROGRAM CREATOR" role maps to in the
        // organization.
        WTGroup programCreatorGroup = null;
        String context = "PROGRAM CREATOR";
        if(!(container instanceof OrgContainer)){
          programCreatorGroup = null;
        }
        else{
          // The role principal map lookup runs only on an OrgContainer; any other value leaves the
          // group null.
          QueryResult qr = TeamHelper.service.findRolePrincipalMap(Role.toRole(context), null, (OrgContainer)container);

          if(qr.hasMoreElements())
              programCreatorGroup = (WTGroup)((RolePrincipalMap)qr.nextElement()).getPrincipalParticipant().getPrincipal();
          if(programCreatorGroup != null) {
             if (nameSet==null) {
                  results.add(programCreatorGroup);
             } else {
                   if(findGroupByName(nameSet,programCreatorGroup,wildCard)){
                      results.add(programCreatorGroup);
                   }
            }
          }
        }
    }
    private void addOrgAdmin(WTContainer container, final HashSet results, final String[] nameSet, final boolean wildCard)
                                                                                   throws WTException {
           // The organization's administrators group; the exchange adds nothing.
           if(container instanceof ExchangeContainer)
              return;
           if (!(container instanceof OrgContainer))
                container = WTContainerHelper.service.getOrgContainer(container);
           // The group comes straight from the container, with no role lookup.
           final WTGroup group = container.getAdministrators();
           if (nameSet==null) {
                results.add(group);
           } else {
                 if(findGroupByName(nameSet,group,wildCard)){
                     results.add(group);
                 }
          }
    }
  /**
   * Loads the group behind each creators link of the organization into an array sized to the
   * number of links.
   */
  private WTGroup[] getCreatorGroups(WTContainer container) throws WTException {

        CreatorsMap creatorsMap = getCreatorsMap((OrgContainer)container);
        // Links without a group leave no entry, and the index advances only for filled slots, so
        // any slots after the last filled one stay null.
        WTGroup[] creatorGroups = new WTGroup[creatorsMap.values().size()];
        int i=0;
        for (Iterator iterator = creatorsMap.values().iterator(); iterator.hasNext();) {
            CreatorsLink link = (CreatorsLink) iterator.next();
            // The group is loaded by the object identifier held in the link's role A key.
            if (link.getRoleAObjectRef() != null &&
                link.getRoleAObjectRef().getKey() != null) {
                WTGroup sgroup = (WTGroup) OrganizationServicesHelper.manager.
                    getPrincipal((ObjectIdentifier) link.getRoleAObjectRef().
                                 getKey());
                creatorGroups[i++] = sgroup;
            }

        }
  return creatorGroups;
  }

  private void addRoleGroups(WTContainer container, HashSet results
                            ,String [] nameSet, boolean wildCard)
                              throws WTException {
        // Every group under the team's "roleGroups" holder is a candidate, each checked against
        // the name filter.
        Enumeration groups = ContainerTeamHelper.service.findContainerTeamGroups((ContainerTeamManaged)container,"roleGroups");
        while(groups.hasMoreElements()) {
             WTGroup roleGroup = (WTGroup)groups.nextElement();
             if(nameSet == null) { results.add(roleGroup); }
             else if(findGroupByName(nameSet,roleGroup,wildCard)) { results.add(roleGroup); }
         }
  }

    private void addSharedTeamCreator(WTContainer container,
                                                  HashSet results
                                                 ,String [] nameSet, boolean wildCard)
                                         throws WTException {
        // Throws when the organization has no shared team creator group, so an "ALL" search on an
        // organization then fails with this localized message.
        WTGroup sharedTeamCreatorGroup = ContainerTeamHelper.
               service.findSharedTeamCreatorGroup((OrgContainer)container);
        // The message is teamResource entry 2 with the group name filled in.
        if(sharedTeamCreatorGroup == null)
        {
          Object [] objs = new Object[1];
          objs[0] = "Shared Team Creator";
          String strMsg = WTMessage.getLocalizedMessage("wt.inf.team.teamResource", "2", objs);
          throw new WTException(strMsg);
        }
        if (nameSet == null) { results.add(sharedTeamCreatorGroup); }
        else if(findGroupByName(nameSet,sharedTeamCreatorGroup,wildCard)) { results.add(sharedTeamCreatorGroup); }
    }

   private void addSharedTeamManager(WTContainer container,
                                                  HashSet results
                                                 ,String [] nameSet, boolean wildCard)
                                         throws WTException {
     // The manager group is the group under "roleGroups" whose name is the admin role's string.
     Role  context = WTContainerHelper.getAdminRole(ContainerTeam.class);

     ContainerTeamReference ref =
          ((ContainerTeamManaged)container).getSharedTeamReference();
     // A container with no shared team adds nothing.
     if(ref == null) {
          return;
     }
     ContainerTeam team = (ContainerTeam)ref.getObject();
     // The group is looked up on the shared team rather than on the container, and a missing group
     // adds nothing.
     WTGroup mgrGroup = ContainerTeamHelper.service.findContainerTeamGroup(team, "roleGroups", context.toString());
     if (mgrGroup == null) {
          return;
     }
     if (nameSet == null) { results.add(mgrGroup); }
    else if(findGroupByName(nameSet,mgrGroup,wildCard)) { results.add(mgrGroup); }
}

    private void addTeamMembersGroup(WTContainer container,
                                                  HashSet results
                                                 ,String [] nameSet, boolean wildCard)
                                         throws WTException {
       // The group under "teamMembers" with the same name, passed through the name filter.
       WTGroup teamMembersGroup = ContainerTeamHelper.
                                      service.findContainerTeamGroup((ContainerTeamManaged) container, "teamMembers", "teamMembers");
        if (nameSet == null) { results.add(teamMembersGroup); }
        else if(findGroupByName(nameSet,teamMembersGroup,wildCard)) { results.add(teamMembersGroup); }
    }

    private void addSharedTeamGroup(WTContainer container,
                                                  String groupName,
                                                  HashSet results
                                                 ,String [] nameSet, boolean isWildCard)
                                         throws WTException {

        WTGroup sharedTeamGroup = null;
       // The shared team is named by the "sharedTeamName" value in the method context; without it
       // nothing is added.
       String teamName = (String)MethodContext.getContext().get("sharedTeamName");
       if (teamName != null) {
          ContainerTeam sharedTeam =
                   ContainerTeamHelper.service.getSharedTeamByName((OrgContainer)container,teamName);
           if(sharedTeam != null){
              // "orgs" and "roleGroups" are looked up with a null parent group name; the other
              // names use the group name as both parent and group.
              if(groupName.equalsIgnoreCase("orgs") || groupName.equalsIgnoreCase("roleGroups"))
                 sharedTeamGroup = ContainerTeamHelper.service.findContainerTeamGroup(sharedTeam, null, groupName);
              else
                 sharedTeamGroup = ContainerTeamHelper.service.findContainerTeamGroup(sharedTeam, groupName, groupName);
           }
     }
     // The found group is added without checking nameSet.
     if(sharedTeamGroup != null)
        results.add(sharedTeamGroup);
    }

  // Add NFT Creator
 private void addNFTCreator(WTContainer container, HashSet results, String[] nameSet, boolean isWildCard) throws WTException {
    // Runs only when the installed-properties check for that module passes; otherwise nothing is
    // added.
    if (InstalledProperties.isInstalled("Windchill.PDMLink")) {
            WTGroup nftCreatorGroup = null;
               boolean success = true;
           // Not-authorized auditing is off during the lookup and turned back on in the finally
           // block, so a refused lookup leaves no audit entry.
           AccessControlServerHelper.disableNotAuthorizedAudit();
          try{
              nftCreatorGroup = ContainerTeamHelper.service.findNFTCreatorGroup((OrgContainer)container);
          }
           catch (NotAuthorizedException not){
              // A NotAuthorizedException is swallowed and simply means the group is not added.
              success = false;
            }
          finally {
            AccessControlServerHelper.reenableNotAuthorizedAudit();
          }

        // The group is added only after a successful lookup that found it.
        if (nftCreatorGroup != null && success){
                if (nameSet == null) { results.add(nftCreatorGroup); }
                else if(findGroupByName(nameSet,nftCreatorGroup,isWildCard)) { results.add(nftCreatorGroup); }
        }
      }
 }
    private void addOrgGroups(WTContainer container, HashSet results
                             ,String [] nameSet, boolean wildCard)
                               throws WTException {
      // A null enumeration means no orgs holder and adds nothing.
      ContainerTeamManaged _container = (ContainerTeamManaged)container;
        Enumeration groups = ContainerTeamHelper.service.findContainerTeamGroups(_container,"orgs");
        if(groups == null)
            return;
        while(groups.hasMoreElements()) {
             WTGroup orgGroup = (WTGroup)groups.nextElement();
             if(nameSet == null) { results.add(orgGroup); }
             else if(findGroupByName(nameSet,orgGroup,wildCard)) { results.add(orgGroup); }
        }
    }

    private void addGuestGroup(WTContainer container,
                                                  HashSet results
                                                 ,String [] nameSet, boolean wildCard)
                                         throws WTException {
       // The team's "GUEST" group, passed through the name filter.
       WTGroup guestGroup = ContainerTeamHelper.
                                      service.findContainerTeamGroup((ContainerTeamManaged) container, "GUEST", "GUEST");
        if (nameSet == null) { results.add(guestGroup); }
        else if(findGroupByName(nameSet,guestGroup,wildCard)) { results.add(guestGroup); }
    }
    private void addInvitedGroup(WTContainer container,
                                                   HashSet results
                                                  ,String [] nameSet, boolean wildCard)
                                         throws WTException {

        // The team's "INVITED" group, passed through the name filter.
        WTGroup invitedGroup = ContainerTeamHelper.
                                       service.findContainerTeamGroup((ContainerTeamManaged) container,"INVITED", "INVITED");
        if (nameSet==null) { results.add(invitedGroup); }
        else if(findGroupByName(nameSet,invitedGroup,wildCard)) { results.add(invitedGroup); }
    }
   /**
    * Searches the container's enabled profile groups of the given type, then its disabled ones,
    * and returns the first whose name matches ignoring case; null when none does.
    */
   private WTGroup findProfileGroup(String profileGroupName, WTContainer container, Profile.Type profileType) throws WTException{

        if ( profileType == null ) {
             profileType = Profile.Type.ANY;
        }
        // Absent keys mean that side is empty, which the null checks handle.
        Map profileGroups = getProfileGroups(container, profileType);
        Enumeration em = (Enumeration)profileGroups.get(Boolean.TRUE);

        if (em != null) {
              while (em.hasMoreElements()) {
                  WTGroup profileGroup = (WTGroup)em.nextElement();
                  if (profileGroupName.equalsIgnoreCase(profileGroup.getName())) {
                     return profileGroup;
                  }
              }
          }
          // Enabled groups are searched first, so an enabled group wins over a disabled one of the
          // same name.
          em = (Enumeration)profileGroups.get(Boolean.FALSE);
          if (em != null) {
              while (em.hasMoreElements()) {
                  WTGroup profileGroup = (WTGroup)em.nextElement();
                  if (profileGroupName.equalsIgnoreCase(profileGroup.getName())) {
                     return profileGroup;
                  }
              }
          }
          return null;
   }

    /**
     * Adds the group mapped to the role in the given container to the results
     * when it matches the name set.
     */
    private void findGroupUsingRolePrincipalMap(
        HashSet results, WTContainer container, Role role, String [] nameSet, boolean wildCard)
        throws WTException {
        WTGroup innerGroup;
        // Only the first mapping for the role is read; a container without one adds nothing.
        QueryResult qr = TeamHelper.service.findRolePrincipalMap(role, null, (WTRoleHolder2) container);
        if (qr.hasMoreElements()) {
            innerGroup = (WTGroup) ((RolePrincipalMap)qr.nextElement()).
                                  getPrincipalParticipant().getPrincipal();
             if (nameSet == null) {
                  results.add(innerGroup);
             } else {
                   if(findGroupByName(nameSet,innerGroup,wildCard)){
                       results.add(innerGroup);
                   }
            }
        }
        return;
    }


    /**
     * Adds every internal group owned by the organization container except the holder groups named
     * in the exclusion test below, each passed through the name filter.
     */
    private void addAllOrgGroups( WTContainer container ,final HashSet results ,final String [] nameSet, final boolean wildCard ) throws WTException{

      if (container instanceof ExchangeContainer)
         return;

      if(!(container instanceof OrgContainer))
          container = WTContainerHelper.service.getOrgContainer(container);

      WTPrincipal innerGroup = null;

      // Only ids are selected; each group is then loaded through its own principal reference
      // inside the loop.
      QuerySpec qs = new QuerySpec();
      int index = qs.appendClassList(WTGroup.class, false);
      qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", index, false);
      // Restricting to internal groups keeps ordinary user-created groups out of the result.
      qs.appendWhere(new SearchCondition(WTGroup.class, "internal", "TRUE"), new int[] {index});
      qs.appendAnd();
      qs.appendWhere(new SearchCondition(WTGroup.class, "containerReference.key.id","=",PersistenceHelper.getObjectIdentifier(container).getId()), new int[] {index});

      QueryResult qr = PersistenceHelper.manager.find(qs);
      // Each id arrives as a BigDecimal and is rebuilt into a WTGroup object identifier before
      // loading.
      while(qr.hasMoreElements()) {
         long id = (((BigDecimal)((Object[])qr.nextElement())[0])).longValue();
         WTPrincipalReference pr = WTPrincipalReference.newWTPrincipalReference(ObjectIdentifier.newObjectIdentifier(WTGroup.class, id));
         innerGroup = (WTPrincipal)pr.getPrincipal();

         // Holder groups are excluded by exact, case-sensitive name, so their contents are not
         // returned as groups in their own right.
         if(!(innerGroup.getName().equals("INVITED") ||
              innerGroup.getName().equals("orgs") ||
              innerGroup.getName().equals("roleGroups") ||
              innerGroup.getName().equals(WTContainerHelper.PROFILE_GROUPS) ||
              innerGroup.getName().equals(WTContainerHelper.DISABLED_PROFILE_GROUPS))){

              if(nameSet == null)
                     results.add(innerGroup);
              else{
                    if(findGroupByName(nameSet,(WTGroup)innerGroup,wildCard)) {
                    results.add(innerGroup);
                     }
              }
         }
      }
    }

    /**
     * Case-insensitive glob match of a whole string: '?' matches any single character and '*'
     * matches any run, including an empty one. Example: "design team" against "des*m" matches
     * "des", then tries each suffix of "ign team" against "m" until the last "m" matches.
     */
    private boolean isMatch(final String str, final String regEx){
      int strIndex=0;
         // The loop steps through str; the pattern index advances with it except at '*', which
         // hands the rest to recursion.
         for(int i=0; i<str.length(); i++) {
           // Pattern exhausted while str still has characters means no match, so "ab" never
           // matches "a".
           if(!(strIndex<regEx.length()))
              return false;
         char regChar = regEx.charAt(strIndex);
         char strChar  = str.charAt(i);
         switch(regChar){
                  // '?' accepts any character and falls through to advance both indexes.
                  case '?':
                           break;
           // A trailing '*' matches whatever is left of str.
           case '*': if( strIndex>=(regEx.length()-1) ) { //case: *
               return true;
                           }
                     else {                            //case: ...*someStr*...
                       // Starting at k = i lets '*' match nothing; each later k lets it absorb one
                       // more character.
                       for(int k=i; k<str.length(); k++) {
                               String str1 = str.substring(k);
                               String str2 = regEx.substring(strIndex+1);
                             if(isMatch(str1,str2))  {
                               return true;
                           }
                       }
                       return false;
                     }
                  // Single characters are compared as strings, ignoring case.
                  default : if(((""+strChar).compareToIgnoreCase(""+regChar))!=0)
                              return false;
           }
         strIndex++;
       }
         // After str is used up, any remaining pattern must be all '*'; for example "abc" matches
         // "abc**" but not "abcd".
         int remainStarIndex=strIndex;
         for(int i=remainStarIndex; i<regEx.length(); i++) {
            if(!('*'==regEx.charAt(i))) break;
            remainStarIndex++;
      }
      if(remainStarIndex==regEx.length())
           return true;
         return false;
  }

      /**
       * Concrete container template class names for which read rules are saved.
       */
      public static final class TemplateTypes {
         /**
          * Class names of the concrete template types, collected once when the class loads and
          * read by saveRules.
          */
         private static final String[] types;

         static {
            // A failure while collecting the names becomes ExceptionInInitializerError, so
            // saveRules is never reached with the array unset.
            try {
               ClassInfo classInfo = WTIntrospector.getClassInfo(WTContainerTemplate.class);
               List list = new ArrayList(1);
               bufferConcreteDescendents(classInfo, list);

               types = (String[]) list.toArray(new String[list.size()]);
            } catch (WTException wte) {
               throw new ExceptionInInitializerError(wte);
            }
         }

         /**
          * Walks down the type hierarchy: abstract classes and interfaces are searched further,
          * while a concrete class is recorded and its own descendants are not visited.
          */
         private static final void bufferConcreteDescendents(ClassInfo classInfo, Collection buffer) throws WTException {
            ClassInfo[] children = classInfo.getDirectDescendentInfos();

            for (int i = 0; i < children.length; i++) {
               Class childClass = children[i].getBusinessClass();
               int mod = childClass.getModifiers();
               if (Modifier.isAbstract(mod) || Modifier.isInterface(mod))
                  bufferConcreteDescendents(children[i], buffer);
               else
                  buffer.add(childClass.getName());
            }
         }

         /**
          * Grants READ to the principal on each concrete template type in the given domain, one
          * access rule per type.
          */
         public static final void saveRules(AdminDomainRef domainRef, WTPrincipalReference pr)
            throws WTException {
            for (int i = 0; i < types.length; i++) {
               WTContainerServerHelper.saveAccessControlRule
                  (domainRef, types[i], null, pr, true, READ_PERMISSION);
            }
         }
      }


      /**
       * Immutable value holding an unused domain name and the number of attempts needed to find it.
       */

   private static final class DomainInfo {

       /**
        * Longest base name kept before a suffix is added, derived from the name column's upper
        * limit minus 5 minus the digit count of the largest attempt number. Example: with an upper
        * limit of 200 and a maximum of 100 attempts, 200 - 5 - 3 = 192.
        */
       private static final int domainNameUpperLimit;

       static {
           // Failure to read the limit becomes ExceptionInInitializerError, so the limit is never
           // used unset.
           try {
               // Leave room for the numeric suffix appended to the name
               domainNameUpperLimit =
                   ((Integer) WTIntrospector.getClassInfo(AdministrativeDomain.class).
                               getPropertyDescriptor("name").
                               getValue("UpperLimit")).
                   intValue() - 5 -
                   String.valueOf(WTContainerServerHelper.
                                  MAX_DOMAIN_CREATION_ATTEMPTS).
                       length();
           } catch (WTException e) {
               throw new ExceptionInInitializerError(e);
           }
       }


      /**
       * The suffix number used, with 0 meaning the truncated base name itself was free.
       */
      protected final int    attempts;
      /**
       * The free name, without the parent path.
       */
      protected final String domainName;

      protected DomainInfo(String domainName, int attempts) {
         this.domainName = domainName;
         this.attempts   = attempts;
      }
      /**
        * Returns a useful String representation of this DomainInfo.
        * @return a useful String representation of this DomainInfo.
        */
      public String toString() {
         // Used for debug output; includes the outer class name, the domain name and the attempt
         // count.
         StringBuffer sb = new StringBuffer();
         sb.append(CLASSNAME);
         sb.append(".DomainInfo [name=\"");
         sb.append(domainName);
         sb.append("\" attempts=\"");
         sb.append(attempts);
         sb.append("\"]");
         return sb.toString();
      }
   }

   /**
    * Finds a free domain name under the given parent by trying the cleaned base name, then
    * name[1], name[2] and so on up to the maximum attempt count inclusive, and throws when all are
    * taken.
    */
   private DomainInfo getUnusedDomainInfo(String baseName, AdminDomainRef domainRef)
   throws WTException
   {
      // Candidates are checked by full path, so a trailing "/" is added to the parent path once
      // here.
      String parentPath =
         AdministrativeDomainHelper.manager.getDomainPath(domainRef) + "/";

      // The base name is cut to the upper limit so every suffixed candidate still fits the name
      // column.
      char[] baseChars = baseName.toCharArray();
      int limit = (baseChars.length < DomainInfo.domainNameUpperLimit ?
          baseChars.length :
          DomainInfo.domainNameUpperLimit);

      // '/' would be read as a path separator, so it is replaced by '-' in the kept part. Example:
      // "R/D" becomes "R-D".
      for (int i = 0; i < limit; i++) {
          if (baseChars[i] == '/') {
              baseChars[i] = '-';
          }
      }
      String truncatedName = new String(baseChars, 0, limit);

      String domainName = null;
      AdministrativeDomain domain = null;

      // domain is reset to null each pass, so the loop runs while i is at most the maximum, giving
      // one try more than that maximum.
      for(int i = 0;
          domain != null || i <= WTContainerServerHelper.MAX_DOMAIN_CREATION_ATTEMPTS;
          i++) {
         // Example: if "R-D" exists and "R-D[1]" does not, the result is name "R-D[1]" with 1
         // attempt.
         if(i > 0) {
            StringBuffer nameBuffer = new StringBuffer(truncatedName);
            nameBuffer.append('[');
            nameBuffer.append(i);
            nameBuffer.append(']');
            domainName = nameBuffer.toString();
         } else {
            domainName = truncatedName;
         }
         // A null lookup means the name is free, and the attempt number used is returned with it.
         domain = AdministrativeDomainHelper.manager.getDomain(parentPath + domainName);
         if(domain == null) return new DomainInfo(domainName, i);
         domain = null;
      }
      // The message names the base name and the parent's display path so the clash can be traced.
      throw new WTContainerException("Unable to find unused domain after \"" +
                                     WTContainerServerHelper.MAX_DOMAIN_CREATION_ATTEMPTS +
                                     "\" attempts. Name: \"" +
                                     baseName + "\" Parent: \"" +
                                     AdministrativeDomainHelper.manager.getDisplayDomainPath(domainRef) + "\"");
   }

   /**
    * The key used for looking up an isAdministrator result in the method context.
    * It stashes the boolean result.
    */
   private static final class IsAdministratorKey {
      /**
       * Equality covers the container reference, the principal and the ancestor-search flag; the
       * hash uses only the first two, so keys differing only in the flag share a bucket but stay
       * distinct.
       */
      final WTContainerRef containerRef;
      final WTPrincipal    user;
      final boolean        lookup;
      /**
       * The cached answer; it is mutable and left out of equals, so a search key can find a stored
       * key that carries the result.
       */
      boolean              isAdministrator;

      /**
       * XOR of the two field hashes; both fields must be non-null, which isAdministrator ensures
       * by substituting the session principal for null.
       */
      public int hashCode() {
         return containerRef.hashCode() ^ user.hashCode();
      }

      /**
       * Keys are compared by value, so a fresh key built for the same check finds the stored one.
       */
      public boolean equals(Object o) {
         if (o == this) {
            return true;
         }
         if (o instanceof IsAdministratorKey) {
            IsAdministratorKey that = (IsAdministratorKey) o;
            return this.containerRef.equals(that.containerRef) &&
                   this.user.equals(that.user) &&
                   this.lookup == that.lookup;
         }
         return false;
      }

      IsAdministratorKey(WTContainerRef containerRef, WTPrincipal user, boolean lookup) {
         this.containerRef = containerRef;
         this.user = user;
         this.lookup = lookup;
      }
   }

  /**
   * Returns the Administrators group from the exchange if the container ref is the exchange,
   * otherwise the Administrators group of the read-only referenced container.
   */
   private WTGroup getAdministratorsReadOnly(WTContainerRef ref) throws WTException
   {
      WTGroup adminGroup = null;
      // The exchange's group is read from the loaded field rather than through the reference.
      if(WTContainerHelper.isExchangeRef(ref))
         adminGroup = WTContainerServerHelper.getAdministratorsReadOnly(exchange);
      else
          adminGroup = WTContainerServerHelper.getAdministratorsReadOnly((ref.getReferencedContainerReadOnly()));
      return adminGroup;
   }

   //return a QueryResult of WTContainerFilter

   private QueryResult getContainerFilterForType(String strType, WTContainer context)
      throws WTException {
      // Matches filters of exactly this type in exactly this container; ancestors are not searched
      // here, callers walk them.
      long contextId =
         PersistenceHelper.getObjectIdentifier(context).getId();

        QuerySpec qr = new QuerySpec();
        // The filter class is selected as a whole object, so each row comes back as an Object
        // array and callers take element 0.
        int index = qr.appendClassList(WTContainerFilter.class, true);
        qr.appendWhere(new SearchCondition(WTContainerFilter.class, "filterType", "=", strType),
                            new int[]{index});
        qr.appendAnd();
        qr.appendWhere(new SearchCondition(WTContainerFilter.class, "containerReference.key.id",
                                           "=", contextId), new int[] {index});
      QueryResult containerFilters =
         PersistenceServerHelper.manager.query(qr);
      return containerFilters;

   }
   //return a QueryResult of containerFilterlink
   private QueryResult getContainerFilterLink(HashSet<WTContainedFilterable> filterableObjects,
                                              WTContainerFilter filter)
      throws WTException {
      // The query is bound to the filter's container id and to the ids of the given objects.
      long containerId =
         PersistenceHelper.getObjectIdentifier(filter.getContainer()).getId();

      // Every object must be stored, since its object identifier id is read.
      long[] objectIds = new long[filterableObjects.size()];

      int i = 0;
      for (Iterator<WTContainedFilterable> iter = filterableObjects.iterator();
           iter.hasNext(); ) {
         objectIds[i++] =
             PersistenceHelper.getObjectIdentifier((Persistable)iter.next()).getId();
      }

    QuerySpec qr = new QuerySpec();
    // The filter class is joined but not selected, so each row holds only the link, at element 0.
    int filterIndex = qr.appendClassList(WTContainerFilter.class, false);
    qr.appendWhere(new SearchCondition(WTContainerFilter.class, "containerReference.key.id",
                                       "=",
                                                    containerId), new int[]{filterIndex});
    qr.appendAnd();
    // Links are selected whole, and role B, the filterable object, must be one of the given ids.
    int linkIndex = qr.appendClassList(ContainerFilterLink.class, true);
    qr.appendWhere(new SearchCondition(new ClassAttribute(ContainerFilterLink.class,"roleBObjectRef.key.id"),
                                       "IN",
                                          new ArrayExpression(objectIds)),
                                       new int[]{linkIndex});
    qr.appendAnd();
    // The join ties each link's role A to a filter's object identifier.
    qr.appendWhere(new SearchCondition(new ClassAttribute(ContainerFilterLink.class,"roleAObjectRef.key.id"),
                                       "=",
                                       new ClassAttribute(WTContainerFilter.class,"thePersistInfo.theObjectIdentifier.id")),
                                        new int[]{linkIndex, filterIndex});
      QueryResult linkResult =
         PersistenceServerHelper.manager.query(qr);

      if (DEBUG_FILTERABLE_FILTERING)
         System.out.println("##  getContainerFilterLink  result: " +
                            linkResult.toString());

      return linkResult;


   }

    /**
     * Resolves the filtered flag for many objects at once: objects are grouped by runtime class,
     * and each group walks the context container and then its ancestors, taking its answer from
     * the nearest level with a link. Objects with no link anywhere are reported as false. Example:
     * with A linked true in the context, and A false and B true in its organization, the result is
     * A true and B true.
     */
    @Override
    public HashMap<WTContainedFilterable, Boolean> filterObjects(HashSet<WTContainedFilterable> allSubjects,
                                                                 WTContainer context)
                                                                 throws WTException {

      HashMap<WTContainedFilterable, Boolean> filterResult = new HashMap<WTContainedFilterable,
                                                                        Boolean>();
      // Grouping by class lets one filter lookup and one link query per level serve every object
      // of that class.
      HashMap<String, HashSet<WTContainedFilterable>> subjectsMap = new HashMap<String,
                                                                                HashSet<WTContainedFilterable>>();

      for(WTContainedFilterable currentObj : allSubjects) {
          String subjectClassName = currentObj.getClass().getName();
          if(subjectsMap.containsKey(subjectClassName)) {
              HashSet<WTContainedFilterable> subjects =
                  subjectsMap.get(subjectClassName);
              subjects.add(currentObj);
          }
          else {
              HashSet<WTContainedFilterable> subjects = new HashSet<WTContainedFilterable>();
              subjects.add(currentObj);
              subjectsMap.put(subjectClassName, subjects);
          }
      }

      for(String subjectClassName : subjectsMap.keySet()) {

        // walk up the container hierarchy separately for each type
        ContainerIterator it = WTContainerHelper.getAncestors(context.getContainerReference());
        // A new ancestor iterator is built for each class, so each group walks the full hierarchy
        // on its own.
        WTContainer currentContainer = context;

        while(currentContainer != null) {

          QueryResult currentFilterResult = getContainerFilterForType(subjectClassName, currentContainer);

          // A level with no filter for the class is skipped without querying links.
          if(currentFilterResult.hasMoreElements()) {
             WTContainerFilter currentFilter =
                              (WTContainerFilter)((Object[])currentFilterResult.nextElement())[0];

             // This is the same set instance the loop below shrinks, so objects resolved at one
             // level are left out of the link query at outer levels.
             HashSet<WTContainedFilterable> subjectsWithLinks = subjectsMap.get(subjectClassName);
             QueryResult linkResult = getContainerFilterLink(subjectsWithLinks, currentFilter);

             while(linkResult.hasMoreElements()) {

                ContainerFilterLink currentLink = (ContainerFilterLink)((Object[])linkResult.nextElement())[0];
                boolean filterStatus = currentLink.isFiltered();
                WTContainedFilterable currentSubject =
                                      (WTContainedFilterable)currentLink.getRoleBObject();

                // The contains check makes the nearest link win: an object already resolved and
                // removed is not overwritten.
                HashSet<WTContainedFilterable> subjects = subjectsMap.get(subjectClassName);
                if(subjects.contains(currentSubject)) {
                   filterResult.put(currentSubject, filterStatus);
                   subjects.remove(currentSubject);
                }

            }
             // Once every object of the class is resolved the walk stops early.
             if(subjectsWithLinks.isEmpty()) break;

          }
          currentContainer = it.hasNext() ? it.nextContainer() : null;

        }

        // Whatever is still in the set found no link at any level and is reported as not filtered.
        if(!subjectsMap.get(subjectClassName).isEmpty()) {
           HashSet<WTContainedFilterable> subjectsLeft = subjectsMap.get(subjectClassName);
           for(Iterator<WTContainedFilterable> it2 = subjectsLeft.iterator(); it2.hasNext(); ) {
             WTContainedFilterable currentSubject = it2.next();
             filterResult.put(currentSubject, Boolean.FALSE);
           }
        }


      }

      return filterResult;
    }

}
