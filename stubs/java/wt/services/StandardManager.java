// Stand-in for the platform's service base class: the services handler makes a service with its
// static newStandardXxx() factory (which calls initialize()), then calls performStartupProcess().
package wt.services;

import java.io.Serializable;

import wt.util.WTException;

public class StandardManager implements Manager, Serializable {
	private static final long serialVersionUID = 1L;
	private transient volatile boolean started;

	protected StandardManager() {
	}

	public String getConceptualClassname() {
		return getClass().getName();
	}

	/** The service's name: its class's simple name. */
	public String getName() {
		return getClass().getSimpleName();
	}

	protected void initialize() throws WTException {
	}

	protected synchronized void performStartupProcess() throws ManagerException {
		started = true;
	}

	protected synchronized void performShutdownProcess() throws ManagerException {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public ManagerService getManagerService() {
		return ManagerServiceFactory.getDefault();
	}

	final void startup() throws ManagerException {
		performStartupProcess();
	}

	final void shutdown() throws ManagerException {
		performShutdownProcess();
	}
}
