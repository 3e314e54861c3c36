// Stand-in for the platform's processing queue: a stored, named queue whose entries the queue
// service runs.
package wt.queue;

import wt.fc.WTObject;

public abstract class WtQueue extends WTObject {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "name";

	String name;
	boolean enabled = true;
	String exceptionRetries;

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** How many times a failed entry is run again (the setting's text; null when never set). */
	public String getExceptionRetries() {
		return exceptionRetries;
	}
}
