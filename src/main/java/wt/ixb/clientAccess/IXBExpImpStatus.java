package wt.ixb.clientAccess;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import wt.conflict.ConflictElement;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * The result of an export or import handed back to the caller: outcome, the produced file (as a
 * streamer), the log messages, the number of objects processed, the conflicts found and the
 * per-object detail messages.
 */
public class IXBExpImpStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private IXBCommonStreamer streamer;

	private boolean outcome;

	private final Vector<String> messages = new Vector<String>();

	private int objectCount;

	private String failureMessage;

	private ConflictElement[] conflictElements;

	private final Map<String, WTMessage> detailedStatus = new LinkedHashMap<String, WTMessage>();

	private Object jaxbObject;

	public IXBCommonStreamer getStreamer() {
		return streamer;
	}

	public void setStreamer(IXBCommonStreamer streamer) throws WTPropertyVetoException {
		this.streamer = streamer;
	}

	public boolean getOutcome() {
		return outcome;
	}

	public void setOutcome(boolean outcome) throws WTPropertyVetoException {
		this.outcome = outcome;
	}

	public Vector<String> getMessages() {
		return messages;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public void addMessages(Vector<String> more) {
		if (more != null) {
			messages.addAll(more);
		}
	}

	public int getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(int objectCount) {
		this.objectCount = objectCount;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	public ConflictElement[] getConflictElements() {
		return conflictElements;
	}

	public void setConflictElements(ConflictElement[] conflictElements) {
		this.conflictElements = conflictElements;
	}

	/** Keeps one message per object id (ufid); a later one replaces an earlier one. */
	public void addDetailedStatus(String objectId, WTMessage message) {
		detailedStatus.put(objectId, message);
	}

	public Map<String, WTMessage> getDetailedStatus() {
		return detailedStatus;
	}

	public Object getJaxbObject() {
		return jaxbObject;
	}

	public void setJaxbObject(Object jaxbObject) {
		this.jaxbObject = jaxbObject;
	}

	@Override
	public String toString() {
		return "outcome=" + outcome + " objects=" + objectCount + " streamer=" + streamer + (failureMessage == null ? "" : " failure=" + failureMessage);
	}
}
