// Stand-in for the platform's management interface of one method context (descriptions in
// MethodContextMBeanResource).
package wt.method;

public interface MethodContextMBean {
	String getId();

	String getUserName();

	String getClientHost();

	String getTargetClass();

	String getTargetMethod();

	String getSynopsis();

	String getAccessLogDetail();

	boolean isCompleted();

	boolean isError();

	boolean isRMICall();

	String getServletRequestId();

	double getElapsedTotalSeconds();

	double getElapsedTotalCpuSeconds();

	double getPercentageOfTotalCpuTime();

	long getJDBCQueryCalls();

	long getJNDICalls();
}
