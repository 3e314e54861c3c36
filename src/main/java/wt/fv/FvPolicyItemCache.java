package wt.fv;

import java.rmi.RemoteException;

import wt.cache.CacheManager;

/**
 * Cache of the policy items (FvPolicyItem) by the selector (domain, class, state) they answer.
 */
public class FvPolicyItemCache extends CacheManager {
	public FvPolicyItemCache() throws RemoteException {
		super();
	}
}
