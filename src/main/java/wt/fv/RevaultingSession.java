package wt.fv;

/**
 * One run of revaulting: when it started, how often it ran and its status.
 */
public class RevaultingSession extends wt.scheduler.ScheduleHistory {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = RevaultingSession.class.getName();

	public static final String INSTANCE_STATUS = "instanceStatus";

	public static final String EXECUTION_START_TIME = "executionStartTime";
	java.sql.Timestamp executionStartTime;
	public java.sql.Timestamp getExecutionStartTime() {
		return executionStartTime;
	}
	public void setExecutionStartTime(java.sql.Timestamp _executionStartTime) {
		executionStartTime = _executionStartTime;
	}

	public static final String TOTAL_RUNS = "totalRuns";
	int totalRuns;
	public int getTotalRuns() {
		return totalRuns;
	}
	public void setTotalRuns(int _totalRuns) {
		totalRuns = _totalRuns;
	}

	public static RevaultingSession newRevaultingSession() throws wt.util.WTException {
		RevaultingSession instance = new RevaultingSession();
		instance.initialize();
		return instance;
	}

	public static final String STATUS_RUNNING = "RUNNING";
	public static final String STATUS_COMPLETED = "COMPLETED";

	/**
	 * Marks the session completed when nothing is left to move: no run and no queued element
	 * counted in totalRuns, or the run failed.
	 *
	 * @return whether the session is now completed
	 */
	public boolean checkForCompletition(boolean hasError) throws wt.util.WTException {
		if (hasError || totalRuns <= 0) {
			setInstanceStatus(wt.scheduler.SchedStatusInfo.newSchedStatusInfo(STATUS_COMPLETED));
		}
		return getInstanceStatus() != null && STATUS_COMPLETED.equals(getInstanceStatus().getCode());
	}

	protected void initialize() throws wt.util.WTException {
		setInstanceStatus(wt.scheduler.SchedStatusInfo.newSchedStatusInfo(STATUS_RUNNING));
		executionStartTime = new java.sql.Timestamp(System.currentTimeMillis());
	}

}
