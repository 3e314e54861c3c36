/*
 * Keeps persistable objects and references in buckets ordered for export, so that iteration yields
 * them in the order the export handlers ask for. Each object's class name picks a ClassExporter
 * for the set's DTD. The handler's export priority selects the outer slot of sortedHash, and, when
 * the handler declares one, its per-object additional priority selects the inner slot. Each inner
 * slot is a SamePriorityExpObjsGroup that splits its objects into platform WTHashSet chunks of
 * bounded size. Add, remove and contains all go through getRelatedPriorityCollection, and handler
 * failures are logged and turned into false or priority 0 rather than thrown.
 */
package wt.ixb.objectset;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.ClassExporter;
import wt.ixb.publicforhandlers.IxbHandlersManager;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Same as <code>wt.fc.collections.WTHashSet</code> but with the guaranty that objects in the set will 
 * be exported in an optimal order. This object use export handlers to 
 * determine the order.
 * 
 */
public class WTHashSet extends AbstractSet 
{
    /**
     * The outer index is the export priority and the inner index is the additional export
     * priority. Slots are filled lazily and may stay null, so every reader skips nulls. Walking
     * index 0 upward gives export order.
     */
    private List<List<SamePriorityExpObjsGroup>> sortedHash;
    /**
     * Caches the export priority per class name, so the handler is asked once per class. The
     * additional priority depends on the object and is never cached.
     */
    private Map<String, Integer> class_priority_map;
    /**
     * DTD name passed to the handlers manager; it decides which exporter, and so which priorities,
     * each class gets.
     */
    private String dtd;
    public IxbHandlersManager ixbHandlersManager;
    
    /**
     * Uses the standard DTD for handler lookup.
     */
    public WTHashSet() {
        super();
        this.sortedHash= new ArrayList(); 
        this.class_priority_map= new HashMap();;
        this.dtd= null;
        this.ixbHandlersManager= new IxbHandlersManager();
        this.dtd = IxbHelper.STANDARD_DTD;
	}
    
    public WTHashSet(String inDtd) {
        super();
        this.sortedHash= new ArrayList();
        this.class_priority_map= new HashMap();;
        this.dtd = null;
        this.ixbHandlersManager= new IxbHandlersManager();
        this.dtd = inDtd;
    }

    /**
     * Sums over every non-null group, and each group adds up its chunk sizes, so the cost grows
     * with the number of chunks rather than the number of objects.
     */
    public int size()  {
    	int res=0;
    	for (List<SamePriorityExpObjsGroup> lst : sortedHash) {
    		if (lst != null) {
	    		for (SamePriorityExpObjsGroup grp : lst) {
	    			if (grp != null)
	    				res += grp.size();
	    		}
    		}
    	}
		return res;
    }

    public boolean isEmpty()  {
    	for (List<SamePriorityExpObjsGroup> lst : sortedHash) {
    		if (lst != null) {
	    		for (SamePriorityExpObjsGroup grp : lst) {
	    			// Empty groups can exist because lookups create them, so one null or empty
	    			// group does not end the search.
	    			if (grp != null && !grp.isEmpty())
	    				return false;
	    		}
    		}
    	}
		return true;
    }

    public boolean contains(Persistable object)  {
    	return containsObject(object);
    }

    public boolean contains(WTReference object)  {
    	return containsObject(object);
    }
    
	/**
	 * Even a lookup goes through getRelatedPriorityCollection, which creates the bucket for the
	 * object's priorities if it is absent, so contains can leave empty groups behind. An
	 * unsupported type or a handler error gives false.
	 */
	private boolean containsObject(Object object) {
        try {
        	SamePriorityExpObjsGroup matchingPriorityCollection = getRelatedPriorityCollection(object);
        	if (null == matchingPriorityCollection)
        		return false;
        	return matchingPriorityCollection.contains(object);
    	} catch (WTException e) {
    		logException(e);
    		return false;
    	}
    }
    
    public boolean add(Persistable object) {
       	return put(object);
    }
   
    public boolean add(WTReference object) {
    	return put(object);
    }
    
