/*
 * Server-side manager that creates, stores, copies, caches, verifies and compares navigation
 * criteria, which pair config specs with navigation filters. Most per-filter and per-spec work
 * goes to delegates looked up through the shared static factories, and a filter or spec with no
 * delegate is logged and skipped rather than failing the call. Saves and deletes run inside a
 * transaction and set a key, defined by the persistence listener class registered at startup, in
 * the transaction's global map. A per-user preference string of ";"-separated "appName=oid"
 * entries records each application's default criteria, and the user-default methods read, rewrite
 * and clear that string. Comparison groups filters and specs by class and records typed
 * differences in a result object.
 */
package wt.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.doc.WTDocumentConfigSpec;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.filter.compare.DefaultNavCriteriaComparisonResult;
import wt.filter.compare.NavCriteriaComparisonResult;
import wt.filter.compare.NavCriteriaDifference;
import wt.filter.compare.NavCriteriaDifferenceType;
import wt.filter.compare.PersistableConfigSpecDelegateHelper;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.log4j.LogR;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.part.WTPartConfigSpec;
import wt.pds.PersistenceCloner;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.preference.PreferenceHelper;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.ConfigSpecVerificationResult;
import wt.vc.config.PersistableConfigSpec;
import wt.vc.config.PersistableConfigSpecDelegate;
import wt.vc.config.PersistableConfigSpecDelegateFactory;

/**
 * Extends the standard manager so that the manager lifecycle calls performStartupProcess, which is
 * where the persistence listeners are attached.
 */
public class StandardNavigationCriteriaService extends StandardManager implements NavigationCriteriaService {

    /**
     * Serves both as the logger name and as the name given to every persistence listener this
     * service registers.
     */
    private static final String CLASSNAME = StandardNavigationCriteriaService.class.getName();
    /**
     * Resource bundle name for the localized messages raised by toggleSharedToAll and compare.
     */
    private static final String RESOURCE = filterResource.class.getName();
    private static final Logger log = LogR.getLogger(CLASSNAME);

    /**
     * These helpers and delegate factories are shared by every instance, built once in the static
     * block below and never reassigned.
     */
    private static final NavCriteriaJSONHelper jsonHelper;
    private static final NavCriteriaPersistenceHelper persistenceHelper;
    private static final NavigationFilterDelegateFactory filterDelegateFactory;
    private static final PersistableConfigSpecDelegateFactory configSpecDelegateFactory;
    private static final GetDefaultNavCriteriaDelegateFactory getDefaultNCDelegateFactory;

    static {
        // Any failure while building the helpers is printed and rethrown as
        // ExceptionInInitializerError, so the class fails to load instead of leaving a field null.
        try {
            jsonHelper = new NavCriteriaJSONHelper();
            persistenceHelper = new NavCriteriaPersistenceHelper();
            filterDelegateFactory = new NavigationFilterDelegateFactory();
            configSpecDelegateFactory = new PersistableConfigSpecDelegateFactory();
            getDefaultNCDelegateFactory = new GetDefaultNavCriteriaDelegateFactory();
        } catch (Throwable e) {
            e.printStackTrace(System.err);
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Creates the service and calls initialize before returning it, so a caller never receives an
     * uninitialized instance.
     */
    public static StandardNavigationCriteriaService newStandardNavigationCriteriaService() throws WTException {
        StandardNavigationCriteriaService instance = new StandardNavigationCriteriaService();
        instance.initialize();
        return instance;
    }

    @Override
    protected synchronized void performStartupProcess() throws ManagerException {
        super.performStartupProcess();
        try {
            StandardNavigationCriteriaService service = this;
            service.addEventListeners();
        } catch (Exception e) {
            throw new ManagerException(this, e);
        }
    }

    /**
     * Registers five separate listener instances, one each for the pre-delete, pre-store,
     * post-store, pre-modify and post-modify keys, all named with this class's name.
     */
    private void addEventListeners() {
        NavigationCriteriaServicePersistenceEventListener eventListener;
        eventListener = new NavigationCriteriaServicePersistenceEventListener(CLASSNAME);
        this.getManagerService().addEventListener(eventListener, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));
        eventListener = new NavigationCriteriaServicePersistenceEventListener(CLASSNAME);
        this.getManagerService().addEventListener(eventListener, PersistenceManagerEvent.generateEventKey("PRE_STORE"));
        eventListener = new NavigationCriteriaServicePersistenceEventListener(CLASSNAME);
        this.getManagerService().addEventListener(eventListener, PersistenceManagerEvent.generateEventKey("POST_STORE"));
        eventListener = new NavigationCriteriaServicePersistenceEventListener(CLASSNAME);
        this.getManagerService().addEventListener(eventListener, PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));
        eventListener = new NavigationCriteriaServicePersistenceEventListener(CLASSNAME);
        this.getManagerService().addEventListener(eventListener, PersistenceManagerEvent.generateEventKey("POST_MODIFY"));

    }

    @Override
    public String[] getRequiredCollectionModifiers(NavigationCriteria navCriteria) {
        if (navCriteria == null || navCriteria.getFilters() == null) {
            return null;
        }
        Collection<String> modifiers = new HashSet<String>();
        for (NavigationFilter2 filter : navCriteria.getFilters()) {
            String[] theseModifiers = null;
            // A filter with no registered delegate contributes nothing and only produces a
            // warning.
            NavigationFilterDelegate2 theDelegate = filterDelegateFactory.getDelegate(filter);
            if (theDelegate != null) {
                theseModifiers = theDelegate.getRequiredCollectionModifiers();
            } else {
                log.warn("Cannot get required collection modifiers for this filter as it has no delegate registered: " + filter);
            }
            if (theseModifiers != null) {
                modifiers.addAll(Arrays.asList(theseModifiers));
            }
        }
        return modifiers.toArray(new String[0]);
    }

