package wt.fv.master;

import java.util.List;

import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * Server-side calls of the master service.
 */
public interface MasterServiceSvr {

	/**
	 * Queues the content of the holders (references) for caching in the replica vault
	 * (reference); immediate asks for the caching to be started before queued requests.
	 */
	void queuePredictiveCaching(ObjectReference vaultRef, List holderRefs, boolean immediate) throws WTException;
}