    /**
     * Returns true if at least one object was newly added. A WTException from the collection calls
     * is logged and returns false, even when earlier objects were already added.
     */
    public boolean addAll(Collection coll) {
    	boolean result= false;
        try {
        	WTCollection wtcoll;
        	// Plain collections are first wrapped in a platform WTHashSet so they can be walked
        	// class by class.
        	if (coll instanceof WTCollection)
	            wtcoll= (WTCollection) coll;
	        else
	        	wtcoll= new wt.fc.collections.WTHashSet(coll);   
	        
        	for (Iterator classIter= wtcoll.classIterator(); classIter.hasNext(); ) {
	            Class clazz= (Class) classIter.next();	
	            
	    		ClassExporter handler = getExportHandler(clazz.getName());
	            boolean hasAdditionalExpPriority = (handler != null && handler.hasAdditionalExportPriority());
	    		
	            WTCollection clazz_wtcoll= wtcoll.subCollection(clazz);
            	// The additional priority is read from the persisted object itself, so the
            	// subcollection is inflated before the loop and deflated afterward. Classes
            	// without an additional priority stay as references.
            	if (hasAdditionalExpPriority)
            		clazz_wtcoll.inflate();
           
          		for (Iterator objectIter= clazz_wtcoll.referenceIterator(); objectIter.hasNext(); ) {
	                WTReference object= (WTReference) objectIter.next();
                	// Each reference goes through add, which finds its bucket from the referenced
                	// class.
                	if (add(object))
	                	result= true; 
          		}   
               	if (hasAdditionalExpPriority)
                	clazz_wtcoll.deflate();
           }
    	} catch (WTException e) {
    		logException(e);	
    		return false;
    	}
        return result;
    }

    /**
     * Returns an iterator over a snapshot list in export order: priority, then additional
     * priority, then chunk. Removing through it also removes the object from this set.
     */
    public Iterator<Persistable> iterator() {
        // The snapshot is built in bucket order: ascending export priority, then ascending
        // additional priority, then chunk order. Objects added after this call are not seen by the
        // returned iterator.
        List<Persistable>list = new ArrayList<Persistable>();
        for (Iterator<wt.fc.collections.WTHashSet> itr=samePriorityCollectionIterator();itr.hasNext();) {
            wt.fc.collections.WTHashSet set = itr.next();
            list.addAll(set.persistableCollection());
        }
        final Iterator<Persistable> snapshot = list.iterator();
        return new Iterator<Persistable>() {
            private Persistable last;
            public boolean hasNext() {
                return snapshot.hasNext();
            }
            public Persistable next() {
                last = snapshot.next();
                return last;
            }
            public void remove() {
                snapshot.remove();
                // removeObject recomputes the bucket from the object, so removal works without
                // knowing which chunk the object came from.
                removeObject(last);
            }
        };
    }
    
    /**
     * Flattens the chunk lists of every non-null group in export order. The returned chunks are
     * the same set objects held by the groups.
     */
    public Iterator<wt.fc.collections.WTHashSet> samePriorityCollectionIterator(){
        List<wt.fc.collections.WTHashSet> list = new ArrayList<wt.fc.collections.WTHashSet>();
        for (List<SamePriorityExpObjsGroup>l1 : sortedHash) {
        	if (l1 != null) {
	            for (SamePriorityExpObjsGroup l2 : l1) {
	            	if (l2 != null)
	            		list.addAll(l2.getSamePriorityObjsGroupList());
	            }
        	}
        }
        return list.iterator();
    }

    public boolean put(WTReference object) {
    	return putObject(object);
    }

    public boolean put(Persistable object) {
    	return putObject(object);
    }
    
    /**
     * Returns whatever the chosen group's add returns, or false when the type is unsupported or a
     * handler call fails.
     */
    private boolean putObject(Object object) {
    	try {
    		SamePriorityExpObjsGroup matchingPriorityCollection = getRelatedPriorityCollection(object);
    		if (null == matchingPriorityCollection)
    			return false;
    		return matchingPriorityCollection.add(object);
    	} catch (WTException e) {
    		logException(e);
    		return false;
    	}
    }

    public Enumeration<Persistable> elements() {
        final Iterator<Persistable> iter= iterator();
        return new Enumeration<Persistable>() {
        	public boolean hasMoreElements () {
        		return iter.hasNext();
        	}
			public Persistable nextElement() {
				return iter.next();
			}
        };
    }

    public boolean remove(Persistable object)  {
    	return removeObject(object);
    }

    public boolean remove(WTReference object)  {
    	return removeObject(object);
    }

    /**
     * Uses the same bucket lookup as putObject; returns false when the type is unsupported, a
     * handler call fails, or the group does not hold the object.
     */
    private boolean removeObject(Object object) {
    	try {
    		SamePriorityExpObjsGroup matchingPriorityCollection = getRelatedPriorityCollection(object);
    		if (null == matchingPriorityCollection)
    			return false;
    		return matchingPriorityCollection.remove(object);
    	} catch (WTException e) {
    		logException(e);
    		return false;
    	}
    }

