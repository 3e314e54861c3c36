// Stand-in for the platform's management interface of the method servers of a server manager.
package wt.manager.jmx;

public interface MethodServerMProxyMBean {
	int getMethodServerCount();

	String[] getMethodServerNames();
}
