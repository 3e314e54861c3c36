package wt.fv.master;

import wt.services.ServiceFactory;

/**
 * Access to the master service.
 */
public class MasterHelper {
	public static final MasterService service = ServiceFactory.getService(MasterService.class);
}
