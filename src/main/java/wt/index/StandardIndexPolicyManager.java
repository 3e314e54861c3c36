/*
 * Runs the indexing manager. At startup it registers one domain listener and builds a policy
 * service and an indexing service. When indexing is enabled it also registers the index event
 * listeners, creates the queues under an administrator session, and starts a periodic ping of the
 * index server. Indexing and removal calls pass through their overloads to the indexing service;
 * they do nothing, or return null, until startup has created that service. Rule and policy-list
 * calls go straight to the policy service. A static cache records whether the index server is
 * down: it starts as down and only the ping task changes it.
 */
package wt.index;

import com.ptc.core.meta.common.AttributeDefinitionReadViewInterface;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainManagerEvent;
import wt.admin.PolicyState;
import wt.admin.Selector;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceManagerEvent;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.org.UserNotFoundException;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.EnumeratorVector;
import wt.util.WTException;

public class StandardIndexPolicyManager extends StandardManager implements IndexPolicyManager, Serializable
{
	private static final String CLASSNAME = StandardIndexPolicyManager.class.getName();
	private static final Logger indexLogger = LogR.getLogger(CLASSNAME);
	private IndexingServiceImpl indexingService;
	private IndexingPolicyServiceImpl indexingPolicyService;
	/**
	 * Shared by every instance. The static block and the ping task write to it, and
	 * isIndexServerDown reads it.
	 */
	private static IndexServerStatusCache indexServerStatusCache;
	private static final String IS_INDEX_SERVER_DOWN = "isIndexServerDown";

	static
	{
		try
		{
			indexServerStatusCache = new IndexServerStatusCache();
			// Seeded as down, so callers treat the server as unavailable until the first
			// successful ping.
			indexServerStatusCache.put(IS_INDEX_SERVER_DOWN, true);
		}
		catch (RemoteException solrStatusCacheException)
		{
			indexLogger.error("Exception while initializing solr server statucs cache", solrStatusCacheException);
		}
	}

	@Override
	@Deprecated
	public String getConceptualClassname()
	{
		return CLASSNAME;
	}

	@Override
	public void removeAttachments(WTCollection workable, String queue) throws WTException
	{
		if (indexingService != null)
		{
			indexingService.removeAttachments(workable, queue);
		}
	}

	public static void deleteAttachments(WTCollection deletableObjects, String queue) throws WTException
	{
		IndexingServiceImpl.deleteAttachments(deletableObjects, queue);
	}

	public static void updateIndexer(WTCollection deletableObjects, String queue, Boolean isDeferred,
			Boolean cleanReIndex) throws WTException
	{
		IndexingServiceImpl.updateIndexer(deletableObjects, queue, isDeferred, cleanReIndex);
	}

	@Override
	protected void performStartupProcess() throws ManagerException
	{
		// This single listener receives both domain-change and post-delete events.
		DomainListener domainListener = new DomainListener(this.getConceptualClassname(), this);

		getManagerService().addEventListener(domainListener,
				AdministrativeDomainManagerEvent.generateEventKey("POST_CHANGE_DOMAIN"));

		getManagerService().addEventListener(domainListener,
				PersistenceManagerEvent.generateEventKey("POST_DELETE"));

		indexLogger.debug("StandardIndexPolicyManager: Registered for Events:");

		indexLogger.debug("\tDomainListener" + AdministrativeDomainManagerEvent
				.generateEventKey("POST_CHANGE_DOMAIN"));

		indexLogger.debug(
				"\tDomainListener" + PersistenceManagerEvent.generateEventKey("POST_DELETE"));

		// Both services are built before the INDEX_ENABLED check, so the delegating methods below
		// work even when indexing is disabled. The indexing service is given the policy service it
		// works with.
		indexingPolicyService = new IndexingPolicyServiceImpl();
		indexingService = new IndexingServiceImpl(indexingPolicyService);

		// The external type validator is registered whether or not indexing is enabled.
		new IndexServiceDelegateFactory().getIndexServiceDelegate().registerIndexingExternalTypeValidator();

		// When indexing is disabled, startup stops here: no index listeners, no queues and no
		// status ping. The cache therefore keeps reporting the server as down.
		if (!IndexConstants.INDEX_ENABLED)
		{
			indexLogger.debug("INDEX SERVICE DISABLED");
			return;
		}
		indexLogger.debug ("INDEX: PERFORMSTARTUPPROCESS");
		this.registerEventListeners();
		// The finally block sets this context back whether startup succeeds, returns early or
		// throws, so the administrator identity set below does not outlast startup.
		SessionContext sessionContext = SessionContext.newContext();
		try
		{
			try {
				SessionHelper.manager.setAdministrator();
			} catch (UserNotFoundException e1) {
				// With no administrator user, startup returns without creating queues or starting
				// the ping task, so the server stays reported as down.
				indexLogger.error("Index Policy Manager: failed to set Administrator (ok if installation)");
				return;
			}
			indexLogger.debug ("Getting and starting queue");
			// Queue creation runs as administrator. A WTException here becomes a ManagerException,
			// which aborts startup before the ping task is scheduled.
			IndexQueueController.createQueues();
		}
		catch (WTException e)
		{
			throw new ManagerException(this, e, "Couldn't initialize Index manager.");
		}
		finally
		{
			SessionContext.setContext(sessionContext);
		}

		// Reached only when indexing is enabled and queue creation finished without error.
		initializeAndStartIndexServerStatusUpdateTask();
	}

