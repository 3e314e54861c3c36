/*
 * Acts as a JAX-RS context resolver that returns a new HelpCenterServiceImpl for HelpCenterService
 * and null for any other type, including null.
 */
package wt.help.rest.provider;

import com.ptc.core.common.help.HelpCenterService;

import javax.ws.rs.ext.ContextResolver;

import wt.help.HelpCenterServiceImpl;

public class HelpCenterProvider implements ContextResolver<HelpCenterService> {

    @Override
    public HelpCenterService getContext(Class<?> type) {
        if (type != null && type.equals(HelpCenterService.class)){
            return new HelpCenterServiceImpl();
        }
        return null;
    }
    
}
