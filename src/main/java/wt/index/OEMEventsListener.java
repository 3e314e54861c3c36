/*
 * Reacts to preference create, modify and remove events by re-indexing the objects whose
 * preferences changed. All three callbacks log the event at debug level and pass the
 * changed-object map to updatePreference, which resolves object-reference keys, drops checked-out
 * working copies and sends the rest to IndexPolicyHelper.manager.index in one call. A single
 * shared instance is handed out by getInstance.
 */
package wt.index;

import java.util.Set;

import org.apache.log4j.Logger;

import wt.facade.suma.OemPreferenceListener;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class OEMEventsListener implements OemPreferenceListener {

	private static Logger logger = LogR.getLogger(OEMEventsListener.class.getName());
	/**
	 * Created lazily by getInstance; the private constructor makes it the only instance.
	 */
	private static OEMEventsListener listener;
 	     
    @Override
	public synchronized void preferencesCreated(WTKeyedMap changedObjects, WTKeyedMap preferenceValues)
			throws WTException {
		if (logger.isDebugEnabled()) {
		logger.debug("New AXL Preference created: "+changedObjects+" :: "+preferenceValues);
		}
		// re-index the affected objects
		updatePreference(changedObjects, preferenceValues);
		
	}
 
    @Override
	public synchronized void preferencesModified(WTKeyedMap changedObjects, WTKeyedMap preferenceValues)
			throws WTException {
    	if (logger.isDebugEnabled()) {
		logger.debug("AXL Preference modified: "+changedObjects+" :: "+preferenceValues);
    	}
		// re-index the affected objects
		updatePreference(changedObjects, preferenceValues);
		
	}
 
    @Override
	public synchronized void preferencesRemoved(WTKeyedMap changedObjects, WTKeyedMap preferenceValues)
			throws WTException {
    	if (logger.isDebugEnabled()) {
		logger.debug("AXL Preference removed: "+changedObjects+" :: "+preferenceValues);
    	}
    	// re-index the affected objects
		updatePreference(changedObjects, preferenceValues);
		
	}
 
	/**
	 * Only the keys of changedObjects are used, and preferenceValues is not read here. Keys that
	 * are not ObjectReference resolve to nothing and are skipped. The index call uses a null
	 * target and both flags false, and it runs even when the set is empty.
	 */
	private synchronized void updatePreference(WTKeyedMap changedObjects,
			WTKeyedMap preferenceValues) throws WTException {
		
		Set keys = changedObjects.keySet();
		WTCollection set = new WTArrayList();
		for(Object key: keys) {
			 Persistable p = null;
			 if( key instanceof ObjectReference ) {
					ObjectReference ref = ( ObjectReference )key;
					p = ref.getObject();
			 }
			 // Only objects that are both checked out and a working copy are skipped; every other
			 // workable is indexed.
			 if( p instanceof Workable ) {
				 Workable w = ( Workable )p;
				 if( WorkInProgressHelper.isCheckedOut(w ) 
					&& WorkInProgressHelper.isWorkingCopy(w)) {
					 continue; // skip checked-out working copies
				 }
			 }
			if (p != null) set.add(p);
		}
		
		IndexPolicyHelper.manager.index(set, null,false,false);
	}
    
    /**
     * Double-checked creation: the class lock is taken only while the instance is null, and the
     * second check stops two threads that both saw null from each creating one.
     */
    public static OEMEventsListener getInstance() {
    	
    	if(listener == null ) {
    		synchronized(OEMEventsListener.class) {
    			if(listener == null)
    				listener = new OEMEventsListener();
    		}
    	}
    	return listener;
    }
    
    private OEMEventsListener() {
    }
}
