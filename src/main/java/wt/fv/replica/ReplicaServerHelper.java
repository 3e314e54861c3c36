package wt.fv.replica;

import wt.services.ServiceFactory;

/**
 * Gives server code access to the replica service.
 */
public final class ReplicaServerHelper {

	public static final ReplicaServiceSvr service = ServiceFactory.getService(ReplicaServiceSvr.class);

	private ReplicaServerHelper() {
	}
}
