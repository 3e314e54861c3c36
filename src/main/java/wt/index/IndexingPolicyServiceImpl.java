package wt.index;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.AdministrativeDomainServerHelper;
import wt.admin.DomainAdministered;
import wt.admin.DomainAdministeredHelper;
import wt.admin.PolicyRuleAlreadyExistsException;
import wt.admin.PolicyRuleDoesNotExistException;
import wt.admin.PolicyState;
import wt.admin.Selector;
import wt.fc.NetFactor;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.method.MethodServerException;
import wt.pds.StatementSpec;
import wt.pom.PersistenceException;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTMessage;
import wt.util.WTRuntimeException;

/**
 * Indexing policy service: keeps IndexPolicyRule objects per admin domain, and derives an
 * IndexPolicyList per selector by merging the indexers of every applicable rule in ancestor
 * domains. Lists are cached in indexCache and recomputed whenever a rule is created, changed or
 * deleted.
 */
public class IndexingPolicyServiceImpl {
    private static final String CLASSNAME = IndexingPolicyServiceImpl.class.getName();
    private static final String RESOURCE = "wt.index.indexResource";
    private static final String ADMIN_RESOURCE = "wt.admin.adminResource";
    private static final Logger indexLogger = LogR.getLogger(IndexingPolicyServiceImpl.CLASSNAME);
    private static final Logger performanceLogger = LogR.getLogger(IndexingPolicyServiceImpl.CLASSNAME + ".Performance");
    /**
     * Retry count and wait passed to every lock() call in this class.
     */
    private static final int NRETRIES = 10;
    private static final int SLEEPTIME = 2;
    private static IndexListCache indexCache;

    /**
     * Returns null, not an exception, for objects that are not Indexable, DomainAdministered and
     * NetFactor at once. Callers such as checkIndexingRule treat null as "no policy".
     */
    protected IndexPolicyList getIndexPolicyList(String eventKey, Object object) throws WTException {
        if (!(object instanceof Indexable)) {
            return null;
        } else if (!(object instanceof DomainAdministered)) {
            return null;
        } else if (!(object instanceof NetFactor)) {
            return null;
        } else {
            // An indexable object with no domain is treated as an error, not as "no policy".
            AdminDomainRef domainRef = DomainAdministeredHelper.getAdminDomainRef((DomainAdministered) object);
            if (domainRef == null) {
                throw new WTRuntimeException(ADMIN_RESOURCE, "3", null);
            } else {
                String stateName = null;
                if (object instanceof LifeCycleManaged) {
                    stateName = ((LifeCycleManaged) object).getLifeCycleState().toString();
                    indexLogger.debug("Index event: lifecycleState = " + stateName);
                }

                // The selector keys the cache, so only non-null event key and state are set.
                // Objects that are not LifeCycleManaged get a selector with no state.
                Selector selector = Selector.newSelector();
                selector.setOwnerRef(domainRef);
                String persistedType = TypedUtility.getPersistedType(object);
                if (persistedType != null) {
                    selector.setTypeId(persistedType);
                    if (eventKey != null) {
                        selector.setEventKey(eventKey);
                    }

                    if (stateName != null) {
                        selector.setStateName(stateName);
                    }

                    return getIndexPolicyListStatic(selector);
                } else {
                    throw new WTException("The Type for object " + object + " was not found, skipping object");
                }
            }
        }
    }

    /**
     * Lookup order is cache, then database, then create under a domain lock. Whatever is found or
     * created is cached under this selector, so later calls skip the database.
     */
    public static IndexPolicyList getIndexPolicyListStatic(Selector selector) throws WTException {
        indexLogger.debug("=> getIndexPolicyList - IN: = " + selector);
        IndexPolicyList list = (IndexPolicyList) getIndexCache().get(selector);
        if (list != null) {
            indexLogger.debug("<= getIndexPolicyList - OUT - list from cache: " + list);
            return list;
        } else {
            QuerySpec querySpec = selector.getQuerySpec(IndexPolicyList.class);
            QueryResult result = PersistenceServerHelper.manager.query(querySpec);
            // With several matching lists the first returned is used. Which one that is depends on
            // query order.
            if (result.size() == 1) {
                list = (IndexPolicyList) result.nextElement();
            } else if (result.size() > 1) {
                indexLogger.debug("Choosing arbitrary IndexPolicyList because multiple returned for selector " + selector);
                list = (IndexPolicyList) result.nextElement();
            }

            if (list != null) {
                indexLogger.debug("<= getIndexPolicyList - OUT - list from database: " + list);
                // indexCache is non-null here only because getIndexCache() ran at the top of this
                // method.
                indexCache.put(selector, list);
                return list;
            } else {
                list = createIndexPolicyList(selector);
                indexLogger.debug("<= getIndexPolicyList - OUT - created list: " + list);
                indexCache.put(selector, list);
                return list;
            }
        }
    }

