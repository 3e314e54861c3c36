// Stand-in for the platform's history of one run of a schedule item: its status and times.
package wt.scheduler;

import java.sql.Timestamp;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class ScheduleHistory extends WTObject {
	private static final long serialVersionUID = 1L;

	ObjectReference scheduleItemRef;
	SchedStatusInfo instanceStatus;
	Timestamp startTime;
	Timestamp completionTime;

	public ObjectReference getScheduleItemRef() {
		return scheduleItemRef;
	}

	public SchedStatusInfo getInstanceStatus() {
		return instanceStatus;
	}

	public void setInstanceStatus(SchedStatusInfo instanceStatus) {
		this.instanceStatus = instanceStatus;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public Timestamp getCompletionTime() {
		return completionTime;
	}

	public void setCompletionTime(Timestamp completionTime) {
		this.completionTime = completionTime;
	}
}
