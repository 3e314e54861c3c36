/*
 * Sends index additions, updates and deletions for persisted objects to an index delegate, either
 * at once or as entries on a processing queue when IndexConstants.USE_QUEUE is set. The public
 * entry points resolve the administrator principal, check the queue switch, and then either call a
 * worker (updateIndexer, removeFromIndexer, deleteAttachments) or queue a named worker method
 * together with its argument types and values. processIndexRequest narrows a collection to
 * indexable objects, applies indexing rules through the policy service and gives the remaining
 * records to the delegate, reporting the outcome in a map. The principal is cached in an instance
 * field shared by every entry point, and queuing runs with it set as the session's effective
 * principal.
 */
package wt.index;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentServerHelper;
import wt.content.FormatContentHolder;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.RefreshSpec;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.queue.ProcessingQueue;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Adds, updates and removes index entries, either directly or through the index queue.
 */
public class IndexingServiceImpl {

	private static final String RESOURCE = "wt.index.indexResource";
	private static final Logger indexLogger = LogR.getLogger(IndexingServiceImpl.class.getName());
	/**
	 * Shared by all instances and by the static workers; each call asks it for the delegate that
	 * performs the actual index write or delete.
	 */
	private static IndexServiceDelegateFactory delegateFactory = new IndexServiceDelegateFactory();
	/**
	 * Filled by getPrincipal and reassigned at the start of each entry point; it is the principal
	 * recorded on every queue entry.
	 */
	private WTPrincipal principal;
	private IndexingPolicyServiceImpl indexingPolicyService;
	/**
	 * Builds the reference strings used as delete keys in getItemsToRemoveIndex and deleteIndex.
	 */
	private static ReferenceFactory rf = new ReferenceFactory();
	
	/**
	 * The given policy service is the one checkIndexingRule consults for rule matching.
	 */
	public IndexingServiceImpl(IndexingPolicyServiceImpl indexingPolicyService) {
		this.indexingPolicyService = indexingPolicyService;
	}

	/**
	 * Removes index entries for the referenced objects and does nothing when indexing is disabled.
	 * With the queue on, the work is queued as StandardIndexPolicyManager.deleteAttachments, so it
	 * runs later and its failures surface there, not here.
	 */
	public void removeAttachments(WTCollection oids, String targetIndex) throws WTException {

		if (IndexConstants.INDEX_ENABLED) {
			principal = getPrincipal();
			if (!IndexConstants.USE_QUEUE) {
				deleteAttachments(oids, targetIndex);
			} else {
				// Types and values are given in matching order, one pair per parameter of the
				// queued method.
				Class[] argTypes = { WTCollection.class, String.class };
				Object[] argValues = { oids, targetIndex };
				// The administrator becomes the effective principal only while queuing; the
				// finally block restores the caller's principal even when addEntry fails.
				WTPrincipal prevPrincipal = SessionContext.setEffectivePrincipal(principal);
				try {
					// The two flags sit in the same positions as forceToSecondary and the
					// bulk-routing flag in index, so this picks the queue used when neither is
					// set.
					ProcessingQueue queue = IndexQueueController.getQueue(false, false);
					queue.addEntry(principal, "deleteAttachments", StandardIndexPolicyManager.class.getName(), argTypes, argValues);
				} catch (WTException wte) {
					indexLogger.error("Error processing collection", wte);
					throw wte;
				} finally {
					SessionContext.setEffectivePrincipal(prevPrincipal);
				}
			}
		}

	}