    @Override
    public NavigationCriteria getDefaultNavigationCriteria(WTCollection seeds, NavCriteriaContext context) throws WTException {
        if (seeds == null) {
            seeds = CollectionsHelper.EMPTY_COLLECTION;
        }
        if (context == null) {
            context = new NavCriteriaContext();
        }
        if (context.getSeeds() == null || context.getSeeds().size() == 0) {
            context.setSeeds(seeds);
        }
        // Derived parameters must be computed before the applicable type is read for the delegate
        // lookup below.
        context.calculateDerivedParameters();

        GetDefaultNavCriteriaDelegate delegate = getDefaultNCDelegateFactory.getDelegate(context.getApplicableTypeOrDefault());
        if (delegate == null) {
            if (log.isDebugEnabled()) {
                log.debug("No delegate found to get default NC for '" + context.getApplicableTypeOrDefault().getName() + "', using default delegate.");
            }
            // With no delegate registered for the type, the generic default delegate is used, so a
            // missing registration never fails this method.
            delegate = new DefaultGetDefaultNavCriteriaDelegate();
        }
        // The context's seeds are passed, which differ from the argument when the context already
        // held seeds.
        NavigationCriteria nc = (NavigationCriteria) delegate.getDefaultNavCriteria(context.getSeeds(), context);
        try {
            // The applicable type is copied from the context only when the delegate left it unset,
            // so a type chosen by the delegate is kept.
            if ((nc != null) && (nc.getApplicableType() == null) && (context.getApplicableType() != null)) {
                nc.setApplicableType(context.getApplicableType().getName());
            }

            if (nc != null) {
                // The apply-to-top flag always comes from the preference and overrides whatever
                // the delegate set.
                nc.setApplyToTopLevelObject(getApplyToTopDefault(context));
            }

            return nc;
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Looks up the value of the APPLY_CONFIG_SPEC preference.
     *
     * @return ApplyConfigSpecToTopLevelObject
     */
    private boolean getApplyToTopDefault(NavCriteriaContext context) {

        // The preference is read in the context's container, falling back to the session user's
        // organization container when the context names none; if neither exists the lookup
        // proceeds with a null container.
        WTContainerRef containerRef = context.getContainerRef();
        boolean applyConfigSpecToTopLevelObject = false;

        try {
            WTUser user = (WTUser) SessionHelper.getPrincipal();
            if ((containerRef == null) && (user.getOrganization() != null)) {
                containerRef = WTContainerHelper.service.getOrgContainerRef(user.getOrganization());
            }
            Object result = PreferenceHelper.service.getValue(containerRef, "APPLY_CONFIG_SPEC", "WINDCHILL", user);
            if (log.isDebugEnabled()) {
                log.debug("Value of 'APPLY_CONFIG_SPEC' preference: " + result);
            }
            // A missing value keeps the default of false; a WTException during lookup is logged
            // and also yields false, so callers never see an error from this method.
            if (result != null) {
                applyConfigSpecToTopLevelObject = ((Boolean) result).booleanValue();
            }

        } catch (WTException e) {
            log.warn("Exception when trying to obtain value of the 'APPLY_CONFIG_SPEC' preference.", e);
        }
        return applyConfigSpecToTopLevelObject;
    }

    @Override
    public NavigationCriteria getUserDefaultNavigationCriteria(WTCollection seeds, NavCriteriaContext context) throws WTException {

        if (context == null || seeds == null || (seeds.size() < 1)) {
            return null;
        }

        String appName = context.getApplicationName();
        String seed = (String) context.getMap().get("isWorkSpaceContext");
        Object object = seeds.toArray()[0];

        if (log.isDebugEnabled()) {
            log.debug("getUserDefinedDefaultNavigationCriteria: appName: " + appName + " object:" + object
                    + " isWorkSpaceContext:" + seed);
        }
        if (object instanceof ObjectReference) {
            // A reference seed is resolved to its object so that the EPMDocument check sees the
            // real type.
            object = ((ObjectReference) object).getObject();
        }
        if (object instanceof EPMDocument && Boolean.valueOf(seed)) {
            return null;
        }

        String userDefinedDefaultOid = getUserDefaultNavCriteriaId(context);
        NavigationCriteria ncObj = null;
        // An empty stored id, which is what a cleared entry leaves behind, counts as no default.
        if (userDefinedDefaultOid != null && !userDefinedDefaultOid.equals("")) {
            // The id is placed in the context map because unsetUserDefaultNavCriteria reads it
            // from there; it is removed again below so the map ends up as it came in.
            context.getMap().put("userDefaultFilterOid", userDefinedDefaultOid);
            ReferenceFactory refFactFinal = new ReferenceFactory();
            WTReference userNCRef = refFactFinal.getReference(userDefinedDefaultOid);
            if (userNCRef != null) {
                ObjectIdentifier userNCOid = (ObjectIdentifier) userNCRef.getKey();
                // The persistence manager is queried by identifier first to learn whether the
                // stored criteria still exists before it is dereferenced.
                Persistable per = PersistentObjectManager.getPom().query(userNCOid);
                if (per != null) {
                    ncObj = (NavigationCriteria) refFactFinal.getReference(userDefinedDefaultOid).getObject();
                    WTUser curUser = (WTUser) SessionHelper.manager.getPrincipal();
                    // A criteria owned by someone else and not shared to all is no longer usable,
                    // so the preference entry is cleared and null returned; the same happens when
                    // the object no longer exists.
                    if ((!ncObj.getOwner().equals(curUser)) && (!ncObj.isSharedToAll())) {
                        unsetUserDefaultNavCriteria(context);
                        ncObj = null;
                    }
                } else {
                    unsetUserDefaultNavCriteria(context);
                    ncObj = null;
                }
            }
            context.getMap().remove("userDefaultFilterOid");
        }
        if (log.isDebugEnabled()) {
            log.debug("getUserDefinedDefaultNavigationCriteria: nc: " + ncObj);
        }

        if (ncObj != null) {
            // A deep copy with fresh persist info is returned, so edits by the caller do not
            // change the stored default.
            ncObj = getDeepCopy(ncObj);
        }
        return ncObj;
    }

    @Override
    public void setUserDefaultNavCriteria(NavCriteriaContext context) throws WTException {
        String appName = context.getApplicationName();
        String userDefaultFilterOid = (String) context.getMap().get("userDefaultFilterOid");
        if ((appName == null) || (userDefaultFilterOid == null)) {
            return;
        }

        updateUserDefaultNavCritieriaPref(userDefaultFilterOid, appName);
    }

    @Override
    public void unsetUserDefaultNavCriteria(NavCriteriaContext context) throws WTException {
        String appName = context.getApplicationName();
        String userDefaultFilterOid = (String) context.getMap().get("userDefaultFilterOid");

        if ((appName == null) || (userDefaultFilterOid == null)) {
            return;
        }
        String prefFilterOid = getUserDefaultNavCriteriaId(context);
        if (prefFilterOid != null && userDefaultFilterOid.equals(prefFilterOid)) {
            updateUserDefaultNavCritieriaPref("", appName);
        }
    }

    /**
     * Reads the user's default-filter preference, rewrites the application's entry, and writes the
     * whole string back for the session user.
     */
    private void updateUserDefaultNavCritieriaPref(String userDefaultFilterOid, String appName) throws WTException {
        WTUser user = (WTUser) SessionHelper.manager.getPrincipal();

        String preferenceValue = (String) PreferenceHelper.service.getValue(user, "/com/ptc/expansionui/server/defaultfilter", "WINDCHILL");
        String updatedPrefValue = replaceFilterStrWithNewFilter(preferenceValue, userDefaultFilterOid, appName);
        PreferenceHelper.service.setValue("/com/ptc/expansionui/server/defaultfilter", updatedPrefValue, user);
        if (log.isDebugEnabled()) {
            log.debug("Preference Value for /com/ptc/expansionui/server/defaultfilter set to : " + updatedPrefValue);
        }
    }

    /**
     * The preference holds ";"-separated "appName=oid" entries. If an entry of appName occurs, each non-empty
     * entry is rewritten with a leading ";": "A=1;B=2" with app B and oid 5 gives ";A=1;B=5".
     * Otherwise the entry is appended: "A=1" with app C and oid 7 gives "A=1;C=7".
     */
    private String replaceFilterStrWithNewFilter(String filterPrefStr, String userFilterOid, String appName) {

        StringBuilder updatedFilterStrBuilder = new StringBuilder();
        // Prefixing ";" lets an entry at the very start match and stops a longer name that ends in
        // appName from matching; for example app B is not found in "XB=1".
        if ((";" + filterPrefStr).indexOf(";" + appName + "=") >= 0) {
            String[] appFilterSplitedStrs = filterPrefStr.split(";");
            for (String str : appFilterSplitedStrs) {
                if (!str.equals("")) {
                    updatedFilterStrBuilder.append(";");
                    // Only the text before the first "=" is compared, so the matching entry's old
                    // oid is dropped and the new one written in its place.
                    if (str.split("=")[0].equals(appName)) {
                        String[] thisApp = new String[2];
                        if (str.split("=")[0].equals(appName)) {
                            thisApp[0] = appName;
                            thisApp[1] = userFilterOid;
                        }
                        updatedFilterStrBuilder.append(thisApp[0]).append("=").append(thisApp[1]);
                    } else {
                        updatedFilterStrBuilder.append(str);
                    }
                }
            }
        } else {
            // When no preference value exists yet, no separator is added and the result is just
            // "appName=oid", for example "C=7".
            if (filterPrefStr != null) {
                updatedFilterStrBuilder.append(filterPrefStr).append(";");
            }
            updatedFilterStrBuilder.append(appName).append("=").append(userFilterOid);
        }
        return updatedFilterStrBuilder.toString();
    }

    /**
     * Takes the entry of the application name ("appName="), skips past its "=", and cuts at the
     * following ";". With ";A=1;B=5" and app B this returns "5". With "B=;A=1" it returns an empty
     * string, which callers treat as no default.
     */
    @Override
    public String getUserDefaultNavCriteriaId(NavCriteriaContext context) throws WTException {
        if (context == null) {
            return null;
        }
        String appName = context.getApplicationName();
        if (appName == null) {
            if (log.isDebugEnabled()) {
                log.debug("Context must have application name field set " + context);
            }
            return null;
        }
        WTUser user = (WTUser) SessionHelper.manager.getPrincipal();

        String preferenceValue = (String) PreferenceHelper.service.getValue(user, "/com/ptc/expansionui/server/defaultfilter", "WINDCHILL");

        if (preferenceValue != null) {
            // Searching the ";"-prefixed string shifts every index by one, so the match position
            // points straight at appName in the unprefixed value: ";A=1;B=5" finds ";B=" at 4, and
            // "A=1;B=5".substring(4) is "B=5".
            int startIndex = (";" + preferenceValue).indexOf(";" + appName + "=");
            if (startIndex >= 0) {
                String prefVal = preferenceValue.substring(startIndex);
                // The first "=" here belongs to this entry, because the substring starts at its
                // name.
                prefVal = prefVal.substring(prefVal.indexOf("=") + 1);
                int endIndex = prefVal.indexOf(";");
                if (endIndex >= 0) {
                    prefVal = prefVal.substring(0, endIndex);
                }
                return prefVal;
            }
        }
        return null;
    }

    @Override
    public String cacheNavigationCriteria(NavigationCriteria navCriteria, NavCriteriaCacheId cacheId) throws WTException {
        NavCriteriaCache cache = new NavCriteriaCache(cacheId);
        try {
            dispatchLaunchEvent(cacheId.getCookieType());
        } catch (Exception e) {

        }
        return cache.cache(navCriteria);
    }

    @Override
    public String cacheNavigationCriteria(String cacheKey, NavigationCriteria navCriteria, NavCriteriaCacheId cacheId) throws WTException {
        if (cacheKey == null) {
            return cacheNavigationCriteria(navCriteria, cacheId);
        } else {
            updateCachedNavigationCriteria(cacheKey, navCriteria, cacheId);
            return cacheKey;
        }
    }

    @Override
    public NavigationCriteria getCachedNavigationCriteria(String cacheKey, NavCriteriaCacheId cacheId) throws WTException {
        NavCriteriaCache cache = new NavCriteriaCache(cacheId);
        return cache.get(cacheKey);
    }

    @Override
    public void updateCachedNavigationCriteria(String cacheKey, NavigationCriteria navCriteria, NavCriteriaCacheId cacheId) throws WTException {
        NavCriteriaCache cache = new NavCriteriaCache(cacheId);
        cache.put(cacheKey, navCriteria);
    }

    @Override
    public void removeCachedNavigationCriteria(String cacheKey, NavCriteriaCacheId cacheId) throws WTException {
        NavCriteriaCache cache = new NavCriteriaCache(cacheId);
        cache.remove(cacheKey);
    }

    @Override
    public String getJSONFromNavigationCriteria(NavigationCriteria navCriteria) throws WTException {
        return jsonHelper.getJSONFromNavigationCriteria(navCriteria);
    }

    @Override
    public NavigationCriteria getNavigationCriteriaFromJSON(String json) throws WTException {
        return updateNavigationCriteriaFromJSON(new NavigationCriteria(), json);
    }

    @Override
    public NavigationCriteria updateNavigationCriteriaFromJSON(NavigationCriteria navCriteria, String json) throws WTException {
        return jsonHelper.updateNavigationCriteriaFromJSON(navCriteria, json);
    }

    @Override
    public NavigationCriteria saveNavigationCriteria(NavigationCriteria navCriteria) throws WTException {
        return (NavigationCriteria) saveNavigationCriterias(CollectionsHelper.singletonWTList(navCriteria)).persistableIterator().next();
    }

    @Override
    public WTCollection saveNavigationCriterias(WTCollection navCriteriaColl) throws WTException {
        if (navCriteriaColl.isEmpty()) {
            return navCriteriaColl;
        }

        if (log.isDebugEnabled()) {
            log.debug("Begin saving navigation criterias: " + navCriteriaColl);
        }

        WTCollection result;
        Transaction transaction = null;
        try {
            transaction = new Transaction();
            transaction.start();

            // Owners are filled in before the save so that the stored rows carry them.
            persistenceHelper.populateOwners(navCriteriaColl);

            // The save key sits in the transaction's global map only for the span of the save,
            // where the listener class that defines it can find it; the finally block removes it
            // even on failure.
            Transaction.getGlobalMap().put(NavigationCriteriaServicePersistenceEventListener.SAVE_NAV_CRITERIA_KEY, NavigationCriteriaServicePersistenceEventListener.SAVE_NAV_CRITERIA_KEY);
            result = PersistenceHelper.manager.save(navCriteriaColl);

            // Related data is saved from the returned, persisted objects rather than from the
            // input collection.
            persistenceHelper.saveRelatedData(result);

            transaction.commit();
            // Clearing the variable after commit tells the finally block not to roll back; an
            // exception before this point leaves it set, and the whole save is undone.
            transaction = null;

        } finally {
            if (transaction != null) {
                transaction.rollback();
            }
            Transaction.getGlobalMap().remove(NavigationCriteriaServicePersistenceEventListener.SAVE_NAV_CRITERIA_KEY);
        }

        if (log.isDebugEnabled()) {
            log.debug("Completed saving navigation criterias: " + result);
        }
        return result;
    }

    @Override
    public NavigationCriteria deleteNavigationCriteria(NavigationCriteria navCriteria) throws WTException {
        return (NavigationCriteria) deleteNavigationCriterias(CollectionsHelper.singletonWTSet(navCriteria)).persistableIterator().next();
    }

    @Override
    public WTSet deleteNavigationCriterias(WTSet navCriteriaColl) throws WTException {
        if (navCriteriaColl.isEmpty()) {
            return navCriteriaColl;
        }

        if (log.isDebugEnabled()) {
            log.debug("Begin deleting navigation criterias: " + navCriteriaColl);
        }

        WTSet result;
        Transaction transaction = null;
        try {
            transaction = new Transaction();
            transaction.start();

            // Dependent config specs and filters are deleted before the criteria themselves, all
            // within the same transaction.
            persistenceHelper.deleteConfigSpecs(navCriteriaColl);
            persistenceHelper.deleteFilters(navCriteriaColl);

            // The delete key is set only around the delete call and removed in the finally block,
            // whether or not the commit succeeded.
            Transaction.getGlobalMap().put(NavigationCriteriaServicePersistenceEventListener.DELETE_NAV_CRITERIA_KEY, NavigationCriteriaServicePersistenceEventListener.DELETE_NAV_CRITERIA_KEY);
            result = (WTSet) PersistenceHelper.manager.delete(navCriteriaColl);

            transaction.commit();
            transaction = null;

        } finally {
            if (transaction != null) {
                transaction.rollback();
            }
            Transaction.getGlobalMap().remove(NavigationCriteriaServicePersistenceEventListener.DELETE_NAV_CRITERIA_KEY);
        }

        if (log.isDebugEnabled()) {
            log.debug("Completed deleting navigation criterias: " + result);
        }
        return result;
    }

    @Override
    public void deleteFilter(NavigationFilter2 filter) throws WTException {
        if (filter != null) {
            deleteFilters(CollectionsHelper.singletonWTSet(filter));
        }
    }

    @Override
    public void deleteFilters(WTSet filterCollection) throws WTException {
        persistenceHelper.deleteFilters(filterCollection.subCollection(NavigationFilter2.class));
    }

    @Override
    public NavigationCriteria getPopulatedNavigationCriteria(NavigationCriteria navCriteria) throws WTException {
        populateConfigSpecs(navCriteria);
        populateNavigationFilters(navCriteria);
        return navCriteria;
    }

    @Override
    public NavigationCriteria populateConfigSpecs(NavigationCriteria navCriteria) throws WTException {
        if (navCriteria == null) {
            return null;
        }
        // Replaces whatever config spec list the object held with the one the server helper reads.
        navCriteria.setConfigSpecs(NavigationCriteriaServerHelper.getConfigSpecs(navCriteria));
        return navCriteria;
    }

    @Override
    public NavigationCriteria populateNavigationFilters(NavigationCriteria navCriteria) throws WTException {
        if (navCriteria == null) {
            return null;
        }
        try {
            // The filter list is reset first, so an unsaved criteria with no object identifier
            // ends up with an empty list, and a saved one holds exactly the filters stored for it.
            navCriteria.setFilters(new ArrayList());
            if (PersistenceHelper.getObjectIdentifier(navCriteria) != null) {
                QuerySpec qs = new QuerySpec();
                int idx = qs.appendClassList(NavigationFilter2.class, true);
                // Matches the filters whose criteria reference points at this criteria's id.
                qs.appendWhere(new SearchCondition(NavigationFilter2.class, "navCriteriaReference.key.id", "=", navCriteria.getPersistInfo().getObjectIdentifier().getId()), new int[]{idx});

                QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
                while (qr.hasMoreElements()) {
                    // Each row is an array with one selected class, so element 0 is the filter.
                    NavigationFilter2 f = (NavigationFilter2) ((Persistable[]) qr.nextElement())[0];
                    navCriteria.getFilters().add(f);

                    NavigationFilterDelegate2 delegate = filterDelegateFactory.getDelegate(f);
                    if (delegate != null) {
                        // The delegate loads the filter's remaining stored state; without a
                        // delegate the filter stays in the list only partly filled.
                        delegate.retrieveFromDB(f);
                    } else {
                        log.warn("Cannot fully populate this filter as it has no delegate registered: " + f);
                    }
                }
            }
            return navCriteria;
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    @Override
    public NavigationCriteria getDeepCopy(NavigationCriteria navCriteria) throws WTException {
        return getDeepCopy(navCriteria, null);
    }

    @Override
    public NavigationCriteria getDeepCopy(NavigationCriteria navCriteria, WTContainerRef container) throws WTException {
        Object object = null;
        try {
            List<ConfigSpec> configSpecs = navCriteria.getConfigSpecs();
            Collection<NavigationFilter2> filters = navCriteria.getFilters();

            NavigationCriteria result = (NavigationCriteria) new PersistenceCloner(navCriteria).getClone();
            // New persist info detaches the clone from the source's stored identity.
            result.setPersistInfo(PersistInfo.newPersistInfo());

            List<ConfigSpec> newConfigSpecs = new ArrayList<ConfigSpec>(configSpecs.size());
            for (ConfigSpec configSpec : configSpecs) {
                ConfigSpec newConfigSpec = null;
                if (configSpec instanceof PersistableConfigSpec) {
                    newConfigSpec = (ConfigSpec) new PersistenceCloner((PersistableConfigSpec) configSpec).getClone();
                    ((PersistableConfigSpec) newConfigSpec).setPersistInfo(PersistInfo.newPersistInfo());
                } else {
                    try {
                        // A non-persistable spec is recreated with its no-argument constructor and
                        // filled through an externalization round trip; any failure becomes a
                        // WTException.
                        newConfigSpec = (ConfigSpec) configSpec.getClass().newInstance();
                        copy(configSpec, newConfigSpec);
                    } catch (Exception ee) {
                        throw new WTException(ee);
                    }
                }

                if (newConfigSpec != null) {
                    newConfigSpecs.add(newConfigSpec);
                }
            }
            result.setConfigSpecs(newConfigSpecs);

            Collection<NavigationFilter2> newfilters = new ArrayList<NavigationFilter2>();
            for (NavigationFilter2 filter : filters) {
                NavigationFilter2 newFilter = null;
                NavigationFilterDelegate2 delegate = filterDelegateFactory.getDelegate(filter);
                if (delegate != null) {
                    // The delegate copies the filter and receives the target container; filters
                    // with no delegate, or whose delegate returns null, are left out of the copy.
                    newFilter = delegate.deepCopy(filter, container);
                } else {
                    log.warn("Cannot copy this filter as it has no delegate registered: " + filter);
                }

                if (newFilter != null) {
                    // Each copied filter is pointed at the new criteria instead of the source.
                    newFilter.setNavCriteria(result);
                    newfilters.add(newFilter);
                }
            }
            result.setFilters(newfilters);

            return result;
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    @Override
    public NavigationCriteria copyNavCriteria(NavigationCriteria master, NavigationCriteria slave) throws WTException {
        return copyNavCriteria(master, slave, null);
    }

    @Override
    public NavigationCriteria copyNavCriteria(NavigationCriteria master, NavigationCriteria slave, WTContainerRef container) throws WTException {
        try {
            NavigationCriteria clonedMaster = getDeepCopy(master, container);
            clonedMaster.setPersistInfo(slave.getPersistInfo());
            copy(clonedMaster, slave);
            return slave;
        } catch (Exception e) {
            if (e instanceof WTException) {
                throw (WTException) e;
            }
            throw new WTException(e);
        }
    }

    @Override
    public WTCollection getOwnedNavigationCriterias(NavigationCriteriaOwner owner) throws WTException {
        return getOwnedNavigationCriterias(owner, false);
    }

    @Override
    public WTCollection getOwnedNavigationCriterias(NavigationCriteriaOwner owner, boolean loadCompletelyFilledObjects) throws WTException {
        WTCollection result = (WTCollection) getOwnedNavigationCriterias(CollectionsHelper.singletonWTList(owner), loadCompletelyFilledObjects).get(owner);
        return result == null ? CollectionsHelper.EMPTY_COLLECTION : result;
    }

    @Override
    public WTKeyedMap getOwnedNavigationCriterias(WTCollection ownerColl) throws WTException {
        return getOwnedNavigationCriterias(ownerColl, false);
    }

    @Override
    public WTKeyedMap getOwnedNavigationCriterias(WTCollection ownerColl, boolean loadCompletelyFilledObjects) throws WTException {
        if (ownerColl == null || ownerColl.isEmpty()) {
            return new WTKeyedHashMap(0);
        }

        WTKeyedMap resultMap;
        WTCollection ownerSubColl = ownerColl.subCollection(NavigationCriteriaOwner.class);
        if (ownerSubColl.size() != ownerColl.size() && log.isDebugEnabled()) {
            log.debug("getOwnedNavigationCriterias: non NavigationCriteriaOwners passed in, ignoring...");
        }

        QuerySpec qs = new QuerySpec();
        // The class is selected as a full object only when complete objects are wanted; otherwise
        // only its id column is added, so row element 0 is either the criteria or its id.
        int[] idx = new int[]{qs.appendClassList(NavigationCriteria.class, loadCompletelyFilledObjects)};

        if (!loadCompletelyFilledObjects) {
            qs.appendSelect(new ClassAttribute(NavigationCriteria.class, "thePersistInfo.theObjectIdentifier.id"), false);
        }
        // The owner's class name and id come back as row elements 1 and 2 and rebuild the owner
        // identifier that serves as the map key.
        qs.appendSelect(new ClassAttribute(NavigationCriteria.class, "ownerReference.key.classname"), false);
        qs.appendSelect(new ClassAttribute(NavigationCriteria.class, "ownerReference.key.id"), false);

        // Matches on the owner id alone, against the ids of the owners that passed the type check.
        qs.appendWhere(new SearchCondition(NavigationCriteria.class, "ownerReference.key.id", ownerSubColl.toIdArray()), idx);

        QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);

        resultMap = new WTKeyedHashMap(WTKeyedHashMap.getInitialCapacity(ownerSubColl.size()));
        try {
            while (qr.hasMoreElements()) {
                Object[] oa = (Object[]) qr.nextElement();
                ObjectIdentifier ownerOID = ObjectIdentifier.newObjectIdentifier(Class.forName((String) oa[1]), ((Number) oa[2]).longValue());
                WTCollection navCriteriaColl = (WTCollection) resultMap.get(ownerOID);
                if (navCriteriaColl == null) {
                    navCriteriaColl = new WTArrayList();
                    resultMap.put(ownerOID, navCriteriaColl);
                }

                if (loadCompletelyFilledObjects) {
                    NavigationCriteria navCriteria = (NavigationCriteria) oa[0];
                    // Complete mode also loads the specs and filters of each criteria, which costs
                    // extra lookups for every row.
                    getPopulatedNavigationCriteria(navCriteria);
                    navCriteriaColl.add(navCriteria);
                } else {
                    // In light mode each entry is a NavigationCriteria identifier built from the
                    // id column, not a loaded object.
                    navCriteriaColl.add(ObjectIdentifier.newObjectIdentifier(NavigationCriteria.class, ((Number) oa[0]).longValue()));
                }
            }
        } catch (ClassNotFoundException c) {
            throw new WTException(c);
        }

        // Connects the map's keys to the owner objects passed in; the single-owner overload looks
        // its result up by the owner object.
        resultMap.wtKeySet().connectAll(ownerColl, false);
        return resultMap;
    }

    @Override
    public void hideNavCriteria(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException {
        if (navCriteriaOIDs == null || navCriteriaOIDs.isEmpty()) {
            return;
        }

        WTUser currentUser = (WTUser) SessionHelper.manager.getPrincipal();
        long currentUserId = currentUser.getPersistInfo().getObjectIdentifier().getId();
        long[] navCriteriaIds = new WTArrayList(navCriteriaOIDs).toIdArray();

        QuerySpec qs = new QuerySpec(ShowNavCriteriaLink.class);

        qs.appendWhere(new SearchCondition(ShowNavCriteriaLink.class, "roleAObjectRef.key.id", "=", currentUserId), new int[]{0});
        qs.appendAnd();
        // The two conditions are joined with AND: role A must be the session user and role B one
        // of the given criteria.
        qs.appendWhere(new SearchCondition(ShowNavCriteriaLink.class, "roleBObjectRef.key.id", navCriteriaIds), new int[]{0});

        QueryResult result = PersistenceHelper.manager.find((StatementSpec) qs);
        while (result.hasMoreElements()) {
            PersistenceHelper.manager.delete((Persistable) result.nextElement());
        }
    }

    @Override
    public void showNavCriteria(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException {
        if (navCriteriaOIDs == null || navCriteriaOIDs.isEmpty()) {
            return;
        }

        WTUser currentUser = (WTUser) SessionHelper.manager.getPrincipal();
        ReferenceFactory rf = new ReferenceFactory();

        for (ObjectIdentifier navCriteriaOID : navCriteriaOIDs) {
            // Each identifier is resolved to its criteria through a string reference before the
            // link is built.
            ShowNavCriteriaLink link = ShowNavCriteriaLink.newShowNavCriteriaLink(currentUser, (NavigationCriteria) rf.getReference(navCriteriaOID.getStringValue()).getObject());
            PersistenceHelper.manager.save(link);
        }
    }

    @Override
    public void toggleShowHideNavCriteria(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException {
        if (navCriteriaOIDs == null || navCriteriaOIDs.isEmpty()) {
            return;
        }

        WTUser currentUser = (WTUser) SessionHelper.manager.getPrincipal();
        Collection<ObjectIdentifier> navCriteriaToHide = new ArrayList<ObjectIdentifier>();
        Collection<ObjectIdentifier> navCriteriaToShow = new ArrayList<ObjectIdentifier>();

        for (ObjectIdentifier navCriteriaOID : navCriteriaOIDs) {
            if (NavigationCriteriaServerHelper.isShowNavCriteriaLinkExists(currentUser, navCriteriaOID)) {
                navCriteriaToHide.add(navCriteriaOID);
            } else {
                navCriteriaToShow.add(navCriteriaOID);
            }
        }

        hideNavCriteria(navCriteriaToHide);
        showNavCriteria(navCriteriaToShow);
    }

    @Override
    public void toggleSharedToAll(Collection<ObjectIdentifier> navCriteriaOIDs) throws WTException {
        if (navCriteriaOIDs == null || navCriteriaOIDs.isEmpty()) {
            return;
        }

        WTUser currentUser = (WTUser) SessionHelper.manager.getPrincipal();
        WTCollection navCriteriaColl = new WTArrayList(navCriteriaOIDs);

        try {
            for (NavigationCriteria nc : (Collection<NavigationCriteria>) navCriteriaColl.persistableCollection()) {
                if (!PersistenceHelper.isEquivalent(currentUser, nc.getOwner())) {
                    throw new WTException(RESOURCE, "CANNOT_TOGGLE_SHARED", null);
                }

                nc.setSharedToAll(!nc.isSharedToAll());
            }
            // Saving through saveNavigationCriterias commits all the toggles in its single
            // transaction.
            saveNavigationCriterias(navCriteriaColl);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * These overloads forward to the helper service, moving the container to the front and passing
     * null for any argument that is not taken here.
     */
    @Override
    public Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTUser user, boolean includeUserSharedNC, boolean includeOrgSharedNC)
            throws WTException {
        return NavigationFilterHelper.service.listNavigationCriteriaWithVisibility(null, user, includeUserSharedNC, includeOrgSharedNC, null);
    }

    @Override
    public Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTUser user, WTContainerRef container, boolean includeUserSharedNC,
            boolean includeOrgSharedNC) throws WTException {
        return NavigationFilterHelper.service.listNavigationCriteriaWithVisibility(container, user, includeUserSharedNC, includeOrgSharedNC, null);
    }

    @Override
    public Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTUser user, WTContainerRef container, String token, boolean includeUserSharedNC,
            boolean includeOrgSharedNC) throws WTException {
        return NavigationFilterHelper.service.listNavigationCriteriaWithVisibility(container, user, token, includeUserSharedNC, includeOrgSharedNC, null);
    }

    @Override
    public Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, String token, boolean includeUserSharedNC,
                                                                                 boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates, boolean filterOwned) throws WTException {
        return NavigationFilterHelper.service.listNavigationCriteriaWithVisibility(container, user, token, includeUserSharedNC, includeOrgSharedNC, restrictToTemplates,
                filterOwned);
    }

    @Override
    public Map<NavigationCriteria, Boolean> listNavigationCriteriaWithVisibility(WTContainerRef container, WTUser user, String token, boolean includeUserSharedNC,
                                                                                 boolean includeOrgSharedNC, Set<FilterTemplate> restrictToTemplates, boolean filterOwned,
                                                                                 boolean filterInherited) throws WTException {
        return NavigationFilterHelper.service.listNavigationCriteriaWithVisibility(container, user, token, includeUserSharedNC, includeOrgSharedNC,
                restrictToTemplates, filterOwned, filterInherited);
    }

    @Override
    public NavigationCriteria getNavigationCriteria(String name) throws WTException {
        return getNavigationCriteria(name, false);
    }

    @Override
    public NavigationCriteria getNavigationCriteria(String name, boolean populated) throws WTException {
        return getNavigationCriteria(name, SessionHelper.manager.getPrincipal(), populated);
    }

    @Override
    public NavigationCriteria getNavigationCriteria(String name, WTObject owner) throws WTException {
        return getNavigationCriteria(name, owner, false);
    }

    @Override
    public NavigationCriteria getNavigationCriteria(String name, WTObject owner, boolean populated) throws WTException {
        NavigationCriteria result = null;
        QuerySpec qSpec = new QuerySpec(NavigationCriteria.class);
        qSpec.appendWhere(new SearchCondition(NavigationCriteria.class, "name", "=", name), new int[]{0});
        qSpec.appendAnd();
        qSpec.appendWhere(
                new SearchCondition(NavigationCriteria.class, "ownerReference.key", "=", PersistenceHelper.getObjectIdentifier(owner)),
                new int[]{0});

        QueryResult qResult = PersistenceHelper.manager.find((StatementSpec) qSpec);
        while (qResult.hasMoreElements()) {
            result = (NavigationCriteria) qResult.nextElement();
            if (populated) {
                result = getPopulatedNavigationCriteria(result);
            }
        }

        return result;
    }

    @Override
    public Map<NavigationFilter2, FilterVerificationResult> verifyFilters(NavigationCriteria navCriteria, NavCriteriaContext context) throws WTException {
        Collection<NavigationFilter2> filters = navCriteria.getFilters();
        if (filters == null || filters.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No filters found on the navCriteria... exiting");
            }
            return Collections.emptyMap();
        }

        Map<NavigationFilter2, FilterVerificationResult> results = new HashMap<NavigationFilter2, FilterVerificationResult>(WTKeyedHashMap.getInitialCapacity(filters
                .size()));
        for (NavigationFilter2 filter : filters) {
            NavigationFilterDelegate2 delegate = filterDelegateFactory.getDelegate(filter);
            if (delegate != null) {
                FilterVerificationResult result = (FilterVerificationResult) delegate.verifyFilter(filter, navCriteria, context);
                if (result != null) {
                    results.put(filter, result);
                } else {
                    log.warn("No results returned from verifying this filter: " + filter);
                }
            } else {
                log.warn("Cannot verify this filter as it has no delegate registered: " + filter);
            }
        }
        return results;
    }

    @Override
    public Map<ConfigSpec, ConfigSpecVerificationResult> verifyConfigSpecs(NavigationCriteria navCriteria, NavCriteriaContext context) throws WTException {
        Collection<ConfigSpec> configSpecs = navCriteria.getConfigSpecs();
        if (configSpecs == null || configSpecs.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No config specs found on the navCriteria... exiting");
            }
            return Collections.emptyMap();
        }

        Map<ConfigSpec, ConfigSpecVerificationResult> results = new HashMap<ConfigSpec, ConfigSpecVerificationResult>(
                WTKeyedHashMap.getInitialCapacity(configSpecs.size()));
        for (ConfigSpec configSpec : configSpecs) {
            PersistableConfigSpecDelegate delegate = configSpecDelegateFactory.getDelegate(configSpec);
            if (delegate != null) {
                ConfigSpecVerificationResult result = (ConfigSpecVerificationResult) delegate.verifyConfigSpec(configSpec, navCriteria, context);
                if (result != null) {
                    results.put(configSpec, result);
                } else {
                    log.warn("No results returned from verifying this config spec: " + configSpec);
                }
            } else {
                log.warn("Cannot verify this config spec as it has no delegate registered: " + configSpec);
            }
        }
        return results;
    }

    @Override
    public NavCriteriaComparisonResult compare(NavigationCriteria navCriteria1, NavigationCriteria navCriteria2) throws WTException {

        DefaultNavCriteriaComparisonResult result = new DefaultNavCriteriaComparisonResult();

        if (navCriteria1 == null || navCriteria2 == null) {
            if (navCriteria1 == null && navCriteria2 == null) {
                WTMessage message = new WTMessage(RESOURCE, "NON_NULL_ARG_REQIRED", null);
                throw new IllegalArgumentException(message.getLocalizedMessage());
            } else {
                result.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "type"));
            }
        } else {
            if (PersistenceHelper.isPersistent(navCriteria1)) {
                // getPopulatedNavigationCriteria fills the given object in place, so the caller's
                // persisted argument is reloaded too.
                navCriteria1 = getPopulatedNavigationCriteria(navCriteria1);
            }
            if (PersistenceHelper.isPersistent(navCriteria2)) {
                navCriteria2 = getPopulatedNavigationCriteria(navCriteria2);
            }

            DefaultNavCriteriaComparisonResult configSpecAndFiltersComparison = compareConfigSpecAndFilterClassTypes(navCriteria1, navCriteria2);

            if (!PersistableConfigSpecDelegateHelper.equals(navCriteria1.getApplicableType(), navCriteria2.getApplicableType())) {
                configSpecAndFiltersComparison.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "applicableType"));
            }

            if (navCriteria1.isApplyToTopLevelObject() != navCriteria2.isApplyToTopLevelObject()) {
                configSpecAndFiltersComparison.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "applyToTopLevelObject"));
            }

