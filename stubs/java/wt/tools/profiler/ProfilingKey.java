// Stand-in for the platform's profiling key: a named operation the profiler can switch on.
package wt.tools.profiler;

public interface ProfilingKey {
	String getDispName();

	String getCostName();

	String getDataName();
}
