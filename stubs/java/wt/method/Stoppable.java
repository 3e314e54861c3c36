// Stand-in for the platform's interface of objects stopped with the method server.
package wt.method;

public interface Stoppable {
	void stop();
}
