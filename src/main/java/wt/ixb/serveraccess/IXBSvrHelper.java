/*
 * Exposes the IXBSvrService implementation from ServiceFactory as one shared static field.
 */
package wt.ixb.serveraccess;

import wt.services.ServiceFactory;

public class IXBSvrHelper {
    public static final IXBSvrService service = (IXBSvrService) ServiceFactory.getService(IXBSvrService.class);
}
