package wt.iba.definition.service;

import com.ptc.core.meta.descriptor.common.impl.DescriptorCache;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.cache.CacheManager;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.iba.definition.AttributeDefinition;
import wt.iba.definition.AttributeHierarchyChild;
import wt.iba.definition.AttributeOrganizer;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * This class handles caching of IBA definition data.
 * 
 * N.B.: This class does not implement the standard cache method of using Hash
 * table synchronization. It instead uses a ReentrantReadWriteLock. This lock
 * will allow many concurrent readers without blocking. However, it will
 * guarantee exclusive access to a writer. When we need a write lock, we adhere
 * to the following cycle: (Get write lock, get read lock, drop write lock,
 * drop read lock).
 */
public class IBADefinitionCache extends CacheManager {
	/** Lock to guard access to cache */
	private static final ReentrantReadWriteLock READ_WRITE_LOCK = new ReentrantReadWriteLock();
	/**
	 * Readers take READ_LOCK and writers take WRITE_LOCK. The lock can be downgraded (write, then
	 * read, then release write) but not upgraded, so every miss path below drops its read lock
	 * before asking for the write lock.
	 */
	private static final ReentrantReadWriteLock . ReadLock READ_LOCK = READ_WRITE_LOCK
			. readLock ();
	private static final ReentrantReadWriteLock . WriteLock WRITE_LOCK = READ_WRITE_LOCK
			. writeLock ();
	/** Cache for attribute organizers **/
	private static final Map<ObjectIdentifier, CachedObject> organizers = new HashMap<ObjectIdentifier, CachedObject>();
	/** The root organizer objects */
	private static final Map<ObjectIdentifier, CachedObject> rootOrganizers = new HashMap<ObjectIdentifier, CachedObject>();
	/** cache for abstract attribute definitions **/
	private static final Map<ObjectIdentifier, AttributeDefinition> attributeDefs = new ConcurrentHashMap<ObjectIdentifier, AttributeDefinition>();
	/** cache for abstract attribute definitions **/
	private static final Map<Long, AttributeDefinition> attributeDefsByLong = new ConcurrentHashMap<Long, AttributeDefinition>();
	/**
	 * Values are either an AttributeDefinition or CACHE_MISS. A ConcurrentHashMap cannot hold
	 * null, so CACHE_MISS records that a name was looked up and not found.
	 */
	private static final Map<String, Object> attributeDefsByName = new ConcurrentHashMap<String, Object>();
	/**
	 * Compared by identity only. Names found absent stay absent until the cache is cleared, so
	 * repeated unknown names do not query the database again.
	 */
	private static final Object CACHE_MISS = new Object();
	// ------------------------------------------------------------
	// Field
	// ------------------------------------------------------------
	private static volatile IBADefinitionCache cache = null;
	private static final Logger logger = LogR.getLogger(IBADefinitionCache.class
			. getName ());;
	/** Whether or not the cache has been initialized */
	private static final AtomicBoolean CACHE_INITIALIZED = new AtomicBoolean(
			false);
	static {
		try {
			WTProperties wtProps = WTProperties.getLocalProperties();
			boolean verbose = wtProps.getProperty (
					"wt.IBADefinitionCache.verbose", false);
			if (verbose) {
				logger.setLevel(Level.TRACE);
			}
		} catch (Throwable t) {
			logger.error("Error initializing " + IBADefinitionCache.class. getName (), t);
			throw new ExceptionInInitializerError(t);
		}
	}
	// ------------------------------------------------------------
	// Static Methods
	// ------------------------------------------------------------
	private static void acquireReadLock() {
		try {
			READ_LOCK.lock();
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		}
	}
	private static void releaseReadLock() {
		READ_LOCK.unlock();
	}
	/**
	 * When includeDBConnection is true, the method context connection is obtained before the write
	 * lock is taken. A thread therefore does not wait for a connection while it already blocks
	 * every reader.
	 */
	private static void acquireWriteLock(boolean includeDBConnection) {
		try {
			if (includeDBConnection) {
				MethodContext mcx = MethodContext.getContext();
				mcx.getConnection();
			}
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		}
		WRITE_LOCK.lock();
	}
	private static void releaseWriteLock() {
		WRITE_LOCK.unlock();
	}
	// ------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------
	/**
	 * Constructor.
	 * @throws java.rmi.RemoteException
	 * 
	 */
	public IBADefinitionCache() throws RemoteException {
		super();
	}
	// ------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------
	/**
	 * Get the cache manager
	 * @return The IBADefinitionCache cache
	 * 
	 */
	public static IBADefinitionCache getIBADefinitionCache() {
		logger.trace("getIBADefinitionCache()");
		if (cache == null) {
			// The write lock also serialises creation here, and the null check is repeated inside
			// it. Two threads that both saw null therefore create only one instance.
			acquireWriteLock(false);
			try {
				if (cache == null) {
					try {
						cache = new IBADefinitionCache();
					} catch (RemoteException ex) {
						logger.error(ex.getLocalizedMessage(), ex);
					}
				}
			} finally {
				releaseWriteLock();
			}
		}
		return cache;
	}
	/**
	 * Override the superclass remove method.
	 * @param key
	 *            the primary key of the object to remove
	 * 
	 */
	@Override
	public void remove(Object key) {
		// Whatever the key, removing it resets the whole cache, because the local maps are not
		// keyed by the superclass key.
		if (logger.isTraceEnabled()) {logger.trace("remove(): " + key);}
		super.remove(key);
		try {
			reset();
		} catch (RemoteException re) {
			logger.error("exception clearing iba cache", re);
		}
	}
	/**
	 * Clears the local cache content.
	 */
	@Override
	protected void removeEntry(Object key) {
		// Any key clears every local map, not just the entry for that key.
		if (logger.isTraceEnabled()) {logger.trace("removeEntry - clear IBADefinition Cache: " + key);}
		clearLocal();
	}
	/**
	   * Override superclass method so it wont do anything.  Caching 
	   * will be handled by this subclass.
	   *
	   * @param       key The primary key for the object
	   * @param       data A companion cache object associated with the
	   * default object.
	   */
	 @Override
	public void putEntry (Object key,Object data) {
	 }
	/**
	 * Override the superclass getDefaultSize method.
	 * 
	 * @return The default size which is 0
	 *         
	 */
	@Override
	public int getDefaultSize() {
		return 0;
	}
	/**
	 * Clears the entire cache, removing all entries.
	 * 
	 * 
	 */
	protected void clear() {
		logger.trace("clear()");
		// The key "all" goes through the superclass remove path, and the local maps are then
		// emptied directly.
		super.remove("all");
		clearLocal();
	}
	/**
	 * Empties all local maps under the write lock.
	 *  
	 */
	private void clearLocal() {
		acquireWriteLock(false);
		try {
			logger.trace("clearLocal()");
			organizers.clear();
			rootOrganizers.clear();
			attributeDefs.clear();
			attributeDefsByLong.clear();
			attributeDefsByName.clear();
			// Resetting the flag makes the next lookup by id, class id or name reload every
			// attribute definition.
			CACHE_INITIALIZED.set(false);
		} finally {
			releaseWriteLock();
		}
		// flush the information in the descriptor cache
		DescriptorCache.flush();
	}
	
