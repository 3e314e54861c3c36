/*
 * Caches container path strings against container object identifiers in a DirtyMap, so that path
 * lookups can skip the database. getByPath serves a cached identifier directly. On a miss it
 * stores the path itself as a loading mark, runs getByPathFromDB inside a transaction, and then
 * records the identifier it found. Event listeners registered by the constructor keep entries
 * current: creation adds an entry, removal and mark-for-delete drop one, and an identity change
 * that moves or renames a container clears everything. Each removal from the map is forwarded
 * through the messenger, and received messages and resets are applied back to the same map.
 */
package wt.inf.container;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import wt.cache.AbstractCacheMonitor;
import wt.cache.CacheFactory;
import wt.cache.DirtyMap;
import wt.cache.Messenger;
import wt.events.KeyedEvent;
import wt.events.KeyedEventListenerAdapter;
import wt.fc.IdentityServiceEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.delete.DeleteManagerEvent;
import wt.jmx.core.MBeanUtilities;
import wt.method.MethodServerException;
import wt.pom.Transaction;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerServiceFactory;
import wt.util.DebugProperties;
import wt.util.DebugWriter;
import wt.util.WTException;
import wt.util.WTProperties;

final class ContainerPathCache {
	private static final String CLASSNAME = ContainerPathCache.class.getName();
	
	private static final boolean DEBUG;
	private static final DebugWriter LOG;
	
	static {
		DEBUG = DebugProperties.isDebugOn(CLASSNAME);
		LOG = DEBUG ? (DebugWriter)DebugProperties.getWriter(CLASSNAME) : null;
	}
	
	private static final String RESOURCE = "wt.inf.container.containerResource";
	
	private static final String EXCHANGE = "/";
	
	/**
	 * Maximum entry count for the path cache, read from the wt.inf.container.PathToContainerCache
	 * property with 200 as the default; 200 is also used when local properties cannot be read.
	 */
	private static final int PathToContainerCache;
	
	static {
		int value = 0;
		try {
			WTProperties props = WTProperties.getLocalProperties();
			value = props.getProperty("wt.inf.container.PathToContainerCache", 200);
		} catch (IOException e) {
			value = 200;
			e.printStackTrace();
		}
		PathToContainerCache = value;
	}
	
	/**
	 * The holder class is initialized only on the first getInstance call, and JVM class
	 * initialization guarantees a single instance even when callers race.
	 */
	private static final class Singleton {
		private static final ContainerPathCache instance = new ContainerPathCache();
	}
	
	static ContainerPathCache getInstance() {
		return Singleton.instance;
	}
	
	/**
	 * The messenger plays two roles: it listens to map changes so it can broadcast removals, and
	 * it delivers incoming messages back to pathToContainer.
	 */
	PathToContainerMessenger messenger;
	/**
	 * Values are either an ObjectIdentifier for a resolved path or the path String itself while a
	 * database load is in progress.
	 */
	DirtyMap pathToContainer = new DirtyMap(createCache("pathToContainer", PathToContainerCache));
	
	public static final class PathToContainerMessenger extends Messenger implements DirtyMap.DirtyMapListener {
		public PathToContainerMessenger() throws RemoteException {
		}
		
		/**
		 * Additions only log; they are not broadcast, so other receivers fill their own entries on
		 * demand.
		 */
		public void mappingAdded(Object key, Object value, Object extra) {
			if (DEBUG && DebugProperties.isReport(this)) {
				LOG.report(CLASSNAME + " --> mappingAdded(\"" + key + "\", \"" + value + "\", \"" + extra + "\")");
			}
		}
		
		public void mappingRemoved(Object key) {
			if (DEBUG && DebugProperties.isReport(this)) {
				LOG.report(CLASSNAME + " --> mappingRemoved(\"" + key + "\"");
			}
			// Broadcasts the removed path so every receiver drops the same key from its map.
			sendMessage(key);
		}
		
		public void mappingsAdded(Map mappings, Object extra) {}
		
		public void mappingsRemoved(Collection keys) {}
	}
	
