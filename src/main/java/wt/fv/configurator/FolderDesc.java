package wt.fv.configurator;

import java.io.Serializable;

/**
 * The configuration of one vault folder as a replica site sees it: id, name, the path it is
 * mounted on, its mount type, whether it is read-only, and its root folder (null for a folder
 * mounted on its own).
 */
public class FolderDesc implements Serializable {
    static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String path;
    private String mountType;
    private boolean enabled;
    private boolean readOnly;
    private int seqNumber;
    private RootFolderDesc rootFolderDesc;
    private boolean replicaFolder;
    private wt.fv.FvMountStatus mountStatus;

    public FolderDesc() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The folder's path: its own mount path, or, under a root folder, the root folder's path
     * with the folder's name appended.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The mount type of the root folder, when there is one, else this folder's own.
     */
    public String getMountType() {
        if (rootFolderDesc != null && rootFolderDesc.getMountType() != null) {
            return rootFolderDesc.getMountType();
        }
        return mountType;
    }

    public void setMountType(String mountType) {
        this.mountType = mountType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int getSeqNumber() {
        return seqNumber;
    }

    public void setSeqNumber(int seqNumber) {
        this.seqNumber = seqNumber;
    }

    /**
     * Whether the folder belongs to a replica vault (ReplicaFolder) rather than a master vault.
     */
    public boolean isReplicaFolder() {
        return replicaFolder;
    }

    public void setReplicaFolder(boolean replicaFolder) {
        this.replicaFolder = replicaFolder;
    }

    /**
     * @return the status of the folder's mount on the host, as the master validated it
     */
    public wt.fv.FvMountStatus getMountStatus() {
        return mountStatus;
    }

    public void setMountStatus(wt.fv.FvMountStatus mountStatus) {
        this.mountStatus = mountStatus;
    }

    public RootFolderDesc getRootFolderDesc() {
        return rootFolderDesc;
    }

    public void setRootFolderDesc(RootFolderDesc rootFolderDesc) {
        this.rootFolderDesc = rootFolderDesc;
    }

    public String toString() {
        return "FolderDesc: Id = " + id + ", Name = " + name + ", Path = " + path + ", ReadOnly = " + readOnly;
    }
}
