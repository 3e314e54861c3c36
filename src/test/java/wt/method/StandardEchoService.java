/*
 * Test service that returns the prefix "echo:", the text, and a suffix recording the last event
 * its listener heard. performStartupProcess registers a listener for ALL_SERVICES_STARTED after
 * the base startup, so echo carries the suffix only once that event has been delivered. Example:
 * echo("tomcat") becomes "echo:tomcat after ALL_SERVICES_STARTED".
 */
package wt.method;

import wt.events.KeyedEvent;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.services.StandardManagerServiceEvent;
import wt.util.WTException;

/** The service behind EchoService, registered in the test codebase's service.properties. */
public class StandardEchoService extends StandardManager implements EchoService {
	private static final long serialVersionUID = 1L;
	private String prefix;
	/**
	 * Written by the listener and read by echo; volatile so a write on one thread is seen by echo
	 * on another. It starts empty, so echo adds no suffix until the event arrives.
	 */
	private volatile String heard = "";

	public static StandardEchoService newStandardEchoService() throws WTException {
		StandardEchoService s = new StandardEchoService();
		// Sets the prefix; without this call echo would start with "null".
		s.initialize();
		return s;
	}

	@Override
	protected void initialize() throws WTException {
		prefix = "echo:";
	}

	@Override
	protected synchronized void performStartupProcess() throws ManagerException {
		super.performStartupProcess();
		// The listener is registered only for the ALL_SERVICES_STARTED key, and it stores the type
		// of each event it receives.
		getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
			@Override
			public void notifyVetoableEvent(Object event) {
				heard = " after " + ((KeyedEvent) event).getEventType();
			}
		}, StandardManagerServiceEvent.generateEventKey("ALL_SERVICES_STARTED"));
	}

	public String echo(String text) {
		return prefix + text + heard;
	}
}