    /**
     * Returns the export handler for the given class name
     */   
    private ClassExporter getExportHandler(String objectClass) throws WTException {
    	return ixbHandlersManager.getClassExporter(objectClass, dtd, "default");
    }

    /**
     * To know in which collection the object must be put
     */   
    private SamePriorityExpObjsGroup getRelatedPriorityCollection(Object object) throws WTException {
      	// A reference is classified by its referenced class and a persistable by its runtime
      	// class; any other type is rejected.
      	String objectClass= "";
      	if (object instanceof WTReference)
        	objectClass= ((WTReference) object).getReferencedClass().getName();
        else if (object instanceof Persistable)
        	objectClass= object.getClass().getName();
        else
        	throw new WTException("Object type not supported : "+object.getClass().getName());
    
      	ClassExporter handler = getExportHandler(objectClass);
        int priorityLevel= getExportPriority(objectClass, handler);
        int additionalExportPriority = getAdditionalExportPriority(object, handler);
        
        // Pads the outer list with nulls up to the priority index. For example, priority 3 on an
        // empty list appends four nulls so that index 3 exists, and the null slot is then replaced
        // by a new list.
        if (sortedHash.size() < priorityLevel+1)
        	sortedHash.addAll(Collections.nCopies(priorityLevel+1-sortedHash.size(), (List<SamePriorityExpObjsGroup>) null));
        
        if (sortedHash.get(priorityLevel) == null)
        	  sortedHash.set(priorityLevel, new ArrayList());
       
          List<SamePriorityExpObjsGroup> samePriorityObjsGroup = sortedHash.get(priorityLevel);
          
          // The inner list, indexed by additional priority, is padded the same way. For example,
          // additional priority 2 in a list of size 1 appends two nulls before the group is
          // created at index 2.
          if (samePriorityObjsGroup.size() < additionalExportPriority+1)
        	  samePriorityObjsGroup.addAll(Collections.nCopies(
        			  additionalExportPriority+1-samePriorityObjsGroup.size(), (SamePriorityExpObjsGroup) null));
          
          if (samePriorityObjsGroup.get(additionalExportPriority) == null)
        	  samePriorityObjsGroup.set(additionalExportPriority, new SamePriorityExpObjsGroup());
 
          return samePriorityObjsGroup.get(additionalExportPriority);
    }      
        
    /**
     * A cached result wins. When no handler exists, priority 0 is stored; a failing handler
     * returns 0 without caching, so the next call asks again.
     */
    private int getExportPriority(String objectClass, ClassExporter handler) {
         Integer storedPriority= class_priority_map.get(objectClass);
         if (storedPriority != null)
         	return storedPriority.intValue();
         
         int expPriority = 0;
        try {
           if (null != handler)
        	   expPriority = handler.getExportPriority();
        } catch (WTException e) {
           logException(e);
           return 0;
        }
         class_priority_map.put(objectClass, expPriority);
         return expPriority;
    }    

    /**
     * Returns 0 when there is no handler, when the handler declares no additional priority, or
     * when any call fails. A reference is resolved to its persisted object first.
     */
    private int getAdditionalExportPriority(Object object, ClassExporter handler) {
        try {
        	int expPriority = 0; 
        	
            if (null != handler) {
	            if (handler.hasAdditionalExportPriority()) {
	            	if (object instanceof WTReference) {
	        			Persistable persObject = ((WTReference)object).getObject();
	            		expPriority = handler.getAdditionalExportPriority(persObject);
	            	} else if (object instanceof Persistable) {
	            		expPriority = handler.getAdditionalExportPriority((Persistable)object);
	            	} else {
	            		throw new WTException("Object type not supported : "+object.getClass().getName());
	            	}
	            }
            }
            return expPriority;
        } catch (WTException e) {
           logException(e);
           return 0;
        }
   }

    /**
     * Objects of one priority, split into sets of bounded size
     */
    private static class SamePriorityExpObjsGroup {
    	
    	/**
    	 * Maximum number of objects per chunk, read once at class load from the
    	 * export.prioritySetSize property with 10000 as the default argument. A value below 1
    	 * fails class initialization.
    	 */
    	private static int SAME_PRIORITY_OBJ_SET_SIZE;
    	