    /**
     * Precondition: selector.isGoodForList(), else IndexPolicyException. The list is inserted with
     * its indexers already merged from the rules, so it is never stored empty and filled later.
     */
    private static IndexPolicyList createIndexPolicyList(Selector selector) throws WTException {
        indexLogger.debug("=> createIndexPolicyList - IN: " + selector);
        if (!selector.isGoodForList()) {
            throw new IndexPolicyException(null, RESOURCE, "1", null);
        } else {
            IndexPolicyList list = null;
            Transaction transaction = new Transaction();

            try {
                transaction.start();
                ObjectReference ownerRef = selector.getOwnerRef();
                // Lock the owning domain so concurrent callers don't create duplicate lists
                PersistenceServerHelper.manager.lock(ownerRef.getObject(), NRETRIES, SLEEPTIME);
                QuerySpec querySpec = selector.getQuerySpec(IndexPolicyList.class);
                QueryResult result = PersistenceServerHelper.manager.query(querySpec);
                // Re-queried after taking the lock: a caller that got here first may have inserted
                // the list since the unlocked query in the caller.
                if (result.size() == 0) {
                    list = IndexPolicyList.newIndexPolicyList(selector);
                    list.setIndexers(constructIndexerSet(selector));
                    PersistenceServerHelper.manager.insert(list);
                } else if (result.size() == 1) {
                    list = (IndexPolicyList) result.nextElement();
                } else if (result.size() > 1) {
                    indexLogger.debug("WARNING: createIndexPolicyList found more than one IndexPolicyList for selector " + selector);
                    list = (IndexPolicyList) result.nextElement();
                }

                transaction.commit();
                // Nulling the transaction after commit stops the finally block from rolling back.
                // Any exception before this leaves it set and forces a rollback.
                transaction = null;
            } finally {
                if (transaction != null) {
                    transaction.rollback();
                }

            }

            indexLogger.debug("<= createIndexPolicyList - OUT: " + list);
            return list;
        }
    }

    /**
     * Collects rules owned by any ancestor domain of the selector's owner. A rule counts only if
     * its selector isMoreGeneral than the given one, and the indexers of all such rules are
     * unioned via merge().
     */
    private static IndexerSet constructIndexerSet(Selector selector) throws WTException {
        indexLogger.debug("=> constructIndexerSet - IN: " + selector);
        IndexerSet set = new IndexerSet();
        QuerySpec spec = new QuerySpec(IndexPolicyRule.class);
        SearchCondition condition = new SearchCondition(IndexPolicyRule.class, "selector.ownerRef.key.id", AdministrativeDomainServerHelper.manager.getAncestorDomainIds(selector.getOwnerRef()));
        spec.appendWhere(condition, new int[]{0});
        Enumeration rules = PersistenceServerHelper.manager.query(spec);

        // Merge the indexers of every rule in an ancestor domain that applies to this selector
        while (rules.hasMoreElements()) {
            IndexPolicyRule rule = (IndexPolicyRule) rules.nextElement();
            if (rule.getSelector().isMoreGeneral(selector)) {
                indexLogger.debug("... indexerSet - before = " + set);
                indexLogger.debug("... parent rule = " + rule);
                set.merge(rule.getIndexers());
                indexLogger.debug("\t... indexerSet - after: " + set);
            }
        }

        indexLogger.debug("<= constructIndexerSet - OUT = " + set);
        return set;
    }

    /**
     * Lazily creates the shared cache on first use. A RemoteException from the cache constructor
     * is rethrown unchecked as MethodServerException.
     */
    protected static synchronized IndexListCache getIndexCache() {
        if (indexCache == null) {
            try {
                indexCache = new IndexListCache();
            } catch (RemoteException e) {
                throw new MethodServerException("Unable to create index cache", e);
            }
        }

        return indexCache;
    }

