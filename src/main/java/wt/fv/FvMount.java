/*
 * A persisted link mounting a folder on a host, which also records the mount type, a local flag, a
 * status and when that status was last updated. Each attribute has a public name constant beside
 * its field. The folder and host getters and setters work through the parent link's role A and
 * role B objects, and newFvMount builds a link from a folder and a host through initialize.
 */
package wt.fv;

/**
 * A link mounting a folder (role A) on a host (role B) at a file system path.
 */
public class FvMount extends wt.fc.ObjectToObjectLink implements Recordable {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = FvMount.class.getName();

	public static final String PATH = "path";
	String path;
	public String getPath() {
		return path;
	}
	public void setPath(String _path) throws wt.util.WTPropertyVetoException {
		path = _path;
	}

	public static final String MOUNT_TYPE = "mountType";
	String mountType;
	public String getMountType() {
		return mountType;
	}
	public void setMountType(String _mountType) throws wt.util.WTPropertyVetoException {
		mountType = _mountType;
	}

	public static final String LOCAL = "local";
	boolean local;
	public boolean isLocal() {
		return local;
	}
	public void setLocal(boolean _local) throws wt.util.WTPropertyVetoException {
		local = _local;
	}

	public static final String STATUS = "status";
	/**
	 * A new mount starts with the enumeration's default status, which FvMountStatusRB marks as
	 * UNKNOWN.
	 */
	FvMountStatus status = FvMountStatus.getFvMountStatusDefault();
	public FvMountStatus getStatus() {
		return status;
	}
	/**
	 * Unlike the other attribute setters, the status and timestamp setters declare no veto
	 * exception.
	 */
	public void setStatus(FvMountStatus _status) {
		status = _status;
	}

	public static final String LAST_STATUS_UPDATE_TIME = "lastStatusUpdateTime";
	java.sql.Timestamp lastStatusUpdateTime;
	public java.sql.Timestamp getLastStatusUpdateTime() {
		return lastStatusUpdateTime;
	}
	public void setLastStatusUpdateTime(java.sql.Timestamp _lastStatusUpdateTime) {
		lastStatusUpdateTime = _lastStatusUpdateTime;
	}

	public static final String FOLDER_ROLE = "folder";
	public static final String HOST_ROLE = "host";

	public FileFolder getFolder() {
		// The cast throws ClassCastException if role A holds something other than a FileFolder.
		return (FileFolder) getRoleAObject();
	}

	public void setFolder(FileFolder folder) throws wt.util.WTPropertyVetoException {
		setRoleAObject(folder);
	}

	public FvHost getHost() {
		return (FvHost) getRoleBObject();
	}

	public void setHost(FvHost host) throws wt.util.WTPropertyVetoException {
		setRoleBObject(host);
	}

	public static FvMount newFvMount(FileFolder folder, FvHost host) throws wt.util.WTException {
		FvMount instance = new FvMount();
		instance.initialize(folder, host);
		return instance;
	}

}