    	static {
            try {
	        	int prioritySetSize = IxbHndHelper.getIxbProperty("export.prioritySetSize", 10000);
	            if (prioritySetSize < 1)
	            	throw new WTRuntimeException("prioritySetSize property value cannot be less than 1.");
	            SAME_PRIORITY_OBJ_SET_SIZE = prioritySetSize;
			} catch (WTException e) {
				throw new WTRuntimeException(e);
			}
    	}
    	
    	
    	/**
    	 * Chunks in fill order. The group keeps every chunk except the last one full, because add
    	 * fills only the last chunk and remove refills holes from it.
    	 */
    	private List<wt.fc.collections.WTHashSet> samePriorityObjsGroupList;
    	public SamePriorityExpObjsGroup() {
    		samePriorityObjsGroupList = new ArrayList();
    	}
    	
    	/**
    	 * Only the last chunk takes new objects; with a size of 10000, the 10001st object opens a
    	 * second chunk.
    	 */
    	public boolean add(Object o) {
            if (samePriorityObjsGroupList.isEmpty())
            	samePriorityObjsGroupList.add(new wt.fc.collections.WTHashSet());
            
            wt.fc.collections.WTHashSet priorityGrpEntry = samePriorityObjsGroupList.get(samePriorityObjsGroupList.size()-1);
            if (priorityGrpEntry.size() < SAME_PRIORITY_OBJ_SET_SIZE) {
            	return priorityGrpEntry.add(o);
            } else {
            	wt.fc.collections.WTHashSet newPriorityGrpEntry = new wt.fc.collections.WTHashSet();
            	samePriorityObjsGroupList.add(newPriorityGrpEntry);
            	return newPriorityGrpEntry.add(o);
            }
    	}
    	
    	public boolean remove(Object o) {
            for (int i=0;i<samePriorityObjsGroupList.size();i++) {
            	wt.fc.collections.WTHashSet priorityGrpEntry = samePriorityObjsGroupList.get(i);
            	// Chunks are scanned in order until one holds the object; only that chunk is
            	// changed.
            	if (priorityGrpEntry.contains(o)) {
            		boolean result = priorityGrpEntry.remove(o);
            		//after removing check if there are elements left in the last entry of this priority group
            		if (result)
            			moveObjFromLastGrpToCurrentGrp(i, priorityGrpEntry);
            		
            		return result;
            	}
            }
            return false;
    	}
    	
        /**
         * Fills the hole left in chunk currentListItem with one object taken from the last chunk,
         * which keeps earlier chunks full. For example, with chunks of 10000 and 3 objects in the
         * last chunk, removing from chunk 0 moves one object over and leaves 2 in the last. When
         * the removal was in the last chunk, nothing moves.
         */
        private void moveObjFromLastGrpToCurrentGrp(int currentListItem, wt.fc.collections.WTHashSet currentPriorityGrpEntry) {
            int lastListItemIdx = samePriorityObjsGroupList.size()-1;
        	wt.fc.collections.WTHashSet lastPriorityGrpEntry = samePriorityObjsGroupList.get(lastListItemIdx);
            if (currentListItem != lastListItemIdx) {
            	Object obj = lastPriorityGrpEntry.iterator().next();
            	lastPriorityGrpEntry.remove(obj);
            	currentPriorityGrpEntry.add(obj);
             }
        	// A last chunk emptied by the move or by the removal is dropped, so the first chunk is
        	// empty only when no chunks remain.
        	if (lastPriorityGrpEntry.isEmpty())
        		samePriorityObjsGroupList.remove(lastListItemIdx);
        }
        
        public int size() {
        	int res=0;
        	for (wt.fc.collections.WTHashSet set : samePriorityObjsGroupList)
        		res += set.size();
        	return res;
        }
        
        public boolean isEmpty() {
        	if (samePriorityObjsGroupList.isEmpty())
        		return true;

        	//if there is entries then the first one will not be empty
        	return samePriorityObjsGroupList.get(0).isEmpty(); 
        }
        
        public boolean contains( Object o )  {
            for (wt.fc.collections.WTHashSet set : samePriorityObjsGroupList)
        		if (set.contains(o))
        			return true;
        	return false;
        }
        
        /**
         * Returns the group's own list, so callers see later adds and removes.
         */
        public List<wt.fc.collections.WTHashSet> getSamePriorityObjsGroupList() {
        	return samePriorityObjsGroupList;
        }
    }

    /**
     * Only the localized message goes to the developer log; the stack trace is not written.
     */
    private void logException(Exception e1) {
        LogHelper.devLog(e1.getLocalizedMessage());
    }
    
}