    /**
     * Locks the stored list and restores a fresh copy before recomputing, so the update is applied
     * to the current row rather than the caller's instance. The cache entry is replaced with the
     * restored copy inside the same transaction.
     */
    private void updateIndexPolicyList(IndexPolicyList list) throws WTException {
        indexLogger.debug("=> updateIndexPolicyList - IN: " + list);
        IndexPolicyList restored = null;
        Transaction transaction = new Transaction();

        try {
            transaction.start();
            Selector selector = list.getSelector();
            PersistenceServerHelper.manager.lock(list, NRETRIES, SLEEPTIME);
            restored = (IndexPolicyList) PersistenceServerHelper.manager.restore(list);
            restored.setIndexers(constructIndexerSet(selector));
            PersistenceServerHelper.manager.update(restored);
            getIndexCache().put(selector, restored);
            transaction.commit();
            transaction = null;
        } finally {
            if (transaction != null) {
                transaction.rollback();
            }

        }

        indexLogger.debug("<= updateIndexPolicyList - OUT: " + restored);
    }

    /**
     * Recomputes only lists in descendant domains whose selector the given rule selector is more
     * general than, i.e. lists a rule with this selector could contribute to. Each list is updated
     * in its own transaction.
     */
    public void updateIndexPolicyLists(Selector selector) throws WTException {
        indexLogger.debug("=> updateIndexPolicyLists - IN: " + selector);
        QuerySpec spec = new QuerySpec(IndexPolicyList.class);
        SearchCondition condition = new SearchCondition(IndexPolicyList.class, "selector.ownerRef.key.id", AdministrativeDomainServerHelper.manager.getDescendentDomainIds(selector.getOwnerRef()));
        spec.appendWhere(condition, new int[]{0});

        for (Enumeration lists = PersistenceServerHelper.manager.query(spec); lists.hasMoreElements(); ) {
            IndexPolicyList list = (IndexPolicyList) lists.nextElement();
            if (selector.isMoreGeneral(list.getSelector())) {
                indexLogger.debug("... child list = " + list);
                this.updateIndexPolicyList(list);
            }
        }

        indexLogger.debug("<= updateIndexPolicyLists - OUT");
    }

    /**
     * Same lookup as getIndexPolicyListStatic: cache, then database, then create.
     */
    public IndexPolicyList getIndexPolicyList(Selector selector) throws WTException {
        indexLogger.debug("=> getIndexPolicyList - IN: = " + selector);
        IndexPolicyList list = (IndexPolicyList) getIndexCache().get(selector);
        if (list != null) {
            indexLogger.debug("<= getIndexPolicyList - OUT - list from cache: " + list);
            return list;
        } else {
            QuerySpec querySpec = selector.getQuerySpec(IndexPolicyList.class);
            QueryResult result = PersistenceServerHelper.manager.query(querySpec);
            if (result.size() == 1) {
                list = (IndexPolicyList) result.nextElement();
            } else if (result.size() > 1) {
                indexLogger.debug("Choosing arbitrary IndexPolicyList because multiple returned for selector " + selector);
                list = (IndexPolicyList) result.nextElement();
            }

            if (list != null) {
                indexLogger.debug("<= getIndexPolicyList - OUT - list from database: " + list);
                indexCache.put(selector, list);
                return list;
            } else {
                list = createIndexPolicyList(selector);
                indexLogger.debug("<= getIndexPolicyList - OUT - created list: " + list);
                indexCache.put(selector, list);
                return list;
            }
        }
    }

    /**
     * Recomputes every list in the domain's descendant domains, with no selector filtering.
     */
    public void updateIndexPolicyLists(AdminDomainRef domainRef) throws WTException {
        indexLogger.debug("=> updateIndexPolicyLists - IN: " + domainRef);
        QuerySpec spec = new QuerySpec(IndexPolicyList.class);
        SearchCondition condition = new SearchCondition(IndexPolicyList.class, "selector.ownerRef.key.id", AdministrativeDomainServerHelper.manager.getDescendentDomainIds(domainRef));
        spec.appendWhere(condition, new int[]{0});

        for (Enumeration lists = PersistenceServerHelper.manager.query(spec); lists.hasMoreElements(); ) {
            IndexPolicyList list = (IndexPolicyList) lists.nextElement();
            indexLogger.debug("... child list = " + list);
            this.updateIndexPolicyList(list);
        }

        indexLogger.debug("<= updateIndexPolicyLists - OUT");
    }

