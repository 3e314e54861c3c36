// Stand-in for the platform's profiling listener: switched on and off with its key.
package wt.tools.profiler;

import wt.util.WTException;

public interface ProfilingListener {
	void setEnabled(boolean isEnabled) throws WTException;
}
