// Stand-in for the platform's status of a scheduled run (READY, EXECUTING, COMPLETED, FAILED, ...).
package wt.scheduler;

import java.io.Serializable;

public class SchedStatusInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;

	private SchedStatusInfo(String code) {
		this.code = code;
	}

	public static SchedStatusInfo newSchedStatusInfo(String code) {
		return new SchedStatusInfo(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** The status as a message (its code). */
	public wt.util.WTMessage getSummaryMessage() {
		return new wt.util.WTMessage(null, code, null);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SchedStatusInfo && code.equals(((SchedStatusInfo) o).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}
}