    /**
     * Fails with PolicyRuleAlreadyExistsException if a rule already has this selector. The message
     * shows the existing rule's indexers separated by spaces. The list refresh after the rule is
     * stored runs outside the rule's transaction.
     */
    public void createIndexingRule(AdminDomainRef domainRef, String typeId, String stateName, Vector indexers) throws WTException {
        Selector ruleSelector = this.getRuleSelector(domainRef, typeId, stateName);
        QuerySpec querySpec = ruleSelector.getQuerySpec(IndexPolicyRule.class);
        QueryResult result = PersistenceServerHelper.manager.query(querySpec);
        // Unlocked check, so a duplicate fails fast without opening a transaction.
        if (result.size() > 0) {
            IndexPolicyRule existing = (IndexPolicyRule) result.nextElement();
            // When stateName is null, a message from the admin resource takes the place of the
            // state in the exception parameters.
            Object[] params = new Object[]{AdministrativeDomainHelper.manager.getDomainPath(domainRef), TypedUtility.getExternalTypeIdentifier(typeId), stateName == null ? new WTMessage(ADMIN_RESOURCE, "16", null) : State.toState(stateName), collectionsToString(existing.getIndexers().elements())};
            throw new PolicyRuleAlreadyExistsException(RESOURCE, "17", params);
        } else {
            Transaction transaction = new Transaction();

            try {
                transaction.start();
                PersistenceServerHelper.manager.lock(domainRef.getObject(), NRETRIES, SLEEPTIME);
                // Check again under the lock in case another caller created the rule meanwhile
                result = PersistenceServerHelper.manager.query(querySpec);
                if (result.size() > 0) {
                    IndexPolicyRule existing = (IndexPolicyRule) result.nextElement();
                    Object[] params = new Object[]{AdministrativeDomainHelper.manager.getDomainPath(domainRef), TypedUtility.getExternalTypeIdentifier(typeId), stateName == null ? new WTMessage(ADMIN_RESOURCE, "16", null) : State.toState(stateName), collectionsToString(existing.getIndexers().elements())};
                    throw new PolicyRuleAlreadyExistsException(RESOURCE, "17", params);
                }

                IndexPolicyRule rule = IndexPolicyRule.newIndexPolicyRule(ruleSelector);
                IndexerSet set = new IndexerSet();

                Enumeration names;
                // The loop body is empty; addIndexer runs in the update clause. Every element of
                // indexers must be a String or the cast fails.
                for (names = indexers.elements(); names.hasMoreElements(); set.addIndexer((String) names.nextElement())) {
                }

                rule.setIndexers(set);
                rule = (IndexPolicyRule) PersistenceHelper.manager.store(rule);
                indexLogger.debug("createIndexingRule: created IndexPolicyRule " + rule);
                transaction.commit();
                transaction = null;
            } finally {
                if (transaction != null) {
                    transaction.rollback();
                }

            }

            // Runs only after commit, so the recomputed lists see the new rule.
            this.updateIndexPolicyLists(ruleSelector);
        }
    }

    /**
     * The event key is cleared before querying, so the match uses owner, type and state only.
     * Every matching rule is deleted: delete runs in the update clause after each assignment.
     * Returns the last rule deleted, or null when none matched; deleteIndexingRule relies on that
     * null.
     */
    public IndexPolicyRule removeIndexPolicyRule(Selector selector) throws WTException {
        IndexPolicyRule rule = null;
        Selector ruleSelector = Selector.newSelector(selector);
        ruleSelector.setEventKey(null);
        Transaction transaction = new Transaction();

        try {
            transaction.start();
            QuerySpec querySpec = ruleSelector.getQuerySpec(IndexPolicyRule.class);

            for (Enumeration rules = PersistenceServerHelper.manager.query(querySpec); rules.hasMoreElements(); PersistenceHelper.manager.delete(rule)) {
                rule = (IndexPolicyRule) rules.nextElement();
            }

            transaction.commit();
            transaction = null;
        } finally {
            if (transaction != null) {
                transaction.rollback();
            }

        }

        return rule;
    }

