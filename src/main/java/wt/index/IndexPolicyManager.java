/*
 * Declares the remote index policy service. One group of methods queues objects for indexing or
 * removes their entries, taking a queue name and, in the fuller overloads, recursive and sync
 * flags or a bulk queue decider. The other group creates, updates, deletes and looks up indexing
 * rules and policy lists by administrative domain and selector. The event listeners call index on
 * stored or modified objects, and call removeIndex with cached delete infos after a delete.
 */
package wt.index;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import com.ptc.core.meta.common.AttributeDefinitionReadViewInterface;

import wt.admin.AdminDomainRef;
import wt.admin.PolicyState;
import wt.admin.Selector;
import wt.fc.collections.WTCollection;
import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * The index policy service: indexes and removes objects through the indexing queues and keeps the
 * indexing rules of the administrative domains.
 */
@RemoteInterface
public interface IndexPolicyManager {
	void removeAttachments(WTCollection workable, String queue) throws WTException;
	void index(Indexable indexable) throws WTException;
	void index(WTCollection workable) throws WTException;
	void index(Indexable indexable, String queue) throws WTException;
	void index(WTCollection workable, String queue) throws WTException;
	/**
	 * GenericIndexEventListener calls this overload with a null queue, recursive false and sync
	 * false.
	 */
	void index(WTCollection indexable, String queue, boolean recursive, boolean sync) throws WTException;
	void index(WTCollection indexable, String queue, BulkIndexQueueDecider decider, boolean sync) throws WTException;
	void createIndexingRule(AdminDomainRef adminDomainRef, String listName, String ruleType, Vector enabledList) throws WTException;
	void deleteIndexingRule(AdminDomainRef adminDomainRef, String list, String listType) throws WTException;
	void deleteIndexingRules(AdminDomainRef adminDomainRef) throws WTException;
	void updateIndexingRule(AdminDomainRef adminDomainRef, String listName, String ruleType, Vector enabledList) throws WTException;
	void updateIndexingRule(AdminDomainRef adminDomainRef, String listName, String ruleType, Vector enabledList, boolean overrideRuleType) throws WTException;
	void updateIndexPolicyLists(Selector selector) throws WTException;
	IndexPolicyRule addIndexPolicyRule(Selector aSelector) throws WTException;
	IndexPolicyRule getIndexPolicyRule(Selector aSelector) throws WTException;
	Enumeration getIndexPolicyRules(AdminDomainRef aAdminDomainRef) throws WTException;
	Collection<IndexPolicyRule> getIndexPolicyRules(AdminDomainRef aAdminDomainRef, String listName, PolicyState policyState, String listType, boolean enabled) throws WTException;
	IndexPolicyRule removeIndexPolicyRule(Selector selector) throws WTException;
	Enumeration allIndexers() throws WTException;
	void removeIndex(WTCollection ids, String queue) throws WTException;
	void removeIndex(WTCollection ids, String queue, boolean addObjectIdInQueue) throws WTException;
	void removeIndex(Indexable indexable, String queue) throws WTException;
	IndexPolicyList getIndexPolicyList(Selector selector) throws WTException;
	HashMap processIndexRequest(WTCollection indexable, String queue, boolean recursive, boolean sync) throws WTException;
	/**
	 * Pairs with removeAndIndexInSameQueue and removeIndex(List, String). The delete infos name
	 * entries by reference string and object id, the same form
	 * PersistenceManagerEventIndexListener builds before a delete.
	 */
	List<IndexDeleteInfo> getItemsListToRemoveIndex(WTCollection ids) throws WTException;
	void removeAndIndexInSameQueue(List<IndexDeleteInfo> ids, WTCollection itemList) throws WTException;
	/**
	 * PersistenceManagerEventIndexListener calls this with a null queue after a delete.
	 */
	void removeIndex(List<IndexDeleteInfo> ids, String queue) throws WTException;
	WTCollection checkIndexingRule(WTCollection identifiers, String queue, boolean sync) throws WTException;
	/**
	 * Unlike the other methods, this one declares a plain Exception, so callers must catch or
	 * rethrow Exception.
	 */
	void indexAffectedObjects(Set<AttributeDefinitionReadViewInterface> affectedAttributes) throws Exception;
}
