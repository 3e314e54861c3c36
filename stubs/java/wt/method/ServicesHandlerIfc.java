// Stand-in for the platform's services handler interface (wt.method.services.handler).
package wt.method;

public interface ServicesHandlerIfc {
	void start() throws Exception;

	void stop() throws Exception;
}
