package wt.method;

import wt.services.StandardManager;
import wt.util.WTException;

/** The service behind EchoService, registered in the test codebase's service.properties. */
public class StandardEchoService extends StandardManager implements EchoService {
	private static final long serialVersionUID = 1L;
	private String prefix;

	public static StandardEchoService newStandardEchoService() throws WTException {
		StandardEchoService s = new StandardEchoService();
		s.initialize();
		return s;
	}

	@Override
	protected void initialize() throws WTException {
		prefix = "echo:";
	}

	public String echo(String text) {
		return prefix + text + (isStarted() ? "" : " (not started)");
	}
}
