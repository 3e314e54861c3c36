/*
 * A persistable record tying a local object to its source in another repository: repository id and
 * type, remote id and location, export time, and the iteration, revision and life cycle the object
 * had there. Each attribute has a plain getter and setter that stores the value as given. The
 * local object is held as an ObjectReference that the object accessors read through and build.
 */
package wt.fedInfra.collaboration;

import java.sql.Timestamp;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.fc.archive.Archiveable;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The generated base of CollaborationInfo: where a local object came from (repository, remote id
 * and location), the iteration, revision and life cycle it had there, and the local object it
 * belongs to.
 */
public abstract class _CollaborationInfo extends WTObject implements Typed, Archiveable {

	static final long serialVersionUID = 1;

	/**
	 * Attribute names for query conditions; the service's lookup builds its own path under
	 * localObjectReference to reach the key id.
	 */
	public static final String EXPORTED_TIME = "exportedTime";
	public static final String REPOSITORY_ID = "repositoryID";
	public static final String REPOSITORY_TYPE = "repositoryType";
	public static final String REMOTE_ID = "remoteID";
	public static final String LOCAL_OBJECT_REFERENCE = "localObjectReference";

	private Timestamp exportedTime;
	private String repositoryID;
	/**
	 * Held as the enumerated type whose values come from RepositoryTypeRB; the service compares it
	 * with equals when choosing an info.
	 */
	private RepositoryType repositoryType;
	private String remoteID;
	private String location;
	private String iterationLabel;
	/**
	 * The positions and updateCount are plain ints, so an info whose values were never set reads 0
	 * for them rather than null.
	 */
	private int iterationPosition;
	private String lcName;
	private String lcState;
	private String revisionLabel;
	private int revisionPosition;
	private int updateCount;
	private ObjectReference localObjectReference;
	private TypeDefinitionReference typeDefinitionReference;

	public Timestamp getExportedTime() {
		return exportedTime;
	}

	public void setExportedTime(Timestamp exportedTime) throws WTPropertyVetoException {
		this.exportedTime = exportedTime;
	}

	public String getRepositoryID() {
		return repositoryID;
	}

	public void setRepositoryID(String repositoryID) throws WTPropertyVetoException {
		this.repositoryID = repositoryID;
	}

	public RepositoryType getRepositoryType() {
		return repositoryType;
	}

	public void setRepositoryType(RepositoryType repositoryType) throws WTPropertyVetoException {
		this.repositoryType = repositoryType;
	}

	public String getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(String remoteID) throws WTPropertyVetoException {
		this.remoteID = remoteID;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) throws WTPropertyVetoException {
		this.location = location;
	}

	public String getIterationLabel() {
		return iterationLabel;
	}

	public void setIterationLabel(String iterationLabel) throws WTPropertyVetoException {
		this.iterationLabel = iterationLabel;
	}

	public int getIterationPosition() {
		return iterationPosition;
	}

	public void setIterationPosition(int iterationPosition) throws WTPropertyVetoException {
		this.iterationPosition = iterationPosition;
	}

	public String getLcName() {
		return lcName;
	}

	public void setLcName(String lcName) throws WTPropertyVetoException {
		this.lcName = lcName;
	}

	public String getLcState() {
		return lcState;
	}

	public void setLcState(String lcState) throws WTPropertyVetoException {
		this.lcState = lcState;
	}

	public String getRevisionLabel() {
		return revisionLabel;
	}

	public void setRevisionLabel(String revisionLabel) throws WTPropertyVetoException {
		this.revisionLabel = revisionLabel;
	}

	public int getRevisionPosition() {
		return revisionPosition;
	}

	public void setRevisionPosition(int revisionPosition) throws WTPropertyVetoException {
		this.revisionPosition = revisionPosition;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) throws WTPropertyVetoException {
		this.updateCount = updateCount;
	}

	public ObjectReference getLocalObjectReference() {
		return localObjectReference;
	}

	public void setLocalObjectReference(ObjectReference localObjectReference) throws WTPropertyVetoException {
		this.localObjectReference = localObjectReference;
	}

	/**
	 * Resolves the stored reference to the object itself; an info with no reference gives null.
	 */
	public Persistable getLocalObject() {
		return localObjectReference == null ? null : localObjectReference.getObject();
	}

	/**
	 * Wraps the object in a new reference; null clears the reference, so getLocalObject then gives
	 * null too.
	 */
	public void setLocalObject(Persistable localObject) throws WTPropertyVetoException, WTException {
		this.localObjectReference = localObject == null ? null : ObjectReference.newObjectReference(localObject);
	}

	/**
	 * Returns the stored reference, which stays null until setTypeDefinitionReference is called.
	 */
	@Override
	public TypeDefinitionReference getTypeDefinitionReference() {
		return typeDefinitionReference;
	}

	public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) throws WTPropertyVetoException {
		this.typeDefinitionReference = typeDefinitionReference;
	}
}