	private ContainerPathCache() {
		try {
			// Creation failure is rethrown unchecked, which makes the singleton initialization
			// itself fail.
			messenger = new PathToContainerMessenger();
		} catch (RemoteException e) {
			throw new MethodServerException("Unable to create remote cache", e);
		}
		
		pathToContainer.addListener(messenger);
		
		messenger.addReceiver(new Messenger.MessageReceiver() {
			public void receiveMessage(Object message) {
				if (DEBUG && DebugProperties.isReport(this)) {
					LOG.report(CLASSNAME + " --> receiveMessage(" + message + ")");
				}
				// The message is the path key that was removed elsewhere.
				pathToContainer.remove(message);
			}
			
			public void receiveReset() {
				if (DEBUG && DebugProperties.isReport(this)) {
					LOG.report(CLASSNAME + " --> receiveReset()");
				}
				pathToContainer.clear();
			}

		});
		// Registered last, so an event can only arrive once the map, the messenger and the
		// receiver are wired together.
		addListeners();
	}
	
	// -------------------------------------------------------------------------
	// create cache
	// -------------------------------------------------------------------------
	
	private static Map createCache(String cacheName, int cacheSize) {
		// The full name, for example CLASSNAME + ".pathToContainer", identifies the cache to the
		// factory and its managed-cache callable; the short "ContainerPathCache." prefix is passed
		// separately.
		String name = CLASSNAME + '.' + cacheName;
		return CacheFactory.createCacheMap(
				CacheFactory.newCacheFactory(
						MBeanUtilities.getProperties(),
						"wt.cache.ContainerPathCache.cacheFactory",
						name,
						"ContainerPathCache." + cacheName,
						AbstractCacheMonitor.MonitorType.GENERIC),
				cacheSize,
				CacheFactory.getGenericManagedCacheCallable(name, cacheSize));
	}
	
	// -------------------------------------------------------------------------
	// get by path
	// -------------------------------------------------------------------------
	
	public WTContainerRef getByPath(String path) throws WTException {
		if (DEBUG && DebugProperties.isTrace(this)) {
			LOG.enter(CLASSNAME, "getByPath", new Object[] {path});
		}
		// check cache
		WTContainerRef ref = null;
		// Both an absent key and a loading mark (a String value) count as a miss, so a path still
		// being loaded is queried again.
		Object value = pathToContainer.get(path);
		if (value instanceof ObjectIdentifier) {
			ObjectIdentifier id = (ObjectIdentifier)value;
			// A hit builds the reference from the cached identifier without touching the database.
			ref = WTContainerRef.newWTContainerRef(id);
		} else {
			if (DEBUG && DebugProperties.isReport(this)) {
				LOG.report("Did not find mapping for path in cache: " + path);
			}
			// query DB and mark cache
			Transaction trx = null;
			try {
				trx = new Transaction();
				trx.start();
				// add entry --> mark as loading
				pathToContainer.put(path, path);
				// load from DB
				ref = getByPathFromDB(path);
				if (ref != null) {
					// update cache entry with result --> overwrite loading mark
					if (DEBUG && DebugProperties.isReport(this)) {
						LOG.report("Adding mapping for path to cache. Path: \"" + path +
								"\" Container: \"" + log(ref) + "\"");
					}
					// The identifier goes in under the path key; the extra argument is the path
					// and reaches listeners' mappingAdded as the extra value.
					pathToContainer.putLater(path, getId(ref), path);
				}
				trx.commit();
				trx = null;
			} catch (ContainerPathException ex) {
				if (trx != null) {
					trx.commit();
					trx = null;
				}
				throw ex;
			} finally {
				if (trx != null) {
					trx.rollback();
				}
			}
		}
		if (DEBUG && DebugProperties.isTrace(this)) {
			LOG.exit(CLASSNAME, "getByPath", ref);
		}
		return ref;
	}
	