	/*
	 * Deletes the index entries of the referenced objects from the target index.
	 * References without a prefix get "OR:" prepended.
	 */
	public static void deleteAttachments(WTCollection oids, String targetIndex) throws WTException {
		indexLogger.debug("IndexingServiceImpl: deleteAttachments called for " + oids);
		List indexDeleteInfos = new ArrayList();
		Iterator objectRefs = oids.iterator();
		while (objectRefs.hasNext()) {
			ObjectReference objectRef = (ObjectReference) objectRefs.next();
			String objectReference = objectRef.toString();
			// A reference string such as a:1 splits into two parts and becomes OR:a:1; one that
			// already has three or more colon-separated parts is kept as is.
			if( objectReference.split(":").length < 3) {
				objectReference = "OR:" + objectReference;
			}
			IndexDeleteInfo info = new IndexDeleteInfo(objectReference); 
			indexDeleteInfos.add(info);
		}
		IndexServiceDelegate indexServiceDelegate = delegateFactory.getIndexServiceDelegate();
		// All delete records go to the delegate in one call; any exception, checked or not, is
		// logged at debug level and rethrown wrapped in WTException.
		try {
			indexServiceDelegate.delete(indexDeleteInfos, targetIndex);
		} catch (Exception e) {
			indexLogger.debug(": deleteAttachments: IndexingException ", e);
			throw new WTException(e);
		}
		indexLogger.debug("IndexingServiceImpl: deleteAttachments completed for " + oids);
	}

	/* 
	 * Resolves the principal that initiates requests to the service.
	 * The administrator is used and cached on first call.
	 */
	public WTPrincipal getPrincipal()
	throws IndexPolicyException, WTException {
		// A lookup happens only while the cache is null, so after the first success the same
		// administrator is returned; a null result raises IndexPolicyException built from RESOURCE
		// instead of returning null.
		if (principal == null) {
			principal = SessionHelper.manager.getAdministrator();
			if (principal == null) {
				throw new IndexPolicyException(null,
						RESOURCE,
						"" + 3,
						null);
			}
		}
		return principal;
	}


	
	public void index(WTCollection objects, String targetIndex, boolean indexContent, boolean forceToSecondary) 
	   throws WTException {
		/*
		* Normal entry point: requests are not routed to the bulk index queue.
		*/
		index( objects,  targetIndex,  new BulkIndexQueueDecider(indexContent,false,false), forceToSecondary);

	}
	
	/**
	 * Indexes the objects now, or queues them in batches, and does nothing when indexing is
	 * disabled. The decider supplies the content flag and whether the batches go to the bulk index
	 * queue.
	 */
	public void index(WTCollection objects, String targetIndex, BulkIndexQueueDecider bulkQueueFlags, boolean forceToSecondary) 
			   throws WTException {
			
			boolean indexContent = bulkQueueFlags.getindexContent();
			
			indexLogger.debug("In IndexingServiceImpl for index() indexContent=" + indexContent +
					"getflagToRouteBulkIndexQueue= " +  bulkQueueFlags.getflagToRouteBulkIndexQueue()
					
			);
			
			if (IndexConstants.INDEX_ENABLED) {
				
				principal = getPrincipal();
				
				if (!IndexConstants.USE_QUEUE) {
					
					updateIndexer(objects, targetIndex, indexContent, forceToSecondary);
				} else {
					Class[] argTypes = { WTCollection.class, String.class, Boolean.class, Boolean.class };
					WTPrincipal prevPrincipal = SessionContext.setEffectivePrincipal(principal);
					int startIndex = 0;
			         int endIndex = 0;
			         int collectionSize = objects.size();
			         // Copied into a WTArrayList so that subList can slice it by position.
			         WTArrayList allObjects =new WTArrayList(objects);
	
					try {
			       	  
			       	  // queue the objects in batches of BULK_INDEX_SIZE
			       	  while (startIndex < collectionSize){
			       	  
			       			  // With a batch size of 100 and 250 objects, the loop yields the
			       			  // slices [0,100), [100,200) and [200,250); endIndex is clamped to
			       			  // the size so the last slice is short, and an empty collection
			       			  // queues nothing.
			       			  endIndex = startIndex + IndexConstants.BULK_INDEX_SIZE;
				       		  if (endIndex > collectionSize) {
				       			  endIndex = collectionSize;
				          	  }
			       			  
				       	  	  WTArrayList objectsToBeIndexed = new WTArrayList(); 
			       			  objectsToBeIndexed.addAll(allObjects.subList(startIndex, endIndex)); 
			       			  
			       			  startIndex = startIndex + IndexConstants.BULK_INDEX_SIZE;
			       		  
				       		  try {
				       			// Each batch is marked to deflate on serialization before it is
				       			// stored in a queue entry; a veto is rethrown as WTException.
				       			objectsToBeIndexed.setDeflatedOnSerialization(true);
				       		  } catch (WTPropertyVetoException pve) {
				       				throw new WTException(pve);
				       		  }
				       		  
							// indexContent and forceToSecondary are boxed to Boolean to match
							// argTypes.
							Object[] argValues = { objectsToBeIndexed, targetIndex, indexContent, forceToSecondary };
					        // The queue is looked up for each batch from forceToSecondary and the
					        // decider's bulk-routing flag.
					        ProcessingQueue queue = IndexQueueController.getQueue(forceToSecondary,  bulkQueueFlags.getflagToRouteBulkIndexQueue());
							
							queue.addEntry(principal, "updateIndexer", 
		      			    			 StandardIndexPolicyManager.class.getName(),argTypes, argValues);			       	      			 
			       		  
		
			       	  }//while
					} catch (WTException wte) {
						// A failure on any batch ends the loop, so earlier batches stay queued and
						// later ones are never added.
						indexLogger.error("Error processing collection", wte);
						throw wte;
					} finally {
						SessionContext.setEffectivePrincipal(prevPrincipal);
					}
				}
			}

	}
	
