// Stand-in for the platform's unique federation id: an object id and the repository (guid, domain) it belongs to; equal when id and guid are.
package wt.ufid;

import java.io.Serializable;
import java.util.Objects;

import wt.util.WTPropertyVetoException;

public class Ufid implements Serializable {
	private static final long serialVersionUID = 1L;

	private RemoteObjectInfo remoteInfo;

	public Ufid() {
	}

	public Ufid(String objectId, Repository repository) throws WTPropertyVetoException {
		RemoteObjectInfo roi = new RemoteObjectInfo();
		roi.setObjectId(objectId);
		roi.setBirthRepository(repository);
		roi.setLastKnownRepository(repository);
		this.remoteInfo = roi;
	}

	public RemoteObjectInfo getRemoteInfo() {
		return remoteInfo;
	}

	public void setRemoteInfo(RemoteObjectInfo remoteInfo) throws WTPropertyVetoException {
		this.remoteInfo = remoteInfo;
	}

	public String getObjectId() {
		return remoteInfo == null ? null : remoteInfo.getObjectId();
	}

	private Repository repository() {
		return remoteInfo == null ? null : remoteInfo.getBirthRepository();
	}

	public String getGuid() {
		return repository() == null ? null : repository().getGuid();
	}

	public String getDomain() {
		return repository() == null ? null : repository().getLastKnownDomain();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ufid && Objects.equals(getObjectId(), ((Ufid) o).getObjectId()) && Objects.equals(getGuid(), ((Ufid) o).getGuid());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getObjectId(), getGuid());
	}

	@Override
	public String toString() {
		return getObjectId() + "|" + getGuid() + "|" + getDomain();
	}
}