	protected void registerEventListeners()
	{
		// The listeners register themselves on construction
		new GenericIndexEventListener(this.getConceptualClassname(), this);

		new WrkInProgressEventIndexListener(this.getConceptualClassname(), this);

		new PersistenceManagerEventIndexListener(this.getConceptualClassname(),
				this);

	}

	/*
	 * newStandardIndexPolicyManager
	 * 
	 * @return StandardIndexPolicyManager
	 * 
	 * @exception WTException
	 */
	public static StandardIndexPolicyManager newStandardIndexPolicyManager() throws WTException
	{

		StandardIndexPolicyManager aStandardIndexPolicyManager = new StandardIndexPolicyManager();

		aStandardIndexPolicyManager.initialize();

		return aStandardIndexPolicyManager;

	}

	@Override
	public void index(Indexable indexable) throws WTException
	{
		this.index(indexable, null);
	}


	@Override
	public void index(WTCollection workable) throws WTException
	{
		this.index(workable, null);
	}


	@Override
	public void index(Indexable indexable, String queue) throws WTException {
		WTArrayList arrayList = new WTArrayList(); 
		arrayList.add(indexable);
		this.index(arrayList, queue); 
	}


	/**
	 * Every index overload ends up here or in the decider form. This form uses recursive true and
	 * sync false, and a null queue from the shorter forms passes through unchanged.
	 */
	@Override
	public void index(WTCollection workable, String queue) throws WTException {
		this.index(workable, queue, true, false);
	}


	@Override
	public void index(WTCollection indexable, String queue, boolean recursive, boolean sync) throws WTException
	{
		if (indexingService != null)
		{
			this.indexingService.index(indexable, queue, recursive, sync);
		}
	}

	@Override
	public void index(WTCollection indexable, String queue, BulkIndexQueueDecider decider, boolean sync) throws WTException
	{
		if (indexingService != null)
		{
			this.indexingService.index(indexable, queue, decider, sync);
		}
	}

	@Override
	public void createIndexingRule(AdminDomainRef adminDomainRef, String listName, String ruleType, Vector enabledList)
			throws WTException
	{
		this.indexingPolicyService.createIndexingRule(adminDomainRef, listName, ruleType, enabledList);

	}

	@Override
	public void deleteIndexingRule(AdminDomainRef adminDomainRef, String list, String listType) throws WTException
	{
		this.indexingPolicyService.deleteIndexingRule(adminDomainRef, list, listType);

	}

	@Override
	public void deleteIndexingRules(AdminDomainRef adminDomainRef) throws WTException
	{
		this.indexingPolicyService.deleteIndexingRules(adminDomainRef);

	}

	@Override
	public void updateIndexingRule(AdminDomainRef adminDomainRef, String listName, String ruleType, Vector enabledList)
			throws WTException
	{
		this.indexingPolicyService.updateIndexingRule(adminDomainRef, listName, ruleType, enabledList);

	}