    public void deleteIndexingRule(AdminDomainRef domainRef, String typeId, String stateName) throws WTException {
        Selector ruleSelector = this.getRuleSelector(domainRef, typeId, stateName);
        IndexPolicyRule removed = this.removeIndexPolicyRule(ruleSelector);
        if (removed == null) {
            throw new PolicyRuleDoesNotExistException();
        } else {
            this.updateIndexPolicyLists(ruleSelector);
        }
    }

    /**
     * typeId may be an external type identifier or a persisted type. A persisted type is accepted
     * only if it round-trips through its external identifier. The result must be TOP_CLASS or a
     * subtype of Indexable, otherwise WTInvalidParameterException. No event key is set on rule
     * selectors built here.
     */
    protected Selector getRuleSelector(AdminDomainRef domainRef, String typeId, String stateName) throws WTException {
        Selector selector = Selector.newSelector();
        selector.setOwnerRef(domainRef);
        String persistedType = null;
        String externalTypeIdentifier = TypedUtility.getExternalTypeIdentifier(typeId);
        if (externalTypeIdentifier == null) {
            persistedType = TypedUtility.getPersistedType(typeId);
        } else if (typeId.equals(TypedUtility.getPersistedType(externalTypeIdentifier))) {
            persistedType = typeId;
        }

        if (persistedType != null && (persistedType.equals(Selector.TOP_CLASS) || TypedUtility.isInstanceOf(persistedType, Indexable.class.getName()))) {
            selector.setTypeId(persistedType);
            if (stateName != null) {
                // Validates the state name
                State.toState(stateName);
                selector.setStateName(stateName);
            }

            if (!selector.isGoodForRule()) {
                throw new WTInvalidParameterException(null, RESOURCE, "2", null);
            } else {
                return selector;
            }
        } else {
            throw new WTInvalidParameterException(null, RESOURCE, "2", null);
        }
    }

    /**
     * Joins the elements with single spaces, e.g. "a","b","c" gives "a b c". An empty enumeration
     * gives "". Elements must be Strings.
     */
    private String collectionsToString(Enumeration elements) {
        StringBuffer buffer = new StringBuffer();

        for (boolean first = true; elements.hasMoreElements(); buffer.append((String) elements.nextElement())) {
            if (first) {
                first = false;
            } else {
                buffer.append(' ');
            }
        }

        return buffer.toString();
    }

    /**
     * A null domain is rejected, and DELETE access on IndexPolicyRule in that domain is required.
     * Only rules owned by exactly this domain are removed, by key equality, not by ancestor or
     * descendant ids. Afterwards the lists of that same domain are removed.
     */
    public void deleteIndexingRules(AdminDomainRef domainRef) throws WTException {
        if (domainRef == null) {
            Object[] params = new Object[]{"domain_ref"};
            throw new WTInvalidParameterException(null, ADMIN_RESOURCE, "19", params);
        } else {
            AccessControlHelper.manager.checkAccess(domainRef, IndexPolicyRule.class.getName(), AccessPermission.DELETE);
            QuerySpec spec = new QuerySpec(IndexPolicyRule.class);
            SearchCondition condition = new SearchCondition(IndexPolicyRule.class, "selector.ownerRef.key", "=", (ObjectIdentifier) domainRef.getKey());
            spec.appendWhere(condition, new int[]{0});
            QueryResult result = PersistenceServerHelper.manager.query(spec);

            while (result.hasMoreElements()) {
                IndexPolicyRule rule = (IndexPolicyRule) result.nextElement();
                PersistenceServerHelper.manager.remove(rule);
            }

            this.deleteIndexPolicyLists(domainRef);
        }
    }

    /**
     * With a null domainRef no condition is added, so every IndexPolicyList in the database is
     * removed.
     */
    public void deleteIndexPolicyLists(AdminDomainRef domainRef) throws WTException {
        QuerySpec spec = new QuerySpec(IndexPolicyList.class);
        if (domainRef != null) {
            SearchCondition condition = new SearchCondition(IndexPolicyList.class, "selector.ownerRef.key", "=", (ObjectIdentifier) domainRef.getKey());
            spec.appendWhere(condition, new int[]{0});
        }

        QueryResult result = PersistenceServerHelper.manager.query(spec);
        while (result.hasMoreElements()) {
            IndexPolicyList list = (IndexPolicyList) result.nextElement();
            PersistenceServerHelper.manager.remove(list);
            getIndexCache().remove(list.getSelector());
        }

    }