            if (navCriteria1.isCentricity() != navCriteria2.isCentricity()) {
                configSpecAndFiltersComparison.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "centricity"));
            }

            if (navCriteria1.isUseDefaultForUnresolved() != navCriteria2.isUseDefaultForUnresolved()) {
                configSpecAndFiltersComparison.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "useDefaultForUnresolved"));
            }

            // In this branch the result created at the start is replaced by the spec and filter
            // comparison, which now also holds the attribute differences.
            result = configSpecAndFiltersComparison;
        }
        return result;
    }

    /**
     * Starts from the config spec comparison and adds the filter differences. Different total
     * counts record a missing or additional element plus an attribute difference. Equal counts
     * group the filters by concrete class and, for each class of the first criteria, compare the
     * counts and then the pairs in order.
     */
    private DefaultNavCriteriaComparisonResult compareConfigSpecAndFilterClassTypes(NavigationCriteria navCriteria1, NavigationCriteria navCriteria2) {
        DefaultNavCriteriaComparisonResult configSpecComparisonResult = compareConfigSpecs(navCriteria1, navCriteria2);

        Collection<NavigationFilter2> navFilters1 = navCriteria1.getFilters();
        Collection<NavigationFilter2> navFilters2 = navCriteria2.getFilters();

        if (navFilters1.size() == navFilters2.size()) {
            Map<Class, List<NavigationFilter2>> navFiltersMap1 = buildClassFilterMap(navFilters1);
            Map<Class, List<NavigationFilter2>> navFiltersMap2 = buildClassFilterMap(navFilters2);
            for (Map.Entry<Class, List<NavigationFilter2>> pair : navFiltersMap1.entrySet()) {
                List<NavigationFilter2> list1 = pair.getValue();
                List<NavigationFilter2> list2 = navFiltersMap2.get(pair.getKey());
                // For example, the first criteria holds two filters of class X and the second
                // holds one X and one Y; X's list in the second is shorter, so an attribute
                // difference and a missing-element difference are recorded.
                if (list2 != null && list2.size() != 0) {

                    if (list2.size() < list1.size()) {
                        configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "filters"));
                        configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.MISSING_ELEMENT, "filters"));
                    } else if (list2.size() > list1.size()) {
                        configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "filters"));
                        configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ADDITIONAL_ELEMENT, "filters"));
                    } else {
                        // Sizes are equal; compare the filters pairwise in order.
                        Iterator<NavigationFilter2> iter = list2.iterator();
                        for (NavigationFilter2 filter : pair.getValue()) {
                            NavigationFilter2 filter2 = iter.next();
                            NavigationFilterDelegate2 delegate = filterDelegateFactory.getDelegate(filter);
                            // A pair whose filter has no delegate is treated as equivalent.
                            if (delegate != null && !delegate.isEquivalent(filter, filter2)) {
                                configSpecComparisonResult.recordDifference(new NavCriteriaDifference(
                                        NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "filters"));
                            }
                        }
                    }
                } else {
                    // A class present in the first criteria but absent from the second counts as a
                    // missing element.
                    configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "filters"));
                    configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.MISSING_ELEMENT, "filters"));
                }
            }
        } else {
            if (navFilters1.size() > navFilters2.size()) {
                configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.MISSING_ELEMENT, "filters"));
            } else {
                configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ADDITIONAL_ELEMENT, "filters"));
            }
            configSpecComparisonResult.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "filters"));
        }
        return configSpecComparisonResult;
    }

    /**
     * Groups filters by concrete class and keeps the collection's iteration order within each
     * class, which the pairwise comparison relies on.
     */
    private Map<Class, List<NavigationFilter2>> buildClassFilterMap(Collection<NavigationFilter2> filters) {
        Map<Class, List<NavigationFilter2>> navFiltersMap = new HashMap();
        for (NavigationFilter2 filter : filters) {
            Class clazz = filter.getClass();
            List<NavigationFilter2> filtersList = (List) navFiltersMap.get(clazz);
            if (filtersList != null) {
                filtersList.add(filter);
            } else {
                filtersList = new ArrayList<NavigationFilter2>();
                filtersList.add(filter);
                navFiltersMap.put(clazz, filtersList);
            }
        }
        return navFiltersMap;
    }

    /**
     * Compares config spec lists. Different counts record only a missing or additional element,
     * without an attribute difference. Equal counts group the specs by class and, walking the
     * second criteria's classes, require the same number for each class and equivalent pairs at
     * each position; relative order is checked only if everything matched.
     */
    private DefaultNavCriteriaComparisonResult compareConfigSpecs(NavigationCriteria navCriteria1, NavigationCriteria navCriteria2) {
        DefaultNavCriteriaComparisonResult result = new DefaultNavCriteriaComparisonResult();
        List<ConfigSpec> configSpecs1 = navCriteria1.getConfigSpecs();
        List<ConfigSpec> configSpecs2 = navCriteria2.getConfigSpecs();
        if (configSpecs1.size() == configSpecs2.size()) {
            Map<Class, List<ConfigSpecAndOrder>> configSpec1 = buildConfigSpecAndOrderMap(configSpecs1);
            Map<Class, List<ConfigSpecAndOrder>> configSpec2 = buildConfigSpecAndOrderMap(configSpecs2);

            boolean configSpecMatches = true;
            for (Map.Entry<Class, List<ConfigSpecAndOrder>> pair : configSpec2.entrySet()) {
                List<ConfigSpecAndOrder> list1 = configSpec1.get(pair.getKey());
                List<ConfigSpecAndOrder> list2 = pair.getValue();

                // A class of the second criteria that the first lacks, or holds in a different
                // number, ends the whole scan with one attribute difference.
                if (list1 == null || list1.size() != list2.size()) {
                    configSpecMatches = false;
                    result.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "configSpecs"));
                    break;
                }

                int index = 0;
                for (ConfigSpecAndOrder t : list1) {
                    ConfigSpec config1 = t.getConfigSpec();
                    ConfigSpec config2 = list2.get(index++).getConfigSpec();
                    if (config1.getClass().equals(config2.getClass())) {
                        PersistableConfigSpecDelegate delegate = configSpecDelegateFactory.getDelegate(config1);
                        // A spec with no delegate is treated as equivalent to its same-class
                        // partner. A mismatch stops the check of this class only; the remaining
                        // classes are still scanned.
                        if (delegate != null && !delegate.isEquivalent(config1, config2)) {
                            configSpecMatches = false;
                            result.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "configSpecs"));
                            break;
                        }
                    } else {
                        configSpecMatches = false;
                        result.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ATTRIBUTE_VALUE, "configSpecs"));
                        break;
                    }
                }
            }

            if (configSpecMatches) {
                for (Map.Entry<Class, List<ConfigSpecAndOrder>> pair : configSpec2.entrySet()) {
                    List<ConfigSpecAndOrder> list1 = configSpec1.get(pair.getKey());
                    List<ConfigSpecAndOrder> list2 = pair.getValue();

                    // Order is checked only for classes that hold exactly one spec on each side.
                    // For example, the first has a part spec at position 0 and a document spec at
                    // 1, and the second has them swapped; the positions differ, so one
                    // collection-order difference is recorded and the scan stops.
                    if (list1.size() == list2.size() && list1.size() == 1) {
                        ConfigSpecAndOrder t1 = list1.get(0);
                        ConfigSpecAndOrder t2 = list2.get(0);
                        if (t1.getOrder() != t2.getOrder()) { // order has changed
                            result.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.COLLECTION_ORDER, "configSpecs"));
                            break;
                        }
                    }
                }
            }
        } else {
            if (configSpecs1.size() > configSpecs2.size()) {
                result.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.MISSING_ELEMENT, "configSpecs"));
            } else {
                result.recordDifference(new NavCriteriaDifference(NavCriteriaDifferenceType.ADDITIONAL_ELEMENT, "configSpecs"));
            }
        }
        return result;
    }

    private Map<Class, List<ConfigSpecAndOrder>> buildConfigSpecAndOrderMap(List<ConfigSpec> configSpecs) {
        // Lists each spec with its position under a class key. WTPartConfigSpec, EPMDocConfigSpec
        // and WTDocumentConfigSpec are keyed by the class of their active spec, so two such
        // wrappers whose active specs share a class also share a key; any other spec, or a wrapper
        // with no active spec, is keyed by its own class.
        Map<Class, List<ConfigSpecAndOrder>> configSpecMap = new HashMap<Class, List<ConfigSpecAndOrder>>();
        List<ConfigSpecAndOrder> list = new ArrayList<ConfigSpecAndOrder>();
        for (int i = 0; i < configSpecs.size(); i++) {
            ConfigSpec cs = configSpecs.get(i);
            ConfigSpec oneInspectedConfigSpec = null;
            if (cs instanceof WTPartConfigSpec) {
                oneInspectedConfigSpec = ((WTPartConfigSpec) cs).getActive();
            }

            if (cs instanceof EPMDocConfigSpec) {
                oneInspectedConfigSpec = ((EPMDocConfigSpec) cs).getActive();
            }

            if (cs instanceof WTDocumentConfigSpec) {
                oneInspectedConfigSpec = ((WTDocumentConfigSpec) cs).getActive();
            }

            if (oneInspectedConfigSpec != null) {
                List<ConfigSpecAndOrder> list2 = configSpecMap.get(oneInspectedConfigSpec.getClass());
                if (list2 == null) {
                    list2 = new ArrayList<ConfigSpecAndOrder>();
                }
                list2.add(new ConfigSpecAndOrder(cs, i));
                configSpecMap.put(oneInspectedConfigSpec.getClass(), list2);
            } else {
                List<ConfigSpecAndOrder> list2 = configSpecMap.get(cs.getClass());
                if (list2 == null) {
                    list2 = new ArrayList<ConfigSpecAndOrder>();
                }
                list2.add(new ConfigSpecAndOrder(cs, i));
                configSpecMap.put(cs.getClass(), list2);
            }
        }
        return configSpecMap;
    }

    /**
     * Copies state by writing the source's externalized form to an in-memory buffer and reading it
     * back into the target, so the target has to be able to read whatever the source writes.
     */
    private void copy(Externalizable source, Externalizable target) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        source.writeExternal(oos);
        oos.flush();
        byte[] data = baos.toByteArray();

        target.readExternal(new ObjectInputStream(new ByteArrayInputStream(data)));
    }

    /**
     * Pairs a config spec with its index in the original list, so that order changes can still be
     * detected after grouping by class.
     */
    private class ConfigSpecAndOrder {
        ConfigSpec configSpec;
        int order;

        public ConfigSpec getConfigSpec() {
            return this.configSpec;
        }

        public int getOrder() {
            return this.order;
        }

        ConfigSpecAndOrder(ConfigSpec c, int i) {
            this.configSpec = c;
            this.order = i;
        }
    }

    /**
     * Cookie-type fragments that decide which launch event is sent when criteria are cached.
     */
    private static final String MPSE = "ptc.cust.ProductStructureExplorer";
    private static final String MRE = "ptc.cust.ResourceExplorer";
    private static final String MSE = "ptc.cust.StandardExplorer";
    private static final String PPE = "ptc.cust.ProcessPlanExplorer";
    private static final String MRB = "com.ptc.windchill.mpml.mrb.MRB";
    private static final String PPB = "com.ptc.windchill.mpml.ppb.PPB";
    private static final String MAPSB = "com.ptc.windchill.enterprise.associativity.part.mpml.mapsb.MAPSB_UPSTREAM";
    private static final String SPSE = "ptc.cust.sis.ProductStructureExplorer";
    private static final String SAPSB = "com.ptc.arbortext.windchill.sapsb.client.SAPSB_UPSTREAM";
    private static final String PSE = "ptc.pdm.ProductStructureExplorer";

    /**
     * Chooses a launch event by substring checks on the cookie type. The checks run in sequence
     * and a later match replaces an earlier one, so a type that matches both the first group and
     * the last group sends LAUNCH_MPMLINK. A null type or no match sends nothing.
     */
    private void dispatchLaunchEvent(String cookieType) throws WTException {
        if (cookieType == null) {
            return;
        }

        LauncherServiceEvent event = null;
        if (cookieType.contains(PSE)) {
            event = new LauncherServiceEvent(LauncherServiceEvent.LAUNCH_PDMLINK);
        }
        if (cookieType.contains(SAPSB) || cookieType.contains(SPSE)) {
            event = new LauncherServiceEvent(LauncherServiceEvent.LAUNCH_SIS);
        }
        if (cookieType.contains(MAPSB) || cookieType.contains(PPB) || cookieType.contains(MRB) || cookieType.contains(PPE) || cookieType.contains(MSE)
                || cookieType.contains(MRE) || cookieType.contains(MPSE)) {
            event = new LauncherServiceEvent(LauncherServiceEvent.LAUNCH_MPMLINK);
        }
        if (event != null) {
            // Any exception from dispatch propagates to cacheNavigationCriteria, which ignores it.
            getManagerService().dispatchVetoableMultiObjectEvent(event, event.getEventKey());
        }
    }

    /**
     * Adds an event branch for each of the three launch event types under the key built by
     * generateEventKeyString, giving the events from dispatchLaunchEvent a registered key.
     */
    public void registerEvents(ManagerService manager) {
        manager.addEventBranch(LauncherServiceEvent.generateEventKeyString(LauncherServiceEvent.LAUNCH_MPMLINK), LauncherServiceEvent.class.getName(),
                LauncherServiceEvent.LAUNCH_MPMLINK);
        manager.addEventBranch(LauncherServiceEvent.generateEventKeyString(LauncherServiceEvent.LAUNCH_PDMLINK), LauncherServiceEvent.class.getName(),
                LauncherServiceEvent.LAUNCH_PDMLINK);
        manager.addEventBranch(LauncherServiceEvent.generateEventKeyString(LauncherServiceEvent.LAUNCH_SIS), LauncherServiceEvent.class.getName(),
                LauncherServiceEvent.LAUNCH_SIS);
    }

    /**
     * Keyed event that carries one of the three launch types; each event gets a new, unsaved
     * WTPart as its target object.
     */
    private static class LauncherServiceEvent extends KeyedEvent implements Serializable {
        public static final String LAUNCH_PDMLINK = "LAUNCH_PDMLINK";
        public static final String LAUNCH_MPMLINK = "LAUNCH_MPMLINK";
        public static final String LAUNCH_SIS = "LAUNCH_SIS";

        public LauncherServiceEvent(String eventType) {
            super(eventType, new WTPart());
        }

        /**
         * Builds the key from this class and the event type; registerEvents uses it to name the
         * branches.
         */
        public static String generateEventKeyString(String eventType) {
            return KeyedEvent.generateEventKey(LauncherServiceEvent.class, eventType);
        }
    }
}