	public void flush() {
		clear();
	}	
	/**
	 * Resets the cache, removing entries.
	 *  
	 */
	@Override
	public void reset() throws RemoteException {
		logger.trace("reset()");
		clearLocal();
		super.reset();
	}

	/**
	 * Get all the root attribute organizers
	 */
	public AttributeOrganizer[] getAttributeOrganizerRoots ()
			throws WTException {
		logger.trace("getAttributeOrganizerRoots()");
		Object resultSet = null;
		acquireReadLock();
		try {
			if (rootOrganizers.isEmpty()) {
				// The read lock must be released first. Asking for the write lock while holding a
				// read lock would block forever.
				releaseReadLock();
				try {
					// Another thread may have filled the roots between the release above and this
					// lock, so the result is only stored if the maps are still empty (see the
					// check further down).
					acquireWriteLock(true);
					logger.trace("getAttributeOrganizerRoots() - cache Miss");
					QuerySpec qs = new QuerySpec(AttributeOrganizer. class);
					SearchCondition sc = new SearchCondition(AttributeOrganizer. class, "organizerParentReference.key.classname", true);
					qs.appendSearchCondition (sc);
					// The query selects organizers whose parent reference class name is null,
					// which are the root organizers, ordered by name. The HashMap below does not
					// keep that order.
					qs.appendOrderBy (AttributeOrganizer. class, "name", false);
					QueryResult qr = PersistenceServerHelper. manager . query (qs);
					Map<ObjectIdentifier, CachedObject> temp2 = new HashMap<ObjectIdentifier, CachedObject>();
					Map<ObjectIdentifier, CachedObject> temp3 = new HashMap<ObjectIdentifier, CachedObject>();
					while (qr != null && qr.hasMoreElements()) {
						AttributeOrganizer ao = (AttributeOrganizer) qr. nextElement ();
						CachedObject temp = new CachedObject(ao);
						ObjectIdentifier oi = ao. getPersistInfo ().
								getObjectIdentifier ();
						// The same CachedObject goes into both maps, so a children-cached flag set
						// through organizers is also seen through rootOrganizers.
						temp2.put(oi, temp);
						temp3.put(oi, temp);
					}
					if (rootOrganizers.isEmpty()) {
						organizers.putAll(temp2);
						rootOrganizers.putAll(temp3);
					}
				} finally {
					try {
						// Taking the read lock before releasing the write lock is the downgrade.
						// No writer can clear the maps between the load and the read that follows.
						// If the query throws, the read lock is still taken so the outer finally
						// has one to release.
						acquireReadLock();
					} finally {
						releaseWriteLock();
					}
				}
			} else {
				logger.trace("getAttributeOrganizerRoots() - cache Hit");
			}
			AttributeOrganizer[] aos = new AttributeOrganizer[rootOrganizers. size ()];
			int i = 0;
			for (CachedObject co : rootOrganizers.values()) {
				aos[i++] = co.getObject();
			}
			return aos;
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * Given an organizer object id, return the immediate children.
	 */
	public AttributeHierarchyChild[] getAttributeChildren (ObjectIdentifier parentOI) throws WTException {
		if (logger.isTraceEnabled()) {logger.trace("getAttributeChildren(): " + parentOI);}
		List<AttributeHierarchyChild> ret = new ArrayList<AttributeHierarchyChild>();
		// This loads the parent into organizers when it is absent. If it is still absent, the
		// method returns null rather than an empty array.
		getAttributeOrganizer(parentOI); //ensure this parent is in cache
		try {
			acquireReadLock();
			
			CachedObject co = organizers.get(parentOI);
			if (co == null) {
				if (logger.isTraceEnabled()) {logger.trace("organizer not found: " + parentOI);}
				return null;
			}
			if (!co.areChildrenCached()) {
				releaseReadLock();
				try {
					// The write lock is reentrant, so a parent that was just loaded by the call
					// above does not deadlock here.
					acquireWriteLock(true);
				
					if (logger.isTraceEnabled()) {logger.trace("getAttributeChildren() - Cache Miss: " + parentOI);}
					
					Map<ObjectIdentifier, CachedObject> cachedOrganizers = new HashMap<ObjectIdentifier, CachedObject>();
					Map<ObjectIdentifier, AttributeDefinition> cachedAbstractAttDefs = new HashMap<ObjectIdentifier, AttributeDefinition>();
					
					//retrieve organizers (children only) in cache independent of whether or not
					//organizer cache has been loaded
					QuerySpec qs = new QuerySpec(AttributeOrganizer. class);
					SearchCondition sc = new SearchCondition(AttributeOrganizer. class, 
							"organizerParentReference.key", "=", parentOI);
					qs.appendSearchCondition (sc);
					QueryResult qr = PersistenceHelper. manager . find (qs);
					if (logger.isTraceEnabled()) {logger.trace("children organizers: " + qr.size());}
					while (qr != null && qr.hasMoreElements()) {
						AttributeOrganizer child = (AttributeOrganizer) qr. nextElement ();
						cachedOrganizers.put(child. getPersistInfo ().getObjectIdentifier(), new CachedObject(child));
					}
					
					//retrieve abstract attribute definitions in cache that are children of this organizer
					QuerySpec qs1 = new QuerySpec(AbstractAttributeDefinition. class);
					SearchCondition sc1 = new SearchCondition(AbstractAttributeDefinition. class, 
							"definitionParentReference.key", "=", parentOI);
					qs1.appendSearchCondition (sc1);
					QueryResult qr1 = PersistenceHelper. manager . find (qs1);
					if (logger.isTraceEnabled()) {logger.trace("children attributes: " + qr1.size());}
					while (qr1 != null && qr1.hasMoreElements()) {
						AbstractAttributeDefinition child = (AbstractAttributeDefinition) qr1. nextElement ();
						cachedAbstractAttDefs.put(child. getPersistInfo ().getObjectIdentifier(), child);
					}
	
					// Children are merged into the shared maps rather than replacing them, so
					// other entries stay.
					organizers.putAll(cachedOrganizers);
					attributeDefs.putAll(cachedAbstractAttDefs);
					
					// The flag is set only after both queries succeed. If either query throws, the
					// next call queries again.
					co.setChildrenCached(true);
				} finally {
					try {
						acquireReadLock();
					} finally {
						releaseWriteLock();
					}
				}
			} else {
				logger.trace("getAttributeChildren() - cache Hit");
			}
			
			// Children are found by scanning every cached organizer and definition for a matching
			// parent. The cost therefore grows with the whole cache, and children cached by other
			// lookups are included too.
			for (CachedObject co1 : organizers.values()) {
				AttributeOrganizer child = co1.getObject();
				ObjectReference parentRef = child.getOrganizerParentReference();
				ObjectIdentifier childParentOI = (parentRef == null ? null : parentRef.getObjectId());
				if (childParentOI != null && childParentOI.equals(parentOI)) {
					ret.add(child);
				}
			}
	
			for (AttributeDefinition ad : attributeDefs.values()) {
				ObjectReference parentRef = ad.getDefinitionParentReference();
				ObjectIdentifier childParentOI = (parentRef == null ? null : parentRef.getObjectId());
				if (childParentOI != null && childParentOI.equals(parentOI)) {
					ret.add(ad);
				}
			}
		} finally {
			releaseReadLock();
		}
		return(ret.toArray(new AttributeHierarchyChild[ret.size()]));
	}
	/**
	 * Get an attribute organizer from cache. Refresh if not exists.
	 * In addition, if it is a root level organizer, cache all root level organizers.
	 * 
	 * @throws wt.util.WTException
	 * 
	 *             Return ao as an AttributeOrganizer
	 */
	public AttributeOrganizer getAttributeOrganizer (ObjectIdentifier oi)
			throws WTException {
		if (logger.isTraceEnabled()) {logger.trace("getAttributeOrganizer(): " + oi);}
		if (oi == null) {
			return null;
		}
		Object resultSet = null;
		try {
			acquireReadLock();
			if (organizers.get(oi) == null) {
				releaseReadLock();
				try {
					acquireWriteLock(true);
					logger.trace("getAttributeOrganizer() - Cache Miss");
					try {
						AttributeOrganizer ao = (AttributeOrganizer) PersistenceHelper.
								manager . refresh (oi);
						//populate root organizers if this organizer isn't a child
						if (ao.getOrganizerParentReference() == null) {
							// This runs while the write lock is held. Reentrancy lets the nested
							// read and write lock calls succeed.
							getAttributeOrganizerRoots(); //will retrieve and cache all root level organizers
						}
						// This replaces any entry the root load just made for the same id with a
						// new CachedObject, whose children flag starts false. rootOrganizers keeps
						// the earlier instance.
						organizers.put(oi, new CachedObject(ao));
					} catch (ClassCastException cce) {
						if (logger.isTraceEnabled()) {
							logger.trace(cce.getLocalizedMessage(), cce);
						}
					}
				} finally {
					try {
						acquireReadLock();
					} finally {
						releaseWriteLock();
					}
				}
			} else {
				logger.trace("getAttributeOrganizer() - Cache Hit");
			}
			CachedObject co = organizers.get(oi);
			return co == null ? null : co.getObject();
		} finally {
			releaseReadLock();
		}
	}
	/**
	 * Get an attribute definition from cache. Refresh if not exists.
	 * 
	 * @throws wt.util.WTException
	 * 
	 *             Return ad as an AttributeDefinition
	 */
	public AttributeDefinition getAttributeDefinition (ObjectIdentifier oi)
			throws WTException {
		logger.trace("getAttributeDefinition()");
		if (oi == null) {
			return null;
		}
		// Ensure cache is populated with all attributes
		ensureCacheInitialization();
		// This is a lock-free fast path, which works because attributeDefs is a ConcurrentHashMap.
		// A null here falls through to the locked lookup. That lookup waits for any bulk load that
		// holds the write lock, then checks again.
		Object obj = attributeDefs.get(oi);
		if (obj != null) {
			return (AttributeDefinition) obj;
		}
		Object resultSet = null;
		try {
			acquireReadLock();
			// The entry is checked again under the read lock, since it may have been added after
			// the fast path.
			if (attributeDefs.get(oi) == null) {
				releaseReadLock();
				try {
					acquireWriteLock(true);
					logger.trace("getAttributeDefinition() - Cache Miss");
					try {
						AttributeDefinition ad = (AttributeDefinition) PersistenceHelper.
								manager . refresh (oi);
						attributeDefs.put(oi, ad);
						attributeDefsByLong.put(oi.getId(), ad);
					} catch (ClassCastException cce) {
						if (logger.isTraceEnabled()) {
							logger.trace(cce.getLocalizedMessage(), cce);
						}
					}
				} finally {
					try {
						acquireReadLock();
					} finally {
						releaseWriteLock();
					}
				}
			} else {
				logger.trace("getAttributeDefinition() - Cache Hit");
			}
			return attributeDefs.get(oi);
		} finally {
			releaseReadLock();
		}
	}
	/**
	 * Get an attribute definition from cache. Refresh if not exists.
	 * 
	 * @throws wt.util.WTException
	 * 
	 *             Return ad as an AttributeDefinition
	 */
	public AttributeDefinition getAttributeDefinition (Long classid)
			throws WTException {
		logger.trace("getAttributeDefinition()");
		if (classid == null) {
			return null;
		}
		// Ensure cache is populated with all attributes
		ensureCacheInitialization();
		AttributeDefinition retval = attributeDefsByLong.get(classid);
		if (retval != null) {
			return retval;
		}
		Object resultSet = null;
		try {
			acquireReadLock();
			if (attributeDefsByLong.get(classid) == null) {
				releaseReadLock();
				try {
					acquireWriteLock(true);
					logger.trace("getAttributeDefinition() - Cache Miss");
					try {
						QuerySpec qs = new QuerySpec(AbstractAttributeDefinition. class);
						// classid is matched against the persisted object id. The result is cached
						// only when exactly one row matches, so no match leaves nothing cached and
						// the next call queries again.
						SearchCondition sc = new SearchCondition(AbstractAttributeDefinition. class, "thePersistInfo.theObjectIdentifier.id", "=", classid. longValue ());
						qs.appendSearchCondition (sc);
						QueryResult qr = PersistenceHelper. manager . find (qs);
						if (qr.size () == 1) {
							AbstractAttributeDefinition ad = (AbstractAttributeDefinition) qr.nextElement ();
							ObjectIdentifier oi = ad. getPersistInfo (). getObjectIdentifier ();
							attributeDefs.put(oi, ad);
							attributeDefsByLong.put(classid, ad);
						}
					} catch (ClassCastException cce) {
						if (logger.isTraceEnabled()) {
							logger.trace(cce.getLocalizedMessage(), cce);
						}
					}
				} finally {
					try {
						acquireReadLock();
					} finally {
						releaseWriteLock();
					}
				}
			} else {
				logger.trace("getAttributeDefinition() - Cache Hit");
			}
			return attributeDefsByLong.get(classid);
		} finally {
			releaseReadLock();
		}
	}

	/**
	 * If the cache has not already been populated, do it.
	 * 
	 */
	private void ensureCacheInitialization() throws WTException {
		// compareAndSet lets only one thread perform the bulk load. Other threads continue at
		// once. Any of their lookups that miss then block on the read lock until the load releases
		// the write lock.
		if (CACHE_INITIALIZED.compareAndSet(false, true)) {
			logger.debug("begining initial cache population with all attributes...");
			Collection allAttDefs = getAllAttributeDefinitions();
			if (logger.isDebugEnabled()) {
				logger.debug("finished initial cache population with all attributes: " + allAttDefs.size());
			}
		}
	}
	/**
	 * Load an attribute definition by name using efficient caching.
	 * 
	 * @throws wt.util.WTException
	 *             Return ad as an AttributeDefinition
	 */
	public AttributeDefinition getAttributeDefinition (String attName) throws WTException {
		logger.trace("getAttributeDefinition(String)");
		if (attName == null) {
			return null;
		}
		// Ensure cache is populated with all attributes
		ensureCacheInitialization();
		Object obj = attributeDefsByName.get(attName);
		if (obj == CACHE_MISS) {
			return null;
		}
		if (obj != null) {
			return (AttributeDefinition) obj;
		}
		AttributeDefinition retval = null;
		try {
			acquireReadLock();
			// Null means the name was never looked up. CACHE_MISS counts as a cached answer.
			if (attributeDefsByName.get(attName) == null) {
				releaseReadLock();
				try {
					acquireWriteLock(true);
					logger.trace("getAttributeDefinition(String) - Cache Miss");
					obj = CACHE_MISS;
					QuerySpec qs = new QuerySpec(AbstractAttributeDefinition . class );
					SearchCondition sc = new SearchCondition(AbstractAttributeDefinition . class , "name", "=", attName);
					qs.appendSearchCondition (sc);
					QueryResult qr = PersistenceHelper. manager . find (qs);
					if (qr.size () != 0) {
						// If several definitions share the name, only the first row returned is
						// kept.
						obj = qr.nextElement ();
					}
					// The result is stored even when nothing was found, so absent names are
					// remembered as CACHE_MISS.
					attributeDefsByName.put(attName, obj);
				} finally {
					try {
						acquireReadLock();
					} finally {
						releaseWriteLock();
					}
				}
			} else {
				logger.trace("getAttributeDefinition(String) - Cache Hit");
			}
			obj = attributeDefsByName.get(attName);
			if (obj != CACHE_MISS) {
				retval = (AttributeDefinition) obj;
			}
		} finally {
			releaseReadLock();
		}
		return retval;
	}
	
	public Collection<AttributeDefinition> getAllAttributeDefinitions() throws WTException {
		logger.trace("entering getAllAttributeDefinitions()");
		Collection<AttributeDefinition> result = null;
		try {
			// All maps are filled under one write lock, so readers never see a half-finished load
			// through the locked paths.
			acquireWriteLock(true);
			QuerySpec query = new QuerySpec(AbstractAttributeDefinition.class);
			QueryResult qs = (QueryResult) PersistenceHelper.manager.find((StatementSpec) query);
			int qsSize = qs.size();
			if (logger.isDebugEnabled()) {
				logger.debug("found " + qsSize + " iba definitions.");
			}
			if (qsSize == 0) {
				result = Collections.emptyList();
			} else {
				// If names repeat, attributeDefsByName keeps the last definition read for that
				// name.
				result = new HashSet<AttributeDefinition>(qsSize);
				for (int i = 0; i < qsSize; i++) {
					AbstractAttributeDefinition iba = (AbstractAttributeDefinition) qs.nextElement();
					result.add(iba);
					attributeDefsByName.put(iba.getName(), iba);
					ObjectIdentifier oi = iba.getPersistInfo().getObjectIdentifier();
					attributeDefsByLong.put(oi.getId(), iba);
					attributeDefs.put(oi, iba);
				}
			}
		} finally {
			releaseWriteLock();
		}
		logger.trace("exiting getAllAttributeDefinitions()");
		return result;
	}
	
	/**
	 * Helper to track attributes of the cached object (ie. organizer).
	 */
	private class CachedObject {
		AttributeOrganizer object;
		boolean childrenCached;
		
		public CachedObject(AttributeOrganizer object) {
	            this.object = object;
	            this.childrenCached = false;
		}
	        
		public void setChildrenCached(boolean newVal) {
			this.childrenCached = newVal;
		}
		 
		public AttributeOrganizer getObject() {
			return this.object;
		}
		
		public boolean areChildrenCached() {
			return this.childrenCached;
		}
	}
}
