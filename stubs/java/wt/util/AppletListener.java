// Stand-in for the platform's context life-cycle listener.
package wt.util;

public interface AppletListener {
	void start();

	void stop();

	void destroy();
}
