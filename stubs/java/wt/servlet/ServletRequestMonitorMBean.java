// Stand-in for the platform's servlet request monitor management interface.
package wt.servlet;

public interface ServletRequestMonitorMBean {
	int getActiveRequests();
}
