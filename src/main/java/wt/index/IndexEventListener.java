package wt.index;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.services.Manager;
import wt.services.ManagerServiceFactory;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

/**
 * Base of the index event listeners: registers itself for the events it names when it is
 * constructed, and hands the indexable objects of each event to performAction while indexing is
 * enabled.
 */
public abstract class IndexEventListener extends ServiceEventListenerAdapter {
	private static final Logger indexLogger = LogR.getLogger(IndexEventListener.class.getName());

	/** Delete infos of objects seen before an operation, per thread, by object id. */
	private static final ThreadLocal<Map<Long, IndexDeleteInfo>> CACHE = ThreadLocal.withInitial(HashMap::new);

	protected final Manager manager;

	public IndexEventListener(String serviceName, Manager manager) {
		super(serviceName);
		this.manager = manager;
		for (String eventKey : eventsToListenTo()) {
			ManagerServiceFactory.getDefault().addEventListener(this, eventKey);
		}
	}

	protected abstract Set<String> eventsToListenTo();

	protected abstract WTCollection getTargetCollection(KeyedEvent anEvent) throws WTException;

	protected abstract void performAction(KeyedEvent anEvent, WTCollection aWTArrayList)
			throws WTException, PropertyVetoException;

	@Override
	public void notifyVetoableEvent(Object event) throws WTException {
		if (!IndexConstants.INDEX_ENABLED || !(event instanceof KeyedEvent)) {
			return;
		}
		KeyedEvent keyedEvent = (KeyedEvent) event;
		WTCollection targets = getTargetCollection(keyedEvent);
		if (targets == null) {
			return;
		}
		WTArrayList indexables = new WTArrayList();
		for (Iterator it = targets.persistableIterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Indexable) {
				indexables.add(o);
			}
		}
		IndexConstants.filterIgnoredTypes(indexables);
		if (indexables.isEmpty()) {
			return;
		}
		try {
			performAction(keyedEvent, indexables);
		} catch (PropertyVetoException e) {
			throw new WTException(e);
		}
	}

	protected void printWTCollection(KeyedEvent anEvent, WTCollection collection) {
		if (indexLogger.isDebugEnabled()) {
			indexLogger.debug(anEvent.getEventType() + ": " + collection);
		}
	}

	/** Remembers the index entries of the objects, to remove them after the operation. */
	protected void addToCache(WTCollection collection) throws WTException {
		for (Iterator it = collection.persistableIterator(); it.hasNext();) {
			Persistable p = (Persistable) it.next();
			long id = PersistenceHelper.getObjectIdentifier(p).getId();
			CACHE.get().put(id, new IndexDeleteInfo("OR:" + PersistenceHelper.getObjectIdentifier(p), id));
		}
	}

	/** The remembered index entries of the objects (taken out of the cache); null when none. */
	protected List<IndexDeleteInfo> getObjectsToDeleteFromCache(WTCollection collection) throws WTException {
		List<IndexDeleteInfo> infos = new ArrayList<>();
		for (Iterator it = collection.persistableIterator(); it.hasNext();) {
			Persistable p = (Persistable) it.next();
			IndexDeleteInfo info = CACHE.get().remove(PersistenceHelper.getObjectIdentifier(p).getId());
			if (info != null) {
				infos.add(info);
			}
		}
		return infos.isEmpty() ? null : infos;
	}
}
