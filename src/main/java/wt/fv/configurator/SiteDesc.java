package wt.fv.configurator;

import java.io.Serializable;
import java.util.Vector;

import wt.intersvrcom.SiteChecksumLevel;

/**
 * The configuration a master broadcasts to a replica site: the master's URL and site id, the
 * hosts (HostDesc) of the replica site, the master's quarantine settings, whether the replica's
 * configuration is read-only, and the master's code level.
 */
public class SiteDesc implements Serializable {
    static final long serialVersionUID = 1L;

    private String masterURL;
    private long masterSiteID;
    private Vector hosts = new Vector();
    private boolean quarantineEnabled;
    private boolean allowDownloadQuarantinedContent;
    private boolean readOnly;
    private SiteChecksumLevel masterSiteChecksumLevel;

    public SiteDesc() {
    }

    public String getMasterURL() {
        return masterURL;
    }

    public void setMasterURL(String masterURL) {
        this.masterURL = masterURL;
    }

    public long getMasterSiteID() {
        return masterSiteID;
    }

    public void setMasterSiteID(long masterSiteID) {
        this.masterSiteID = masterSiteID;
    }

    /**
     * @return the HostDesc of every host of the replica site
     */
    public Vector getHosts() {
        return hosts;
    }

    public void setHosts(Vector hosts) {
        this.hosts = hosts;
    }

    public boolean isQuarantineEnabled() {
        return quarantineEnabled;
    }

    public void setQuarantineEnabled(boolean quarantineEnabled) {
        this.quarantineEnabled = quarantineEnabled;
    }

    public boolean isAllowDownloadQuarantinedContent() {
        return allowDownloadQuarantinedContent;
    }

    public void setAllowDownloadQuarantinedContent(boolean allowDownloadQuarantinedContent) {
        this.allowDownloadQuarantinedContent = allowDownloadQuarantinedContent;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * @return the master's code level; null when the master sent none
     */
    public SiteChecksumLevel getMasterSiteChecksumLevel() {
        return masterSiteChecksumLevel;
    }

    public void setMasterSiteChecksumLevel(SiteChecksumLevel masterSiteChecksumLevel) {
        this.masterSiteChecksumLevel = masterSiteChecksumLevel;
    }

    public String toString() {
        return "SiteDesc: MasterURL = " + masterURL + ", MasterSiteID = " + masterSiteID + ", Hosts = " + hosts
                + ", ReadOnly = " + readOnly;
    }
}
