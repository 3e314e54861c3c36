// Stand-in for the platform's work-in-progress service: the original copy of a working copy; check-out, check-in and
// undo of a check-out, each sending its WorkInProgressServiceEvent through the services' event manager.
package wt.vc.wip;

import wt.util.WTException;

public interface WorkInProgressService {
	Workable originalCopyOf(Workable workingCopy) throws WTException, WorkInProgressException;

	/** Checks the object out: the original turns checked out, a stored copy of it is the working copy. */
	default CheckoutLink checkout(Workable original, wt.folder.Folder folder, String note) throws WTException, wt.util.WTPropertyVetoException {
		if (!WorkInProgressState.CHECKED_IN.equals(original.getCheckoutInfo().getState())) {
			throw new WorkInProgressException("wt.vc.wip.wipResource", "NOT_CHECKED_IN", new Object[] { original });
		}
		Workable copy = copyOf(original);
		copy.setCheckoutInfo(new CheckoutInfo());
		copy.getCheckoutInfo().setState(WorkInProgressState.WORKING);
		original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_OUT);
		original = (Workable) wt.fc.PersistenceHelper.manager.modify(original);
		CheckoutLink link = new CheckoutLink(original, (Workable) wt.fc.PersistenceHelper.manager.store(copy));
		dispatch("POST_CHECKOUT", original, link.getWorkingCopy());
		return link;
	}

	/** Sends the event of the operation, its target map the original to its working copy. */
	private void dispatch(String type, Workable original, Workable workingCopy) throws WTException {
		wt.fc.collections.WTKeyedHashMap map = new wt.fc.collections.WTKeyedHashMap();
		map.put(original, workingCopy);
		WorkInProgressServiceEvent event = new WorkInProgressServiceEvent(this, type, map);
		wt.services.ManagerServiceFactory.getDefault().dispatchVetoableEvent(event, event.getEventKey());
	}

	/** A copy of the object, not yet stored. */
	private static Workable copyOf(Workable original) throws WTException {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
				out.writeObject(original);
			}
			try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
				Workable copy = (Workable) in.readObject();
				copy.setPersistInfo(new wt.fc.PersistInfo());
				return copy;
			}
		} catch (java.io.IOException | ClassNotFoundException e) {
			throw new WTException(e);
		}
	}

	/** Checks the working copy in: it becomes the next (latest) iteration after the original. */
	default Workable checkin(Workable workingCopy, String note) throws WTException {
		Workable original = originalCopyOf(workingCopy);
		dispatch("PRE_CHECKIN", original, workingCopy);
		original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
		original.getIterationInfo().setLatest(false);
		original = (Workable) wt.fc.PersistenceHelper.manager.modify(original);
		workingCopy.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
		workingCopy.getIterationInfo().setPredecessor(wt.fc.ObjectReference.newObjectReference(original));
		workingCopy.getIterationInfo().setIdentifier(String.valueOf(Integer.parseInt(original.getIterationInfo().getIdentifier().getValue()) + 1));
		workingCopy = (Workable) wt.fc.PersistenceHelper.manager.modify(workingCopy);
		dispatch("POST_CHECKIN", original, workingCopy);
		return workingCopy;
	}

	/** Drops the working copy; the original is checked in again. */
	default Workable undoCheckout(Workable workingCopy) throws WTException, wt.util.WTPropertyVetoException {
		Workable original = originalCopyOf(workingCopy);
		wt.fc.PersistenceHelper.manager.delete(workingCopy);
		original.getCheckoutInfo().setState(WorkInProgressState.CHECKED_IN);
		original = (Workable) wt.fc.PersistenceHelper.manager.modify(original);
		dispatch("POST_UNDO_CHECKOUT", original, workingCopy);
		return original;
	}

	/** The folder checked-out copies go to: the session principal's personal cabinet, made on first use. */
	default wt.folder.Folder getCheckoutFolder() throws WTException {
		String user = wt.session.SessionHelper.manager.getPrincipal().getName();
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(wt.folder.Cabinet.class));
		while (qr.hasMoreElements()) {
			wt.folder.Cabinet c = (wt.folder.Cabinet) qr.nextElement();
			if (c.isPersonalCabinet() && user.equals(c.getName())) {
				return c;
			}
		}
		wt.folder.Cabinet c = new wt.folder.Cabinet();
		c.setName(user);
		c.setPersonalCabinet(true);
		return (wt.folder.Cabinet) wt.fc.PersistenceHelper.manager.store(c);
	}
}
