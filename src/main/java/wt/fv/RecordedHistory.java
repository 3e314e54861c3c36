/*
 * Stores one attribute change as plain strings: the attribute's name and its value before the
 * change. It also keeps the changed object's class name and id, and a reference to the
 * RecordedObjectHistory row of the whole change.
 */
package wt.fv;

/**
 * One changed attribute of a recorded vault configuration change: the attribute's name and its
 * previous value, tied to the RecordedObjectHistory row of the change.
 */
public class RecordedHistory extends wt.fc.WTObject {
	static final long serialVersionUID = 1L;

	String recordedClassname;
	long recordedId;
	/**
	 * This reference is set through setRecordHistoty.
	 */
	wt.fc.ObjectReference recordHistoryReference;
	String changedAttribute;
	String previousState;

	public static RecordedHistory newRecordedHistory() throws wt.util.WTException {
		return new RecordedHistory();
	}

	public void setRecordedObject(Recordable recorded) throws wt.util.WTPropertyVetoException {
		wt.fc.ObjectIdentifier oid = recorded.getPersistInfo().getObjectIdentifier();
		recordedClassname = recorded.getClass().getName();
		// An object that is not yet stored has no identifier, so its id is recorded as 0.
		recordedId = (oid == null) ? 0 : oid.getId();
	}

	public String getRecordedClassname() {
		return recordedClassname;
	}

	public long getRecordedId() {
		return recordedId;
	}

	public void setRecordHistoty(RecordedObjectHistory history) throws wt.util.WTPropertyVetoException {
		try {
			// Null clears the reference. A failure to build the reference becomes a veto exception
			// and leaves the field unchanged.
			recordHistoryReference = (history == null) ? null : wt.fc.ObjectReference.newObjectReference(history);
		} catch (wt.util.WTException e) {
			throw new wt.util.WTPropertyVetoException(e);
		}
	}

	public wt.fc.ObjectReference getRecordHistoryReference() {
		return recordHistoryReference;
	}

	public String getChangedAttribute() {
		return changedAttribute;
	}

	public void setChangedAttribute(String attribute) throws wt.util.WTPropertyVetoException {
		changedAttribute = attribute;
	}

	public String getPreviousState() {
		return previousState;
	}

	public void setPreviousState(String state) throws wt.util.WTPropertyVetoException {
		previousState = state;
	}
}
