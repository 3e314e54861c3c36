// Stand-in for the platform's record of an object's move from one container to another.
package wt.folder.history;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class LocationChangeRecord extends WTObject {
	private static final long serialVersionUID = 1L;

	private ObjectReference objectReference;
	private String oldContainerName;

	public static LocationChangeRecord newLocationChangeRecord(ObjectReference moved, String oldContainerName) {
		LocationChangeRecord record = new LocationChangeRecord();
		record.objectReference = moved;
		record.oldContainerName = oldContainerName;
		return record;
	}

	public ObjectReference getObjectReference() {
		return objectReference;
	}

	public String getOldContainerName() {
		return oldContainerName;
	}
}
