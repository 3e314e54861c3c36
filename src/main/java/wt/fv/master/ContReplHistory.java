package wt.fv.master;

/**
 * One run of content replication to a replica vault, tied to the vault through the arguments of
 * its schedule item: when it started and completed, and its status.
 */
public class ContReplHistory extends wt.fc.WTObject {
	static final long serialVersionUID = 1L;

	wt.scheduler.SchedStatusInfo instanceStatus;
	java.sql.Timestamp executionStartTime;
	java.sql.Timestamp completionTime;
	wt.fc.ObjectReference theScheduleItemReference;

	public wt.scheduler.SchedStatusInfo getInstanceStatus() {
		return instanceStatus;
	}

	public java.sql.Timestamp getExecutionStartTime() {
		return executionStartTime;
	}
}
