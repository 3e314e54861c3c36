// Stand-in for the platform's management interface of a captured set of method contexts.
package wt.method;

import java.sql.Timestamp;

public interface MethodContextSetMBean {
	long getId();

	Timestamp getCreationTime();

	int getContextCount();

	int getCompletedContextCount();

	int getErrorCount();

	String[] getUsersNames();

	String[] getSynopses();

	double getAverageContextSeconds();

	double getLongestContextSeconds();

	double getAverageContextCpuSeconds();

	double getLongestContextCpuSeconds();

	String[] getContextIdsByContextTime();

	String[] getContextIdsByJDBCTime();

	String[] getContextIdsByCpuTime();

	String[] getContextIdsByPercentageCpuTime();

	void removeCompletedContexts();

	void remove();
}
