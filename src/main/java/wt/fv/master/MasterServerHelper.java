package wt.fv.master;

import wt.services.ServiceFactory;

/**
 * Server-side access to the master service (the method server's registered instance).
 */
public class MasterServerHelper {
	public static final MasterServiceSvr service = (MasterServiceSvr) ServiceFactory.getLocalService(MasterService.class);
}