	/**
	 * Runs one indexing request through IndexPolicyHelper.manager.processIndexRequest, logs each
	 * object's outcome, and throws when anything failed unless forceToSecondary is set. It reads
	 * the keys FailedCollection and Exception, the same keys processIndexRequest below fills.
	 */
	public static void updateIndexer(WTCollection objectsToBeIndexed, String targetIndex, Boolean indexContent,
			Boolean forceToSecondary) throws WTException {

		HashMap returnMap = IndexPolicyHelper.manager.processIndexRequest(objectsToBeIndexed, targetIndex,
				forceToSecondary, indexContent);
		WTCollection failedObjects = (WTCollection) returnMap.get("FailedCollection");
		if (failedObjects.size() > 0) {
			// When some objects failed, the input is deflated before its references are compared
			// with the failed collection, and each one is logged as failed or processed.
			objectsToBeIndexed.deflate();
			Iterator itr = objectsToBeIndexed.referenceIterator();
			while (itr.hasNext()) {
				WTReference reference = (WTReference) itr.next();
				if (failedObjects.contains(reference))
					indexLogger.debug("Object " + reference + " Failed to Index to core '"
							+ (((targetIndex == null)) ? "All" : targetIndex) + "'");
				else
					indexLogger.debug("Object " + reference + " Processed Successfully to core '"
							+ (((targetIndex == null)) ? "All" : targetIndex) + "'");
			}
		} else { // none failed
			Iterator itr = objectsToBeIndexed.referenceIterator();
			while (itr.hasNext()) {
				WTReference reference = (WTReference) itr.next();
				indexLogger.debug("Object " + reference + " Indexed Successfully");
			}
		}
		// With forceToSecondary true, failures are only logged and the method returns normally;
		// otherwise a failed object or a stored exception ends in a WTException, which wraps the
		// stored exception when there is one.
		if (!forceToSecondary) {
			if ((failedObjects != null && failedObjects.size() > 0) || returnMap.get("Exception") != null) {
				indexLogger.debug("Found some errors, and the targetCollection size is " + objectsToBeIndexed.size());
				Exception ex = (Exception) returnMap.get("Exception");
				try {
					// The input is marked to deflate on serialization before the exception is
					// thrown.
					objectsToBeIndexed.setDeflatedOnSerialization(true);
				} catch (WTPropertyVetoException pve) {
					throw new WTException(pve);
				}
				if (ex != null) {
					throw new WTException(ex);
				} else {
					throw new WTException("Error processing collection");
				}
			}
		}
	}
		

