package wt.fv.tools;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class to hold stats for per folder as well as complete info for the entire folder<br>
 */
public class WCV_PerFolderStats implements Serializable
{
	/**
	 * Keep this value fixed so previously serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private String siteName = null;
    private String folderName = null;
    private String mountType = null;
    private String mountTypeLbl = null;
    private String vaultName = null;
    private int filesMissing = 0;
    private int filesWrongSize = 0;

    private int docsAffected = 0;
    private int docsMissing = 0;
    private int filesizeChanged = 0;
    private int filesCorrupt = 0;
    /**
     * Starts non-null; it only becomes null through setInfos(null).
     */
    private Vector<WCV_BaseInfo> infos = new Vector<WCV_BaseInfo>();

    /**
     * Construct the instance w/ the folder name
     */
    public WCV_PerFolderStats(String siteName, String vaultName, String folderName ) {
       this.siteName = siteName;
       this.vaultName = vaultName;
       this.folderName = folderName;
    }
    
    public WCV_PerFolderStats(String  siteName, String vaultName, String folderName, String mountType, String mountTypeLbl) {
    	this.siteName = siteName;
        this.vaultName = vaultName;
        this.folderName = folderName;
        this.mountType = mountType;
        this.mountTypeLbl = mountTypeLbl;
     
     }

    
    public String getSiteName(){
    	return siteName;
    }

    /**
     * Returns the folder name
     */
    public String getFolderName(){
        return folderName;
    }
    
    public String getMountType() {
		return mountType;
	}

	/**
     * Returns the mount type label
     */
    public String getMountTypeLbl(){
        return mountTypeLbl;
    }
    
    public String getVaultName(){
    	return vaultName;
    }

    /**
     * Increment the number of docs affected in this folder by the counter added
     */
    public void incrementDocsAffected(int add){
        docsAffected += add;
    }

    /**
     * Increment the number of files missing in this folder by the counter added
     */
    public void incrementFilesMissing(int add){
        // All counters are int and wrap past Integer.MAX_VALUE; a negative add lowers them.
        filesMissing += add;
    }

    /**
     * Increment the number of files w/ size mismatches in this folder by the counter added
     */
    public void incrementFilesWrongSize(int add) {
        filesWrongSize += add;
    }
    
    /**
     * Increment the number of files w/ checksum mismatches in this folder
     */
    public void incrementChecksumMismatch(int add) {
        filesCorrupt += add;
    }

	/**
     * Increment the number of filesize changed in this folder by the counter added
     */
    public void incrementFilesizeChanged(int add) {
        filesizeChanged += add;
    }

    /**
     * Increment the number of docs w/ files missing in this folder by the counter added
     */
    public void incrementDocsMissing(int add){
        docsMissing += add;
    }

	/**
     * Increment the number of docs w/ files missing in this folder by 1
     */
    public void incrementDocsMissing(){
        docsMissing++;
    }

    /**
     * Returns the total files missing
     */
    public int getFilesMissing(){
        return filesMissing;
    }

    /**
     * Returns the total docs w/missing files
     */
    public int getDocsMissing() {
        return docsMissing;
    }

    /**
     * Returns the total files w/wrong size
     */
    public int getFilesWrongSize(){
        return filesWrongSize;
    }
    
    /**
     * Returns the total files w/checksum mismatch
     */
    public int getFilesCorrupt(){
        return filesCorrupt;
    }

	/**
     * Returns the counter for the number of files w/the filesize changed
     */
    public int getFilesizeChanged() {
        return filesizeChanged;
    }

    /**
     * Used internally to get the docs affected counter rather than the Vector length
     */
    public int _internal_getDocsAffected(){
        return docsAffected;
    }

    /**
     * Add a vector of WCV_BaseInfos
     * @param  infos vector of basic infos
     */
    public void addInfos(Vector infos) {
        if(this.infos != null)
            this.infos.addAll(infos);
        else
            setInfos(infos);
    }

    /**
     * Get the infos for this folder
     */
    public Vector<WCV_BaseInfo> getInfos() {
        return infos;
    }

    /**
     * Set  the infos for this folder
     */
    public void setInfos(Vector infos){
        this.infos = infos;
    }
}
