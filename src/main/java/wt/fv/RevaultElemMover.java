package wt.fv;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fv.contentmover.LVToLVMover;
import wt.fv.contentmover.LocalVaultItem;
import wt.fv.contentmover.StreamDataItem;
import wt.log4j.LogR;
import wt.queue.ProcessingQueue;
import wt.queue.QueueHelper;
import wt.services.ManagerService;
import wt.services.ManagerServiceFactory;
import wt.services.ServiceEventListenerAdapter;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;

/**
 * Receives the revaulting events of the file vault service: the event type names the move
 * (wt.fv.RevaultElemMover.&lt;move&gt;), which is queued on commonProcessQueue with the event's
 * arguments (the stream, its application data and the target vault, or the holders to revault)
 * and its revaulting session. The queued move stores the content in its new place through the
 * content movers, points the application data at it, removes the old stream and counts the
 * element done in the session.
 */
public class RevaultElemMover extends ServiceEventListenerAdapter {
	private static final Logger logger = LogR.getLogger(RevaultElemMover.class.getName());
	private static final String QUEUE = "commonProcessQueue";
	private static final String[] MOVES = { "moveItemVaultToVault", "moveItemPDSToVault", "moveItemVaultToPDS",
			"multiObjectRevaultHolderContent" };

	RevaultElemMover(String serviceId) {
		super(serviceId);
	}

	/** Listens to the events of each move. */
	static void register(ManagerService managerService, String serviceId) {
		RevaultElemMover mover = new RevaultElemMover(serviceId);
		for (String move : MOVES) {
			managerService.addEventListener(mover, RevaultingEvent.generateEventKey(RevaultElemMover.class.getName() + "." + move));
		}
	}

	@Override
	public void notifyVetoableEvent(Object event) throws WTException {
		RevaultingEvent revaulting = (RevaultingEvent) event;
		String type = revaulting.getEventType();
		RevaultingSession session = revaulting.getRevaultingSession();
		boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			ProcessingQueue queue = QueueHelper.manager.getQueue(QUEUE);
			if (queue == null) {
				queue = QueueHelper.manager.createQueue(QUEUE, true);
			}
			queue.addEntry(SessionHelper.manager.getAdministrator(), type.substring(type.lastIndexOf('.') + 1), RevaultElemMover.class.getName(),
					new Class[] { Serializable[].class, ObjectReference.class },
					new Object[] { revaulting.getArguments(), session == null ? null : ObjectReference.newObjectReference(session) });
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforce);
		}
	}

	public static void moveItemVaultToVault(Serializable[] args, ObjectReference session) throws WTException {
		moved(args, new LVToLVMover((StoredItem) object(args[0]), (Vault) object(args[2])).move(), session);
	}

	public static void moveItemPDSToVault(Serializable[] args, ObjectReference session) throws WTException {
		StreamData data = (StreamData) object(args[0]);
		moved(args, new LocalVaultItem((Vault) object(args[2]), data.getStreamId(), data.getUniqueSequenceNumber())
				.storeStream(new StreamDataItem(data)), session);
	}

	public static void moveItemVaultToPDS(Serializable[] args, ObjectReference session) throws WTException {
		StoredItem item = (StoredItem) object(args[0]);
		moved(args, new StreamDataItem(item.getStreamId(), item.getUniqueSequenceNumber()).storeStream(new LocalVaultItem(item)), session);
	}

	/** Revaults the content of each holder, as a change of the holders asked. */
	public static void multiObjectRevaultHolderContent(Serializable[] args, ObjectReference session) throws WTException {
		for (Iterator holders = ((WTCollection) args[0]).persistableCollection().iterator(); holders.hasNext();) {
			service().revaultHolderContent((ContentHolder) holders.next());
		}
	}

	/** Points the application data at the moved content, removes the old stream and counts the element done. */
	private static void moved(Serializable[] args, Revaultable moved, ObjectReference session) throws WTException {
		boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			ApplicationData data = (ApplicationData) PersistenceHelper.manager.refresh(object(args[1]));
			data.setStreamData(ObjectReference.newObjectReference(moved));
			PersistenceServerHelper.manager.update(data);
			((Streamed) object(args[0])).removeStream();
			logger.debug("Revaulted " + args[0] + " of " + data + " to " + moved);
			if (session != null) {
				service().updateNumElemInRevSession((RevaultingSession) session.getObject(), -1, true, false);
			}
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforce);
		}
	}

	private static wt.fc.Persistable object(Serializable reference) {
		return ((ObjectReference) reference).getObject();
	}

	private static StandardFvService service() {
		return (StandardFvService) ManagerServiceFactory.getDefault().getManager(StandardFvService.class);
	}
}
