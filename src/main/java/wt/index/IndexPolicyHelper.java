package wt.index;

import wt.services.ServiceFactory;

/**
 * Entry point to the index policy service.
 */
public class IndexPolicyHelper {
	public static final IndexPolicyManager manager = ServiceFactory.getService(IndexPolicyManager.class);
}
