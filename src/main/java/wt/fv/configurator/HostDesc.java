package wt.fv.configurator;

import java.io.Serializable;
import java.util.Vector;

/**
 * The vault configuration a master sends to a replica site for one of its hosts: the host name,
 * the vaults (VaultDesc) of the site and the folders (FolderDesc) mounted on the host.
 */
public class HostDesc implements Serializable {
    static final long serialVersionUID = 1L;

    private String hostName;
    private Vector hostVaults = new Vector();
    private Vector hostFolders = new Vector();

    public HostDesc() {
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return the VaultDesc of every vault of the host's site
     */
    public Vector getHostVaults() {
        return hostVaults;
    }

    public void setHostVaults(Vector hostVaults) {
        this.hostVaults = hostVaults;
    }

    /**
     * @return the FolderDesc of every folder mounted on the host
     */
    public Vector getHostFolders() {
        return hostFolders;
    }

    public void setHostFolders(Vector hostFolders) {
        this.hostFolders = hostFolders;
    }

    public String toString() {
        return "HostDesc: HostName = " + hostName + ", Vaults = " + hostVaults.size() + ", Folders = " + hostFolders.size();
    }
}
