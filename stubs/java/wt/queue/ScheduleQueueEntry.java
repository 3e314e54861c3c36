// Stand-in for the platform's schedule queue entry: a static method (class, name, argument types
// and values) to run as a principal at a time, with its status.
package wt.queue;

import java.sql.Timestamp;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.org.WTPrincipalReference;

public class ScheduleQueueEntry extends WTObject {
	private static final long serialVersionUID = 1L;

	ObjectReference queueRef;
	String targetClass;
	String targetMethod;
	Class[] argTypes;
	Object[] args;
	Timestamp scheduleTime;
	StatusInfo statusInfo;
	WTPrincipalReference principalRef;

	public ObjectReference getQueueRef() {
		return queueRef;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public String getTargetMethod() {
		return targetMethod;
	}

	public Class[] getArgTypes() {
		return argTypes;
	}

	public Object[] getArgs() {
		return args;
	}

	public Timestamp getScheduleTime() {
		return scheduleTime;
	}

	public StatusInfo getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(StatusInfo statusInfo) {
		this.statusInfo = statusInfo;
	}

	public WTPrincipalReference getPrincipalRef() {
		return principalRef;
	}

	@Override
	public String toString() {
		return super.toString() + "[" + targetClass + "." + targetMethod + " at " + scheduleTime + " " + statusInfo + "]";
	}
}
