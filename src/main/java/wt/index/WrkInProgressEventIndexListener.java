/*
 * Keeps the index in step with check-in and check-out operations. getTargetCollection picks which
 * side of the event's target map to process, and performAction acts on that collection. Before
 * check-in it adds the objects to the inherited cache; after check-in it reads cache entries to
 * build a delete list, then removes and reindexes in one queue. After checkout, undo checkout or
 * convert it queues the objects for indexing. The POST_CHECKIN lookup therefore depends on entries
 * added at PRE_CHECKIN.
 */
package wt.index;

import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.log4j.LogR;
import wt.services.Manager;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.vc.wip.Workable;

/**
 * 
 *         This class represent the event armed listener of the indexing service
 *         methods to be performed based on Workable service Events.
 *
 */
public class WrkInProgressEventIndexListener extends IndexEventListener
{
	private static final Logger indexLogger = LogR.getLogger(WrkInProgressEventIndexListener.class.getName());
	
	public WrkInProgressEventIndexListener(String serviceName, Manager manager)
	{
		super(serviceName, manager);
	}

	@Override
	protected Set<String> eventsToListenTo()
	{
		Set<String> events = new TreeSet<>();
		events.add(WorkInProgressServiceEvent.generateEventKey("POST_CHECKIN"));
		events.add(WorkInProgressServiceEvent.generateEventKey("PRE_CHECKIN"));
		events.add(WorkInProgressServiceEvent.generateEventKey("POST_CHECKOUT"));
		events.add(WorkInProgressServiceEvent.generateEventKey("POST_UNDO_CHECKOUT"));
		events.add(WorkInProgressServiceEvent.generateEventKey("POST_CONVERT_CHECKOUT"));
		return events;
	}

	@Override
	protected WTCollection getTargetCollection(KeyedEvent anEvent) throws WTException
	{
		String anEventType = anEvent.getEventType();
		// The map's keys and values are the two sides of the operation. Check-in events process
		// the values, checkout and undo process the keys, and convert processes both.
		WTKeyedMap aTargetMap = ((WorkInProgressServiceEvent) anEvent).getTargetMap();
		WTArrayList aSourceCollection = null;
		if (anEventType.equals("POST_CHECKIN")
				|| anEventType.equals("PRE_CHECKIN"))
		{
			aSourceCollection = new WTArrayList(aTargetMap.values());
		} else if (anEventType.equals("POST_CHECKOUT")
				|| anEventType.equals("POST_UNDO_CHECKOUT"))
		{
			aSourceCollection = new WTArrayList(aTargetMap.keySet());
		} else if (anEventType.equals("POST_CONVERT_CHECKOUT"))
		{
			aSourceCollection = new WTArrayList(aTargetMap.keySet());
			aSourceCollection.addAll(aTargetMap.values());
			Iterator objIt = aSourceCollection.persistableIterator();
			// This loop only logs each object's checkout state; the collection is left unchanged.
			while (objIt.hasNext()){
				Workable merIt = (Workable)objIt.next();
				indexLogger.debug(merIt+">>>>"+merIt.getCheckoutInfo().getState());
			}
		}
		return aSourceCollection;

	}

	@Override
	protected void performAction(KeyedEvent anEvent, WTCollection aWTArrayList)
			throws WTException, PropertyVetoException
	{
		String anEventType = anEvent.getEventType();
		printWTCollection(anEvent,aWTArrayList);
		if (anEventType.equals("PRE_CHECKIN"))
		{
			// With INDEX_WORKING_COPY off, only the map keys are cached; with it on, the processed
			// values are cached as well.
			if (IndexConstants.INDEX_WORKING_COPY)
			{
				addToCache(aWTArrayList);
			}
			WTCollection sourceColl = ((WorkInProgressServiceEvent) anEvent).getTargetMap()
					.wtKeySet();
			addToCache(sourceColl);
		} else if (anEventType.equals("POST_CHECKIN"))
		{
			List<IndexDeleteInfo> ids = null;
			if (IndexConstants.INDEX_WORKING_COPY)
			{
				ids = getObjectsToDeleteFromCache(aWTArrayList);
			}
			WTCollection sourceColl = ((WorkInProgressServiceEvent) anEvent).getTargetMap()
					.wtKeySet();
			List<IndexDeleteInfo> secondIds = getObjectsToDeleteFromCache(sourceColl);
			// Either lookup may return null, so the merged list is null only when both are. It is
			// passed on unchanged either way.
			if (ids == null)
			{
				ids = secondIds;
			} else if (secondIds != null)
			{
				ids.addAll(secondIds);
			}
			printWTCollection(anEvent, aWTArrayList);
			IndexPolicyHelper.manager.removeAndIndexInSameQueue(ids, aWTArrayList);
		} else if (anEventType.equals("POST_CHECKOUT")
				|| anEventType.equals("POST_UNDO_CHECKOUT")
				|| anEventType.equals("POST_CONVERT_CHECKOUT"))
		{
			// Recursion follows the working-copy setting, and sync is false, so the objects are
			// queued rather than indexed immediately.
			boolean recursive=IndexConstants.INDEX_WORKING_COPY;
			IndexPolicyHelper.manager.index(aWTArrayList, null,recursive, false);
		}
	}

}