	@Override
	public void updateIndexingRule(AdminDomainRef adminDomainRef, String listName, String ruleType, Vector enabledList,
			boolean overrideRuleType) throws WTException
	{
		this.indexingPolicyService.updateIndexingRule(adminDomainRef, listName, ruleType, enabledList, overrideRuleType);

	}

	@Override
	public void updateIndexPolicyLists(Selector selector) throws WTException
	{
		this.indexingPolicyService.updateIndexPolicyLists(selector);

	}

	@Override
	public IndexPolicyRule addIndexPolicyRule(Selector aSelector) throws WTException
	{
		return this.indexingPolicyService.addIndexPolicyRule(aSelector);

	}

	@Override
	public IndexPolicyRule getIndexPolicyRule(Selector aSelector) throws WTException
	{
		return this.indexingPolicyService.getIndexPolicyRule(aSelector);

	}

	@Override
	public Enumeration getIndexPolicyRules(AdminDomainRef aAdminDomainRef) throws WTException
	{
		return this.indexingPolicyService.getIndexPolicyRules(aAdminDomainRef);

	}

	@Override
	public Collection<IndexPolicyRule> getIndexPolicyRules(AdminDomainRef aAdminDomainRef, String listName,
			PolicyState policyState, String listType, boolean enabled) throws WTException
	{
		return this.indexingPolicyService.getIndexPolicyRules(aAdminDomainRef, listName, policyState, listType,
				enabled);

	}

	@Override
	public IndexPolicyRule removeIndexPolicyRule(Selector selector) throws WTException
	{
		return this.indexingPolicyService.removeIndexPolicyRule(selector);

	}

	@Override
	public Enumeration allIndexers() throws WTException
	{

		indexLogger.debug("Inside allIndexers");
		// A null configured list is handled like an empty one, so the enumeration always holds at
		// least one entry. The copy keeps the shared constant unchanged.
		List indexers = IndexConstants.FEDERATED_LIBRARIES == null ? null : new ArrayList<>(IndexConstants.FEDERATED_LIBRARIES);
		if (indexers == null)
		{
			indexers = new ArrayList<>();
		}
		// When the configured list is empty, "wblib" is added to this copy only.
		if (indexers.size() <= 0)
		{
			indexers.add("wblib");
		}
		return new EnumeratorVector(new Vector(indexers));
	}

	@Override
	@Deprecated
	public void removeIndex(WTCollection ids, String queue) throws WTException
	{
		// The two-argument form always stores the numeric object id in each delete entry.
		removeIndex(ids, queue, true);
	}

	@Override
	@Deprecated
	public void removeIndex(WTCollection ids, String queue, boolean addObjectIdInQueue) throws WTException
	{
		if (this.indexingService != null)
		{
			Iterator refIterator = (ids.iterator());
			List<IndexDeleteInfo> deleteInfos = new ArrayList<>();
			while (refIterator.hasNext())
			{
				WTReference wtRef = (WTReference) refIterator.next();
				// With addObjectIdInQueue false the id is 0. Otherwise the reference key is cast
				// to ObjectIdentifier to read it.
				long oid = addObjectIdInQueue ? ((ObjectIdentifier) wtRef.getKey()).getId() : 0L;
				IndexDeleteInfo deleteInfo = new IndexDeleteInfo(wtRef.toString(), oid);
				deleteInfos.add(deleteInfo);
			}
			this.indexingService.removeIndex(deleteInfos, queue);
		}
	}

	@Override
	public void removeIndex(Indexable indexable, String queue) throws WTException
	{
		WTArrayList arrayList = new WTArrayList();
		arrayList.add(indexable);
		// The cast selects the collection overload rather than the List<IndexDeleteInfo> one, so
		// this goes through the three-argument form with object ids included.
		this.removeIndex((WTCollection) arrayList, queue);
	}

	@Override
	public IndexPolicyList getIndexPolicyList(Selector selector) throws WTException
	{
		return this.indexingPolicyService.getIndexPolicyList(selector);
	}