    public void updateIndexingRule(AdminDomainRef domainRef, String typeId, String stateName, Vector indexers) throws WTException {
        this.updateIndexingRule(domainRef, typeId, stateName, indexers, false);
    }

    /**
     * merge=true unions the new indexers into the existing rule's set, and false replaces the set.
     * If several rules match, only the first returned is changed. Lists are recomputed after the
     * modify.
     */
    public void updateIndexingRule(AdminDomainRef domainRef, String typeId, String stateName, Vector indexers, boolean merge) throws WTException {
        Selector ruleSelector = this.getRuleSelector(domainRef, typeId, stateName);
        QuerySpec querySpec = ruleSelector.getQuerySpec(IndexPolicyRule.class);
        QueryResult result = this.dbQuery(querySpec);
        if (result.size() == 0) {
            throw new PolicyRuleDoesNotExistException();
        } else {
            IndexPolicyRule rule = (IndexPolicyRule) result.nextElement();
            if (result.size() > 1) {
                indexLogger.debug("WARNING: updateIndexingRule found more than one IndexPolicyRule for selector " + ruleSelector);
            }

            IndexerSet set = new IndexerSet();
            Enumeration names;
            for (names = indexers.elements(); names.hasMoreElements(); set.addIndexer((String) names.nextElement())) {
            }

            if (merge) {
                rule.getIndexers().merge(set);
            } else {
                rule.setIndexers(set);
            }

            rule = this.dbModify(rule);
            this.updateIndexPolicyLists(ruleSelector);
        }
    }

    /**
     * dbQuery and dbModify are protected, so subclasses can replace the persistence calls used by
     * updateIndexingRule.
     */
    protected QueryResult dbQuery(QuerySpec spec) throws WTException {
        return PersistenceServerHelper.manager.query(spec);
    }

    protected IndexPolicyRule dbModify(IndexPolicyRule rule) throws WTException {
        return (IndexPolicyRule) PersistenceHelper.manager.modify(rule);
    }

    /**
     * Sets the event key of the caller's selector to "ALL" before validating. Returns an existing
     * rule when there is one, so repeated calls do not create duplicates. A new rule is stored
     * without indexers being set here.
     */
    public IndexPolicyRule addIndexPolicyRule(Selector selector) throws WTException {
        selector.setEventKey("ALL");
        if (!selector.isGoodForRule()) {
            throw new IndexPolicyException(null, RESOURCE, "2", null);
        } else {
            IndexPolicyRule existing = this.getIndexPolicyRule(selector);
            if (existing != null) {
                indexLogger.debug("addIndexPolicyRule: returning existing IndexPolicyRule " + existing);
                return existing;
            } else {
                IndexPolicyRule rule = null;
                Transaction transaction = new Transaction();

                try {
                    transaction.start();
                    ObjectReference ownerRef = selector.getOwnerRef();
                    // Lock the owning domain and re-query, as in createIndexPolicyList, to close
                    // the gap after the unlocked getIndexPolicyRule check.
                    PersistenceServerHelper.manager.lock(ownerRef.getObject(), NRETRIES, SLEEPTIME);
                    QuerySpec querySpec = selector.getQuerySpec(IndexPolicyRule.class);
                    QueryResult result = PersistenceServerHelper.manager.query(querySpec);
                    if (result.size() > 0) {
                        rule = (IndexPolicyRule) result.nextElement();
                        indexLogger.debug("addIndexPolicyRule: returning existing IndexPolicyRule " + rule);
                    } else {
                        IndexPolicyRule newRule = IndexPolicyRule.newIndexPolicyRule(selector);
                        rule = (IndexPolicyRule) PersistenceHelper.manager.store(newRule);
                        indexLogger.debug("addIndexPolicyRule: created IndexPolicyRule " + rule);
                    }

                    transaction.commit();
                    transaction = null;
                } catch (PersistenceException e) {
                    throw e;
                } catch (WTException e) {
                    throw e;
                } finally {
                    if (transaction != null) {
                        transaction.rollback();
                    }

                }

                return rule;
            }
        }
    }

