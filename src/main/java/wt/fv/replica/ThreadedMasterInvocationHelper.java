package wt.fv.replica;

import java.io.Serializable;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceServerHelper;
import wt.fv.master.ReplicatedItem;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

/**
 * Tells the master, off the download thread, that a replicated item was downloaded from this
 * replica, so that the master records the time of the last access of the replica copy.
 */
class ThreadedMasterInvocationHelper implements Runnable {

	private final long replicatedItemId;

	private final String masterURL;

	ThreadedMasterInvocationHelper(long replicatedItemId, String masterURL) {
		this.replicatedItemId = replicatedItemId;
		this.masterURL = masterURL;
	}

	@Override
	public void run() {
		try {
			MethodInvocationDesc mid = MethodInvocationDesc.newMethodInvocationDesc();
			mid.setTargetClass(ThreadedMasterInvocationHelper.class.getName());
			mid.setTargetMethod("updateLastAccessedTime");
			mid.setArgTypes(new String[] { Long.class.getName() });
			mid.setArgs(new Serializable[] { Long.valueOf(replicatedItemId) });
			ActionShippingItem item = ShippingHelper.service.createActionShippingItem();
			item.setDesc(mid);
			SiteAddress address = SiteAddress.newSiteAddress();
			address.setAddress(masterURL);
			TransportType transportType = TransportType.newTransportType();
			transportType.setTransportType("HttpPipe");
			ShippingHelper.service.sendImmediateItem(item, address, transportType);
		} catch (WTException | WTPropertyVetoException e) {
			ReplicaProperties.replica_logger.error("Could not tell " + masterURL + " of the access to replicated item "
					+ replicatedItemId, e);
		}
	}

	/**
	 * Runs on the master: records now as the last access of the replicated item.
	 */
	public static void updateLastAccessedTime(Long replicatedItemId) throws WTException, WTPropertyVetoException {
		ReplicatedItem item = (ReplicatedItem) ObjectReference
				.newObjectReference(ObjectIdentifier.newObjectIdentifier(ReplicatedItem.class, replicatedItemId.longValue()))
				.getObject();
		item.setLastAccessedTimeInMilli(System.currentTimeMillis());
		PersistenceServerHelper.manager.update(item);
	}
}
