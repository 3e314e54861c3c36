/*
 * Holds one recorded change of a Recordable: the operation, the comments, an instance string, and
 * the changed object's class name and id. RecordedHistory rows point back to this row, one row for
 * each changed attribute. The string constants name the attributes, and instances are built
 * through newRecordedObjectHistory, which calls initialize.
 */
package wt.fv;

/**
 * One recorded change (create, modify, delete) of a vault configuration object.
 */
public class RecordedObjectHistory extends wt.fc.WTObject {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = RecordedObjectHistory.class.getName();

	public static final String INSTANCE = "instance";
	String instance;
	public String getInstance() {
		return instance;
	}
	public void setInstance(String _instance) throws wt.util.WTPropertyVetoException {
		instance = _instance;
	}

	public static final String COMMENTS = "comments";
	String comments;
	public String getComments() {
		return comments;
	}
	public void setComments(String _comments) throws wt.util.WTPropertyVetoException {
		comments = _comments;
	}

	public static final String OPERATION = "operation";
	ChangeOperation operation;
	public ChangeOperation getOperation() {
		return operation;
	}
	public void setOperation(ChangeOperation _operation) throws wt.util.WTPropertyVetoException {
		operation = _operation;
	}

	public static final String RECORDED_CLASSNAME = "recordedClassname";
	String recordedClassname;
	public String getRecordedClassname() {
		return recordedClassname;
	}
	public void setRecordedClassname(String _recordedClassname) {
		recordedClassname = _recordedClassname;
	}

	public static final String RECORDED_ID = "recordedId";
	long recordedId;
	public long getRecordedId() {
		return recordedId;
	}
	public void setRecordedId(long _recordedId) {
		recordedId = _recordedId;
	}

	public static RecordedObjectHistory newRecordedObjectHistory() throws wt.util.WTException {
		RecordedObjectHistory instance = new RecordedObjectHistory();
		instance.initialize();
		return instance;
	}

	/**
	 * No field of this name exists. setRecordedObject writes the recordedClassname and recordedId
	 * attributes instead.
	 */
	public static final String RECORDED_OBJECT = "recordedObject";

	/**
	 * Records which object changed, by class name and id.
	 */
	public void setRecordedObject(Recordable recorded) throws wt.util.WTPropertyVetoException {
		// Fills both fields from the object itself, overwriting any values set through
		// setRecordedClassname or setRecordedId.
		wt.fc.ObjectIdentifier oid = recorded.getPersistInfo().getObjectIdentifier();
		recordedClassname = recorded.getClass().getName();
		// An object with no identifier yet is recorded with id 0.
		recordedId = (oid == null) ? 0 : oid.getId();
	}

	/**
	 * Does nothing; newRecordedObjectHistory calls it right after construction.
	 */
	protected void initialize() throws wt.util.WTException {
	}

}
