// Stand-in for the platform's monitor of the server manager embedded in a method server.
package wt.manager;

public class EmbeddedServerMonitor extends ServerMonitor {
	public EmbeddedServerMonitor() throws Exception {
		super();
	}
}
