// Stand-in for the platform's remote object information of a ufid: the object's id in the repository it was born in and the repository it was last known in.
package wt.ufid;

import java.io.Serializable;

import wt.util.WTPropertyVetoException;

public class RemoteObjectInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String objectId;

	private Repository birthRepository;

	private Repository lastKnownRepository;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) throws WTPropertyVetoException {
		this.objectId = objectId;
	}

	public Repository getBirthRepository() {
		return birthRepository;
	}

	public void setBirthRepository(Repository birthRepository) throws WTPropertyVetoException {
		this.birthRepository = birthRepository;
	}

	public Repository getLastKnownRepository() {
		return lastKnownRepository;
	}

	public void setLastKnownRepository(Repository lastKnownRepository) throws WTPropertyVetoException {
		this.lastKnownRepository = lastKnownRepository;
	}
}
