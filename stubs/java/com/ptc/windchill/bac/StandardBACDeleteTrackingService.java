// Stand-in for the business administrative change framework's delete tracking: started with the services, it hands each
// PRE_REMOVE of objects of a tracked class to the BACDeleteTrackingDelegate registered for that class
// (wt.services/svc/default/com.ptc.windchill.bac.delegates.BACDeleteTrackingDelegate/null/<class>/0=<delegate>/singleton)
// and stores the delete records it returns in the removal's transaction.
package com.ptc.windchill.bac;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.ptc.windchill.bac.delegates.BACDeleteTrackingDelegate;

import wt.events.KeyedEvent;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTCollection;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.services.applicationcontext.UnableToCreateServiceException;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;

public class StandardBACDeleteTrackingService extends StandardManager implements BACDeleteTrackingService {
	private static final long serialVersionUID = 1L;

	public static StandardBACDeleteTrackingService newStandardBACDeleteTrackingService() throws WTException {
		StandardBACDeleteTrackingService service = new StandardBACDeleteTrackingService();
		service.initialize();
		return service;
	}

	@Override
	protected synchronized void performStartupProcess() throws ManagerException {
		super.performStartupProcess();
		getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
			@Override
			public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
				track((KeyedEvent) event);
			}
		}, PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.PRE_REMOVE));
	}

	/** Each delegate registered for a class of the removed objects gets the event once; its records are stored. */
	static void track(KeyedEvent event) throws WTException {
		Set<BACDeleteTrackingDelegate> delegates = new LinkedHashSet<>();
		for (Iterator it = ((WTCollection) event.getEventTarget()).classIterator(); it.hasNext();) {
			try {
				delegates.add((BACDeleteTrackingDelegate) DefaultServiceProvider.getService(BACDeleteTrackingDelegate.class, null, it.next()));
			} catch (UnableToCreateServiceException untracked) {
				// no delegate: objects of the class are not tracked
			}
		}
		for (BACDeleteTrackingDelegate delegate : delegates) {
			for (BACDeleteRecord record : delegate.getDeleteInfo(event).values()) {
				PersistenceHelper.manager.store(record);
			}
		}
	}
}
