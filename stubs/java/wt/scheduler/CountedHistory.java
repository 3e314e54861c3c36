// Stand-in for the platform's schedule history that counts what a run did (runs, executed).
package wt.scheduler;

public class CountedHistory extends ScheduleHistory {
	private static final long serialVersionUID = 1L;

	long totalRuns;
	long numberExecuted;

	public long getTotalRuns() {
		return totalRuns;
	}

	public void setTotalRuns(long totalRuns) {
		this.totalRuns = totalRuns;
	}

	public long getNumberExecuted() {
		return numberExecuted;
	}

	public void setNumberExecuted(long numberExecuted) {
		this.numberExecuted = numberExecuted;
	}
}
