// Stand-in for the platform's profiling key base: display, cost and data names, and the samples
// recorded for the key while it is enabled.
package wt.tools.profiler;

import java.util.ArrayList;
import java.util.List;

public class ProfilingKeyAdapter implements ProfilingKey {
	protected static boolean VERBOSE = Boolean.getBoolean("wt.tools.profiler.verbose");

	private String dispName;
	private String costName;
	private String dataName;
	private final List<Object[]> samples = new ArrayList<>();

	public ProfilingKeyAdapter() {
	}

	public ProfilingKeyAdapter(String dispName, String costName, String dataName) {
		this.dispName = dispName;
		this.costName = costName;
		this.dataName = dataName;
	}

	@Override
	public String getDispName() {
		return dispName;
	}

	public void setDispName(String dispName) {
		this.dispName = dispName;
	}

	@Override
	public String getCostName() {
		return costName;
	}

	public void setCostName(String costName) {
		this.costName = costName;
	}

	@Override
	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	/** Records one sample: what was done, its cost and its data. */
	public synchronized void addSample(String name, long cost, Object data) {
		samples.add(new Object[] { name, cost, data });
	}

	/** The samples recorded so far, each {name, cost, data}. */
	public synchronized List<Object[]> getSamples() {
		return new ArrayList<>(samples);
	}

	public synchronized void clearSamples() {
		samples.clear();
	}

	@Override
	public String toString() {
		return dispName;
	}
}