    /**
     * Returns null both for a selector not good for a rule and when nothing matches. With several
     * matches, the first returned is used.
     */
    public IndexPolicyRule getIndexPolicyRule(Selector selector) throws WTException {
        if (!selector.isGoodForRule()) {
            return null;
        } else {
            QuerySpec querySpec = selector.getQuerySpec(IndexPolicyRule.class);
            QueryResult result = PersistenceHelper.manager.find((StatementSpec) querySpec);
            IndexPolicyRule rule = null;
            if (result.size() == 1) {
                rule = (IndexPolicyRule) result.nextElement();
            } else if (result.size() > 1) {
                indexLogger.debug("WARNING: getIndexPolicyRule found more than one IndexPolicyRule for selector " + selector);
                rule = (IndexPolicyRule) result.nextElement();
            }

            return rule;
        }
    }

    public IndexPolicyRule getIndexPolicyRule(AdminDomainRef domainRef, String typeId, String stateName) throws WTException {
        Selector ruleSelector = this.getRuleSelector(domainRef, typeId, stateName);
        return this.getIndexPolicyRule(ruleSelector);
    }

    /**
     * A null domainRef returns every rule. Otherwise it returns rules owned by the domains
     * returned by getAncestorDomainIds.
     */
    public Enumeration getIndexPolicyRules(AdminDomainRef domainRef) throws WTException {
        QuerySpec spec = new QuerySpec(IndexPolicyRule.class);
        if (domainRef != null) {
            SearchCondition condition = new SearchCondition(IndexPolicyRule.class, "selector.ownerRef.key.id", AdministrativeDomainServerHelper.manager.getAncestorDomainIds(domainRef));
            spec.appendWhere(condition, new int[]{0});
        }

        return PersistenceHelper.manager.find((StatementSpec) spec);
    }

    /**
     * collectionName, when not null, further restricts the result to rules whose comma-separated
     * indexers contain that name as a whole entry.
     */
    public Collection<IndexPolicyRule> getIndexPolicyRules(AdminDomainRef domainRef, String typeId, PolicyState state, String collectionName, boolean includeAncestors) throws WTException {
        if (indexLogger.isTraceEnabled()) {
            StringBuilder builder = new StringBuilder("\nMethod Args:");
            builder.append("\n  Admin Domain Reference: " + (domainRef == null ? "NULL" : domainRef));
            builder.append("\n  Type: " + (typeId == null ? "NULL" : typeId));
            builder.append("\n  Policy State: " + (state == null ? "NULL" : state));
            builder.append("\n  Collection name: " + (collectionName == null ? "NULL" : collectionName));
            builder.append("\n  Include Ancestor Domains: " + includeAncestors);
            indexLogger.trace(builder);
        }

        long startTime = System.currentTimeMillis();
        Selector selector = Selector.newSelector();
        selector.setOwnerRef(domainRef);
        selector.setStateName(state == null ? null : state.getStateName());
        selector.setTypeId(typeId);
        QuerySpec querySpec = selector.getQuerySpec(IndexPolicyRule.class, includeAncestors);
        if (null != collectionName) {
            int[] indices = new int[]{0};
            // AND is added only if the selector already produced a condition. With all selector
            // fields null the query would otherwise begin with AND.
            if (!selector.hasAllNullFields()) {
                querySpec.appendAnd();
            }

            // Indexers are stored comma separated; match the name alone, first, last or in the middle
            querySpec.appendOpenParen();
            SearchCondition exactCondition = new SearchCondition(IndexPolicyRule.class, "indexers", "=", collectionName);
            querySpec.appendWhere(exactCondition, indices);
            querySpec.appendOr();
            // For collectionName "x": exact matches "x", the first pattern "x,a", the last "a,x",
            // and the middle "a,x,b". "xy" matches none of the four.
            SearchCondition firstCondition = new SearchCondition(IndexPolicyRule.class, "indexers", "LIKE", collectionName + "," + "%");
            querySpec.appendWhere(firstCondition, indices);
            querySpec.appendOr();
            SearchCondition lastCondition = new SearchCondition(IndexPolicyRule.class, "indexers", "LIKE", "%" + "," + collectionName);
            querySpec.appendWhere(lastCondition, indices);
            querySpec.appendOr();
            SearchCondition middleCondition = new SearchCondition(IndexPolicyRule.class, "indexers", "LIKE", "%" + "," + collectionName + "," + "%");
            querySpec.appendWhere(middleCondition, indices);
            querySpec.appendCloseParen();
        }

        if (indexLogger.isDebugEnabled()) {
            indexLogger.debug("getIndexPolicyRulesQuerySpec = " + querySpec);
        }

        QueryResult result = PersistenceHelper.manager.find((StatementSpec) querySpec);
        long elapsed;
        if (performanceLogger.isDebugEnabled()) {
            elapsed = System.currentTimeMillis() - startTime;
            performanceLogger.debug("IndexingPolicyServiceImpl.getIndexPolicyRules >>> Total time taken to find " + result.size() + " IndexPolicyRules is " + elapsed);
        }

        List rules = new ArrayList(result.size());

        while (result.hasMoreElements()) {
            rules.add((IndexPolicyRule) result.nextElement());
        }

        return rules;
    }

