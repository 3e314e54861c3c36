// Stand-in for the platform's wait for the method server to be ready: returns once this method
// server has signalled that it is ready (its services started, registered with the server manager).
package wt.method;

public class MethodServerWaiter {
	public static void waitUntilReady() throws InterruptedException {
		MethodServerImpl.waitUntilReady();
	}
}