	/**
	 * Indexes the indexable members of the collection plus the indexable content holders related
	 * to them. The returned map's FailedCollection entry holds what the delegate reports back and
	 * its Exception entry holds any caught exception or null; failures inside the try are recorded
	 * there, not thrown.
	 */
	public HashMap processIndexRequest(WTCollection objectsToBeIndexed, String targetIndex,
			boolean forceToSecondary, boolean indexContent) throws WTException {

		WTCollection targetCollection = new WTArrayList();

		targetCollection.addAll(objectsToBeIndexed.subCollection(Indexable.class, true));

		// The ignored-type filter runs before the related content holders are added, so it applies
		// only to the objects passed in.
		IndexConstants.filterIgnoredTypes(targetCollection);

		targetCollection.addAll(ContentServerHelper.getRelatedContentHolderCollection(objectsToBeIndexed)
				.subCollection(Indexable.class, true));
		HashMap returnMap = new HashMap();
		WTArrayList replicaRecords = new WTArrayList();
		Exception exception = null;
		// Access checks are off for the refresh, the rule check and the indexing; the previous
		// setting is put back in finally.
		boolean previousAccess = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			// Skipped when forcing to the secondary index; otherwise the collection is refreshed
			// with a delete action set on the spec, and an empty collection afterwards ends the
			// request.
			if (!forceToSecondary) {
				RefreshSpec spec = new RefreshSpec();
				spec.setDeleteAction(1);
				CollectionsHelper.manager.refresh(targetCollection, spec);
			}

			if (targetCollection.size() > 0) {
				// With removal on, objects that match no indexing policy are also taken out of the
				// indexer set and the index before the remaining records are indexed.
				replicaRecords = (WTArrayList) checkIndexingRule(targetCollection, targetIndex, true);

				// pass the replica record set to delegate to index
				IndexServiceDelegate indexServiceDelegate = delegateFactory.getIndexServiceDelegate();
				// The content flag is set on the delegate first, because index itself takes only
				// the records and the secondary flag.
				indexServiceDelegate.setIndexContent(indexContent);
				if (replicaRecords.size() > 0) {
					targetCollection = indexServiceDelegate.index(replicaRecords, forceToSecondary);
				} else {
					// No records remain after the rules, so the empty list is reported as the
					// failed collection and callers see no failures.
					targetCollection = replicaRecords;
					indexLogger.debug("processIndexRequest: no elements in collection after checking indexing rules, completing");
				}
			} else {
				indexLogger.debug("processIndexRequest: no elements in collection after refresh to remove deletes, completing");
			}
		} catch (Exception e) {
			indexLogger.error("processIndexRequest : IndexingException ", e);
			// On an exception every record that passed the rules is reported as failed; if the
			// error came before the rule check, replicaRecords is still the empty list.
			targetCollection = replicaRecords;
			exception = e;
		} finally {
			SessionServerHelper.manager.setAccessEnforced(previousAccess);
			// Both keys are written on every path, so callers can read them whatever happened in
			// the try block.
			returnMap.put("Exception", exception);
			returnMap.put("FailedCollection", targetCollection);
		}
		return returnMap;
	}

	/**
	 * The policy service returns a list whose element 0 is the collection of records to index and
	 * whose element 1 maps a core name to objects with no policy. Only the first is returned; the
	 * second is acted on only when removeObjectsWithNoPolicy is true.
	 */
	public WTCollection checkIndexingRule(WTCollection inputCollection, String targetIndex, boolean removeObjectsWithNoPolicy)
	throws WTException {
		
		List result = indexingPolicyService.checkIndexingRule(inputCollection, targetIndex);
		WTCollection replicaRecords = (WTCollection)result.get(0);
		if (removeObjectsWithNoPolicy) {
			Map noIndexingPolicyRecords = (Map)result.get(1);
			processObjectsWithNoIndexingPolicy(noIndexingPolicyRecords);
		}
		return replicaRecords;
	}

	private void processObjectsWithNoIndexingPolicy(Map<String, List<Persistable>> objectReferencesWithNoPolicy)
			throws WTException {

		IndexServiceDelegate indexServiceDelegate = delegateFactory.getIndexServiceDelegate();
		// For each core, the objects are first marked in the indexer set with the reason No
		// Policy, then their entries are deleted through deleteIndex, which may queue the delete.
		Iterator<String> cores = objectReferencesWithNoPolicy.keySet().iterator();
		// remove records from IndexerSet and Index
		while (cores.hasNext()) {
			String core = cores.next();
			indexServiceDelegate.updateIndexerSet(objectReferencesWithNoPolicy.get(core), core, (String) null,
					"No Policy", (String) null);
			deleteIndex(objectReferencesWithNoPolicy.get(core), core);
		}
	}

	/**
	 * Builds delete records for each FormatContentHolder in the collection and for every content
	 * item it holds; other objects are ignored, and an empty list is returned when there are none.
	 */
	public List<IndexDeleteInfo> getItemsToRemoveIndex(WTCollection objectsToBeRemoved)
			throws WTException {

		WTCollection targetCollection = objectsToBeRemoved.subCollection(FormatContentHolder.class);
		List<IndexDeleteInfo> deleteInfoList = new ArrayList<IndexDeleteInfo>();
		if (targetCollection.size() > 0) {
			Iterator iterator = targetCollection.persistableIterator();
			HashMap contentHolderMap = new HashMap();
			// The holders are keyed 0, 1, 2 and so on in iteration order, so getContents can load
			// contents for the whole set before the second pass reads them.
			int i = 0;
			boolean previousAccess = SessionServerHelper.manager.setAccessEnforced(false);
			try {			
				while (iterator.hasNext()) {
					ContentHolder contentHolder = (ContentHolder) iterator.next(); 
					contentHolderMap.put(i++,contentHolder);
				}
				ContentHelper.service.getContents(contentHolderMap);
				iterator = targetCollection.persistableIterator();
				while (iterator.hasNext()) {
					Persistable persistableObject = (Persistable) iterator.next();
					String objectReference = rf.getReferenceString(persistableObject);
					// The holder's record also carries its object id; the records for content
					// items carry only the reference string.
					deleteInfoList.add(new IndexDeleteInfo(objectReference,persistableObject.getPersistInfo().getObjectIdentifier().getId()));
					Vector contentItems = (Vector)ContentHelper.getContentListAll((ContentHolder)persistableObject);
					Iterator itr = contentItems.iterator();
					while (itr.hasNext()) {
						objectReference = rf.getReferenceString((Persistable)itr.next());
						deleteInfoList.add(new IndexDeleteInfo(objectReference));
					}			
				}
			} catch (PropertyVetoException pve) {
				indexLogger.error("error fetching content", pve);
				throw new WTException(pve);
			} finally {
				SessionServerHelper.manager.setAccessEnforced(previousAccess);
			}
		}
		return deleteInfoList;
	}

	/**
	 * Deletes the given records from one index, either directly or by queuing
	 * IndexingServiceImpl.removeFromIndexer, and does nothing when indexing is disabled.
	 */
	public void removeIndex(List<IndexDeleteInfo> deleteRecords, String indexToBeDeletedFrom) throws WTException {

		if (IndexConstants.INDEX_ENABLED) {
			principal = getPrincipal();
			if (!IndexConstants.USE_QUEUE) {
				removeFromIndexer(deleteRecords, indexToBeDeletedFrom);
			} else {
				Class[] argTypes = { List.class, String.class };
				Object[] argValues = { (List) deleteRecords, indexToBeDeletedFrom };
				WTPrincipal prevPrincipal = SessionContext.setEffectivePrincipal(principal);
				try {
					ProcessingQueue queue = IndexQueueController.getQueue(false, false);
					queue
					.addEntry(principal, "removeFromIndexer", IndexingServiceImpl.class.getName(), argTypes,
							argValues);
				} catch (WTException wte) {
					indexLogger.error("Error processing collection", wte);
					throw wte;
				} finally {
					SessionContext.setEffectivePrincipal(prevPrincipal);
				}
			}
		}
	}

	/**
	 * Removes entries and re-indexes objects in one call, always with a null target index and
	 * content indexing on. Deletes come before the index update on both paths, and on the queue
	 * path both entries go to the same queue with the removal added first. A null or empty
	 * argument skips its step.
	 */
	public void removeAndIndexInSameQueue(List<IndexDeleteInfo> deleteRecords, WTCollection objectsToBeIndexed)
			throws WTException {

		principal = getPrincipal();
		if (!IndexConstants.USE_QUEUE) {
			if (deleteRecords != null && (deleteRecords).size()>0 ) {
				removeFromIndexer(deleteRecords, (String) null);
			}
			if (objectsToBeIndexed != null && objectsToBeIndexed.size()>0) {
				updateIndexer(objectsToBeIndexed, null, true, false);
			}

		} else {
			WTPrincipal prevPrincipal = SessionContext.setEffectivePrincipal(principal);
			try {
				ProcessingQueue queue = IndexQueueController.getQueue(false, false);
				if (deleteRecords != null && deleteRecords.size()>0) {
					Class[] argTypes = { List.class, String.class };
					Object[] argValues = { (List) deleteRecords, (String) null };
					queue.addEntry(principal, "removeFromIndexer", IndexingServiceImpl.class.getName(), argTypes, argValues);
				}
				if (objectsToBeIndexed != null && objectsToBeIndexed.size()>0) {
					Class[] argTypes1 = { WTCollection.class, String.class, Boolean.class, Boolean.class };
					
					  // A fresh copy is marked to deflate on serialization, so the caller's
					  // collection is left unmarked.
					  WTArrayList objectsToBeIndexed1 =new WTArrayList(objectsToBeIndexed);
					  
					  try {
						  objectsToBeIndexed1.setDeflatedOnSerialization(true);
					  } catch (WTPropertyVetoException pve) {
						throw new WTException(pve);
					  }
					  
					Object[] argValues1 = { objectsToBeIndexed1, (String) null, true, false };
					queue.addEntry(principal, "updateIndexer", StandardIndexPolicyManager.class.getName(),
							argTypes1, argValues1);
				}
			} catch (WTException wte) {
				indexLogger.error("Error processing collection", wte);
				throw wte;
			} finally {
				SessionContext.setEffectivePrincipal(prevPrincipal);
			}
		}
	}

	/**
	 * Runs the delete synchronously; removeIndex and removeAndIndexInSameQueue call it directly
	 * and also name it as their queued method.
	 */
	public static void removeFromIndexer(List<IndexDeleteInfo> deleteRecords, String indexToBeDeletedFrom)
			throws WTException {
		try {
			IndexServiceDelegate indexServiceDelegate = delegateFactory.getIndexServiceDelegate();
			indexServiceDelegate.delete(deleteRecords, indexToBeDeletedFrom);
		} catch (Exception e) {
			indexLogger.debug(": removeFromIndexer: IndexingException ", e);
			throw new WTException(e);
		}
	}
	/**
	 * Turns each persistable into a reference-string delete record and hands the list to
	 * removeIndex, so the delete goes through the same enabled and queue checks.
	 */
	private void deleteIndex(List<Persistable> persistables, String core) throws WTException {
		List<IndexDeleteInfo> deleteRecords = new ArrayList<IndexDeleteInfo>(); 
		for (Persistable persistableObject :persistables) {
			String objectReference = rf.getReferenceString(persistableObject);
			deleteRecords.add(new IndexDeleteInfo(objectReference));
		}

		removeIndex(deleteRecords, core);
	}

}
