/*
 * Serializable carrier for one vault's settings: flags, identity, its FolderDesc list and its
 * RootFolderDesc list. It performs no validation. Both lists start empty, and their setters
 * replace them.
 */
package wt.fv.configurator;

import java.io.Serializable;
import java.util.Vector;

/**
 * The configuration of one vault as a replica site sees it: its id and name, its folders
 * (FolderDesc) and its root folders (RootFolderDesc).
 */
public class VaultDesc implements Serializable {
    /**
     * Kept fixed so that a descriptor serialized on one side can be deserialized on the other.
     */
    static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private boolean readOnly;
    private boolean enabled;
    private boolean autoFolderCreate;
    private boolean replicaVault;
    /**
     * Holds FolderDesc elements and starts empty rather than null. setVaultFolders must not be
     * given null, because toString calls size on this list.
     */
    private Vector vaultFolders = new Vector();
    private Vector vaultRootFolders = new Vector();

    public VaultDesc() {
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

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAutoFolderCreate() {
        return autoFolderCreate;
    }

    public void setAutoFolderCreate(boolean autoFolderCreate) {
        this.autoFolderCreate = autoFolderCreate;
    }

    /**
     * Whether the vault is a vault of a replica site (ReplicaVault) rather than of the master.
     */
    public boolean isReplicaVault() {
        return replicaVault;
    }

    public void setReplicaVault(boolean replicaVault) {
        this.replicaVault = replicaVault;
    }

    /**
     * Returns the stored Vector itself, so a caller that adds to it changes this descriptor.
     */
    public Vector getVaultFolders() {
        return vaultFolders;
    }

    public void setVaultFolders(Vector vaultFolders) {
        this.vaultFolders = vaultFolders;
    }

    public Vector getVaultRootFolders() {
        return vaultRootFolders;
    }

    public void setVaultRootFolders(Vector vaultRootFolders) {
        this.vaultRootFolders = vaultRootFolders;
    }

    public String toString() {
        // Counts only the folders; root folders are left out.
        return "VaultDesc: Id = " + id + ", Name = " + name + ", Folders = " + vaultFolders.size();
    }
}
