/*
 * Looks up the CoreManager service for a named search core in the application context. If that
 * lookup throws, it falls back to the service registered under the default name. One private
 * instance is passed as the requestor in every lookup. The context comes from a static field that
 * setApplicationContext replaces for all callers.
 */
package wt.index;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

public class CoreManagerFactory implements ApplicationContextChild {
	
	private static ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
	private static final String CLASSNAME = CoreManagerFactory.class.getName();
	private static final Logger logger = LogR.getLogger(CLASSNAME);
	private static final CoreManagerFactory factory = new CoreManagerFactory();
	private static final String DEFAULT_CORE_MANAGER = "defaultCoreManager";
	
	private CoreManagerFactory(){
		
	}
	
	public static CoreManager getCoreManager(final String coreName) {
		CoreManager coreManager=null;
		try {
			// Only an exception starts the fallback; a lookup that returns normally is returned as
			// it is.
			coreManager = (CoreManager)getApplicationContextServices().getService(factory, null, CoreManager.class, coreName);
		} catch (Exception e) {
			if(logger.isDebugEnabled()) {
				logger.debug("Could not find CoreManager for core '"+coreName+"', returning default CoreManager", e);
			}			
			// The default manager is tried next, and if it is also missing the caller gets a
			// WTRuntimeException that names the requested core.
			if(coreManager==null){
				coreManager = (CoreManager)getApplicationContextServices().getService(factory, null, CoreManager.class, DEFAULT_CORE_MANAGER);
			}
			if (coreManager == null){
				throw new WTRuntimeException("Core Manager not configured for coreName='" + coreName+ "'' and default core manager is also not configured!!!");
			}
		}
		return coreManager;
	}
	

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
	throws WTPropertyVetoException {
		// This assigns the static field, so the new context applies to every later getCoreManager
		// call, not just to this instance.
		CoreManagerFactory.applicationContext = applicationContext;
	}
	
	private static ApplicationContextServices getApplicationContextServices() {
		return (ApplicationContextServices) applicationContext;
	}
}