	@Override
	public HashMap processIndexRequest(WTCollection indexable, String queue, boolean recursive, boolean sync)
			throws WTException
	{
		// Returns null rather than an empty map when no indexing service exists, so callers must
		// handle null.
		if (this.indexingService != null)
		{
			return this.indexingService.processIndexRequest(indexable, queue, recursive, sync);
		} else
			return null;
	}


	@Override
	public List<IndexDeleteInfo> getItemsListToRemoveIndex(WTCollection ids) throws WTException
	{
		// Null here, as in checkIndexingRule, means startup has not created the indexing service.
		if (this.indexingService != null)
		{
			return this.indexingService.getItemsToRemoveIndex(ids);
		} else
			return null;
	}


	@Override
	public void removeAndIndexInSameQueue(List<IndexDeleteInfo> ids, WTCollection itemList) throws WTException
	{
		if (this.indexingService != null)
		{
			this.indexingService.removeAndIndexInSameQueue(ids, itemList);
		}
	}


	@Override
	public void removeIndex(List<IndexDeleteInfo> ids, String queue) throws WTException
	{
		if (this.indexingService != null)
		{
			this.indexingService.removeIndex(ids, queue);
		}
	}

	public void deleteIndexPolicyLists(AdminDomainRef adminDomainRef) throws WTException
	{
		this.indexingPolicyService.deleteIndexPolicyLists(adminDomainRef);
	}

	public void updateIndexPolicyLists(AdminDomainRef adminDomainRef) throws WTException
	{
		this.indexingPolicyService.updateIndexPolicyLists(adminDomainRef);
	}

	@Override
	public WTCollection checkIndexingRule(WTCollection identifiers, String queue, boolean sync) throws WTException
	{
		if (this.indexingService != null)
		{
			return this.indexingService.checkIndexingRule(identifiers, queue, sync);
		} else
			return null;
	}

	@Override
	public void indexAffectedObjects(Set<AttributeDefinitionReadViewInterface> affectedAttributes) throws Exception
	{
		new IndexServiceDelegateFactory().getIndexServiceDelegate().indexAffectedObjects(affectedAttributes);
	}

	/**
	 * Pings the index server through the default-core service. Only an "OK" status marks the
	 * server up. Any other status leaves the cached flag as it was, and any exception marks the
	 * server down.
	 */
	private class IndexServerStatusManagerTask implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				// Passing false reuses the cached default-core service instead of building a new
				// one on every run.
				SolrService solrService = SolrServiceLocator.getSolrService(false);
				if ("OK".equals((String) solrService.pingSolr().getResponse().get("status")))
				{
					indexServerStatusCache.put(IS_INDEX_SERVER_DOWN, false);
				}
			}
			catch (Exception solrPingException)
			{
				indexServerStatusCache.put(IS_INDEX_SERVER_DOWN, true);
				indexLogger.error("Exception while pinging the index server", solrPingException);
			}
		}

	}

	/**
	 * A single-thread scheduler runs the ping at once and then every
	 * SOLR_SERVER_STATUS_UPDATE_TIME seconds. Runs never overlap: one that takes longer than the
	 * period delays the next. The executor is not stored, so once scheduling succeeds nothing in
	 * this class stops it.
	 */
	private synchronized void initializeAndStartIndexServerStatusUpdateTask()
	{
		ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		try
		{
			scheduledExecutorService.scheduleAtFixedRate(new IndexServerStatusManagerTask(), 0,
					IndexConstants.SOLR_SERVER_STATUS_UPDATE_TIME, TimeUnit.SECONDS);
		}
		catch (Exception scheduledTaskException)
		{
			// Only a failure to schedule shuts the executor down; the status then stays at its
			// last value.
			scheduledExecutorService.shutdown();
			indexLogger.error("Exception while executing IndexServerStatusManagerTask scheduled task",
					scheduledTaskException);
		}
	}

	/**
	 * Returns the flag the ping task maintains; it is true until a ping succeeds. The Boolean is
	 * unboxed, so a missing entry would throw instead of returning false.
	 */
	public static boolean isIndexServerDown()
	{
		return Boolean.valueOf(((Boolean) indexServerStatusCache.get("isIndexServerDown")).booleanValue());
	}
}