	private WTContainerRef getByPathFromDB(String path) throws WTException {
		if (DEBUG && DebugProperties.isTrace(this)) {
			LOG.enter(CLASSNAME, "getByPathFromDB", new Object[] {path});
		}
		WTContainerRef ref = null;
		// The empty path resolves to the classic container, or to the exchange container when no
		// classic container exists.
		if ("".equals(path)) {
			try {
				ref = WTContainerHelper.getClassicRef();
			} catch (ClassicContainerNotFoundException e) {
				ref = WTContainerHelper.getExchangeRef();
			}
			return ref;
		} else if (path.equals(EXCHANGE)) {
			return WTContainerHelper.getExchangeRef();
		}
		// Builds one query that joins a table for every path component, so the whole path resolves
		// in a single database call.
		QuerySpec qs = new QuerySpec();
		qs.setAdvancedQueryEnabled(true);
		int pos;
		int idPos = -1;
		// Tokens come in pairs: a container class name followed by that container's name.
		Iterator iter = ContainerPathHelper.parse(path);
		String className;
		Class objectClass;
		while (iter.hasNext()) {
			className = (String)iter.next();
			try {
				// A class name that cannot be loaded raises a WTContainerException carrying both
				// the class name and the path.
				objectClass = Class.forName(className);
			} catch (Exception ex) {
				Object[] args = {className, path};
				throw new WTContainerException(ex, RESOURCE, "41", args);
			}
			pos = qs.appendClassList(objectClass, false);
			// A class name with no name after it makes the path malformed.
			if (!iter.hasNext()) {
				Object[] args = {path};
				throw new WTContainerException(RESOURCE, "42", args);
			}
			// name
			qs.appendWhere(new SearchCondition(
					WTContainer.class,
					"containerInfo.name",
					"=",
					(String)iter.next()), new int[] {pos});
			// Joins the name condition to the parent-container condition that follows.
			qs.appendAnd();
			// container
			if (idPos < 0) {
				// only exchange at start
				qs.appendWhere(WTContainerHelper.getWhereContainerIs(WTContainerHelper.getExchangeRef()),
						new int[] {pos});
			} else {
				// same container in path components
				qs.appendWhere(new SearchCondition(
						new ClassAttribute(WTContainer.class, WTContained.CONTAINER_ID),
						"=",
						new ClassAttribute(WTContainer.class, "thePersistInfo.theObjectIdentifier.id")),
						new int[] {pos, idPos});
			}
			// The last component selects its class name and id, which form the result row. Earlier
			// components select their id and become idPos, so the next component must be contained
			// in them. For tokens A, n1, B, n2: table 0 is the A named n1 in the exchange, and
			// table 1 is the B named n2 whose container id equals table 0's id.
			if (!iter.hasNext()) {
				qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.classname", pos, false);
				qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", pos, false);
				break;
			}
			qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", pos, true);
			idPos = pos;
			// Starts the AND chain for the next component's name condition.
			qs.appendAnd();
		}
		QueryResult result = PersistenceHelper.manager.find(qs);
		// Zero rows means the path is not found and more than one means it is ambiguous; both
		// raise ContainerPathException, which getByPath commits before rethrowing.
		switch (result.size()) {
		case 0:
			Object[] args = {path};
			throw new ContainerPathException(RESOURCE, "13", args);
		case 1:
			// The single row holds the class name and id selected for the last component, from
			// which the container reference is built.
			ref = WTContainerHelper.getContainerRef((Object[])result.nextElement());
			if (DEBUG && DebugProperties.isTrace(this)) {
				LOG.exit(CLASSNAME, "getByPathFromDB", ref);
			}
			return ref;
		default:
			args = new Object[] {path};
			throw new ContainerPathException(RESOURCE, "15", args);
		}
	}
	
	// -------------------------------------------------------------------------
	// events
	// -------------------------------------------------------------------------
	