    public List<IndexPolicyRule> getIndexPolicyRules() throws WTException {
        return Collections.list(this.getIndexPolicyRules((AdminDomainRef) null));
    }

    /**
     * Returns a two-element list. Element 0 is a WTArrayList of objects that have a policy for
     * coreName. Element 1 is a HashMap from core name to the list of Indexables lacking a policy
     * for that core. Every persistable in the collection must be Indexable or the cast fails.
     */
    public List checkIndexingRule(WTCollection indexableCollection, String coreName) throws WTException {
        indexLogger.debug("checkIndexingRule: indexableCollection is " + indexableCollection);
        Iterator iterator = indexableCollection.persistableIterator();
        WTArrayList withPolicy = new WTArrayList();
        HashMap noPolicy = new HashMap();

        while (iterator.hasNext()) {
            boolean hasRule = false;
            Indexable indexable = (Indexable) iterator.next();
            IndexPolicyList policyList = this.getIndexPolicyList((String) null, indexable);
            // An object has a rule only if its list is non-empty and still non-empty after
            // filtering to coreName with getOnlyFederated. The filtered set then replaces the
            // object's indexer set.
            if (policyList != null && policyList.getIndexers() != null && !policyList.getIndexers().isEmpty() && IndexConstants.getOnlyFederated(policyList.getIndexers(), coreName).isEmpty() == false) {
                indexLogger.debug("checkIndexingRule - IndexableObject has Indexing Rule defined, so sending this object to the IndexingQueue." + indexable);
                indexable.setIndexerSet(IndexConstants.getOnlyFederated(policyList.getIndexers(), coreName));
                withPolicy.add(indexable);
                hasRule = true;
            }

            // With no coreName, each federated library absent from the object's indexer set gets a
            // NO_POLICY entry. E.g. indexers "a,b" and libraries a, b, c give one entry, under c.
            // Blank library names are skipped.
            if (coreName == null) {
                IndexerSet indexerSet = indexable.getIndexerSet();
                // A null indexer set is treated as "", which splits to a single empty name and so
                // matches no real library.
                String indexerNames = "";
                if (indexerSet != null) {
                    indexerNames = indexerSet.getIndexers();
                }

                List assigned = Arrays.asList(indexerNames.split(","));
                ArrayList missing = new ArrayList(IndexConstants.FEDERATED_LIBRARIES);
                missing.removeAll(assigned);
                Iterator missingIterator = missing.iterator();

                while (missingIterator.hasNext()) {
                    String core = (String) missingIterator.next();
                    if (core.trim().length() > 0) {
                        indexLogger.debug("checkIndexingRule - IndexableObject doesn't have Indexing Rule defined for core '" + core + "', hence adding NO_POLICY status entry. " + indexable);
                        this.addToMap(noPolicy, core, indexable);
                    }
                }
            } else if (!hasRule) {
                this.addToMap(noPolicy, coreName, indexable);
            }
        }

        ArrayList results = new ArrayList();
        results.add(withPolicy);
        results.add(noPolicy);
        return results;
    }

    /**
     * Appends to the list for key, creating it on first use so each core keeps its objects in
     * encounter order.
     */
    private void addToMap(Map<String, List<Indexable>> map, String key, Indexable indexable) {
        List list = (List) map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }

        list.add(indexable);
    }
}
