// Stand-in for the platform's status of a queue entry (READY, EXECUTING, COMPLETED, FAILED,
// RESCHEDULE, ...) with a message.
package wt.queue;

import java.io.Serializable;

public class StatusInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String READY = "READY";
	public static final String EXECUTING = "EXECUTING";
	public static final String COMPLETED = "COMPLETED";
	public static final String FAILED = "FAILED";
	public static final String RESCHEDULE = "RESCHEDULE";

	private String code;
	private String message;

	public StatusInfo() {
	}

	public StatusInfo(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public static StatusInfo newStatusInfo(String code) {
		return new StatusInfo(code, null);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message == null ? code : code + ": " + message;
	}
}