	private void addListeners() {
		// post-create
		ManagerServiceFactory.getDefault().addEventListener(
				new KeyedEventListenerAdapter() {
					public void notifyVetoableEvent(Object event) throws WTException {
						// A new container gets its path entry right away, so the first lookup
						// needs no query.
						postCreate((WTContainer)((WTContainerServiceEvent)event).getEventTarget());
					}
				}, WTContainerServiceEvent.generateEventKey("POST_CREATE"));
		// pre-remove
		ManagerServiceFactory.getDefault().addEventListener(
				new KeyedEventListenerAdapter() {
					public void notifyVetoableMultiObjectEvent(Object e) throws WTException {
						// The pre-remove target is a collection; only its WTContainer members are
						// visited.
						WTCollection x = (WTCollection) ((KeyedEvent) e).getEventTarget();
						WTContainer container;
						for (Iterator iter = x.persistableIterator(WTContainer.class, true); iter.hasNext();) {
							container = (WTContainer) iter.next();
							postRemove(container);
						}
					}
				}, PersistenceManagerEvent.generateEventKey("PRE_REMOVE"));
		// post-mark-for-delete
		ManagerServiceFactory.getDefault().addEventListener(
				new KeyedEventListenerAdapter() {
					public void notifyVetoableEvent(Object e) throws WTException {
				    	Object obj = ((DeleteManagerEvent)e).getEventTarget();
				    	// Mark-for-delete events also fire for other object types, which are
				    	// ignored here.
				    	if(obj instanceof WTContainer)
				    		postRemove((WTContainer)obj);
					}
				}, DeleteManagerEvent.generateEventKey("POST_MARK_FOR_DELETE"));
		// post-change-identity
		ManagerServiceFactory.getDefault().addEventListener(
				new KeyedEventListenerAdapter() {
					public void notifyVetoableEvent(Object event) throws WTException {
						IdentityServiceEvent serviceEvent = (IdentityServiceEvent)event;
						Object target = serviceEvent.getEventTarget();
						if (!(target instanceof WTContainer)) {
							return;
						}
						postChangeIdentity((WTContainer)target, (WTContainerIdentity)serviceEvent.getIdentity());
					}
				}, IdentityServiceEvent.generateEventKey("POST_CHANGE_IDENTITY"));
	}
	
	/**
	 * Uses the same two-step pattern as getByPath: a loading mark first, then the identifier
	 * through putLater.
	 */
	private void postCreate(WTContainer container) throws WTException {
		String path = WTContainerHelper.getPath(WTContainerRef.newWTContainerRef(container));
		pathToContainer.put(path, path);
		pathToContainer.putLater(path, getId(container), path);
	}
	
	private void postRemove(WTContainer container) throws WTException {
		String path = WTContainerHelper.getPath(WTContainerRef.newWTContainerRef(container));
		// Only this container's own path is dropped; removeLater defers the removal rather than
		// applying it at once.
		pathToContainer.removeLater(path);
	}

	private void postChangeIdentity(WTContainer target,
			WTContainerIdentity newIdentity) throws WTException {
		WTContainerRef containerRef = newIdentity.getContainerReference();
		String name = newIdentity.getName();
		// With the same parent and name the path is unchanged, so no entry is touched. Otherwise,
		// because a path embeds the name of every container above it, one rename or move can
		// change many cached paths.
		if (target.getContainerReference().equals(containerRef) &&
			target.getName().equals(name)) {
			return;
		}
		// remote --> clear all caches
		messenger.remove(null);
	}
	
	// -------------------------------------------------------------------------
	// util
	// -------------------------------------------------------------------------
	
	private ObjectIdentifier getId(ObjectReference objectRef) {
		// Assumes the reference key is an ObjectIdentifier, which is the type of value stored in
		// the map.
		return (ObjectIdentifier)objectRef.getKey();
	}
	
	private ObjectIdentifier getId(Persistable object) {
		return PersistenceHelper.getObjectIdentifier(object);
	}
	
	/**
	 * Used only in log text; falls back to toString when the path cannot be computed and returns
	 * null for a null reference.
	 */
	private String log(WTContainerRef containerRef) {
		if (containerRef == null) {
			return null;
		}
		try {
			return WTContainerHelper.getPath(containerRef);
		} catch (WTException e) {
			return containerRef.toString();
		}
	}
	
	/**
	 * Converts to a reference and reuses the reference overload, falling back to the container's
	 * toString.
	 */
	private String log(WTContainer container) {
		if (container == null) {
			return null;
		}
		try {
			return log(WTContainerRef.newWTContainerRef(container));
		} catch (WTException e) {
			return container.toString();
		}
	}
}
