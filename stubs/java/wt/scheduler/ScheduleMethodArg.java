// Stand-in for the platform's argument of a scheduled method, in sequence order.
package wt.scheduler;

import java.io.Serializable;

public abstract class ScheduleMethodArg implements Serializable {
	private static final long serialVersionUID = 1L;
	int sequenceNumber;

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/** The parameter type of the argument. */
	public abstract Class getArgType() throws ClassNotFoundException;

	/** The value passed when the method runs. */
	public abstract Object getArgValue();
}
