// Stand-in for the platform's persistence information of an object: identifier, stamps, update count.
package wt.fc;

import java.io.Serializable;
import java.sql.Timestamp;

public class PersistInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String OBJECT_IDENTIFIER = "theObjectIdentifier";
	public static final String CREATE_STAMP = "createStamp";
	public static final String MODIFY_STAMP = "modifyStamp";
	public static final String UPDATE_STAMP = "updateStamp";
	public static final String UPDATE_COUNT = "updateCount";
	public static final String MARK_FOR_DELETE = "markForDelete";

	/** Profiling switches of the stream and column forms (set by the profiler's PersistInfo keys). */
	public static volatile boolean persistRmiRead;
	public static volatile boolean persistRmiWrite;
	public static volatile boolean persistIfcRead;
	public static volatile boolean persistIfcWrite;

	private ObjectIdentifier theObjectIdentifier;
	private Timestamp createStamp;
	private Timestamp modifyStamp;
	private Timestamp updateStamp;
	private int updateCount;
	private long markForDelete;
	private boolean persisted;

	/** A fresh persist info: the object it is set on is not persistent. */
	public static PersistInfo newPersistInfo() {
		return new PersistInfo();
	}

	public ObjectIdentifier getObjectIdentifier() {
		return theObjectIdentifier;
	}

	public ObjectIdentifier getTheObjectIdentifier() {
		return theObjectIdentifier;
	}

	public void setObjectIdentifier(ObjectIdentifier oid) {
		this.theObjectIdentifier = oid;
	}

	public Timestamp getCreateStamp() {
		return createStamp;
	}

	public void setCreateStamp(Timestamp createStamp) {
		this.createStamp = createStamp;
	}

	public Timestamp getModifyStamp() {
		return modifyStamp;
	}

	public void setModifyStamp(Timestamp modifyStamp) {
		this.modifyStamp = modifyStamp;
	}

	public Timestamp getUpdateStamp() {
		return updateStamp;
	}

	public void setUpdateStamp(Timestamp updateStamp) {
		this.updateStamp = updateStamp;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public long getMarkForDelete() {
		return markForDelete;
	}

	public void setMarkForDelete(long markForDelete) {
		this.markForDelete = markForDelete;
	}

	public boolean isPersisted() {
		return persisted;
	}

	/** Marks the object as stored again (after a rolled-back delete). */
	public void makePersisted() {
		setPersisted(true);
	}

	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}
}
