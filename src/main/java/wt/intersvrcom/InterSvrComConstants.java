package wt.intersvrcom;

import java.io.File;
import java.util.HashMap;

import wt.util.WTProperties;

public final class InterSvrComConstants
{


	private static final String RESOURCE			= "wt.intersvrcom.intersvrcomResource";
	private static final String CLASSNAME			= InterSvrComConstants.class
															.getName();

	/**
	 * An HTTP parameter which signifies that a stream will follow.
	 */
	public static final String	PARAM_STREAM_FLAG	= "streamFlag";
	public static final String	PARAM_PULL_METHOD	= "pullmethod";

	/**
	 * An HTTP parameter that lists the remote site making the request.  
	 */
	public static final String	PARAM_SITE			= "site";

	/**
	 * An HTTP parameter that stores the digital signature of the remote
	 * site. 
	 */
	public static final String	PARAM_SIGNATURE		= "sign";

	public static final String	PARAM_SIGNATURE_TIME	= "sT";

	/**
	 * An HTTP parameter that identifies the client host.  
	 */
	public static final String	PARAM_CLIENT_HOST	= "clientHost";

	/**
	 * An HTTP parameter that is set to true if the remote site is 
	 * communicating via an intermediary HTTP proxy. 
	 */
	public static final String	PARAM_IS_PROXY		= "isProxy";

	/**
	 * An HTTP parameter that is set to true if the remote site is 
	 * communicating is ready to accept a gzipped reply. 
	 */
	public static final String	PARAM_GZIP			= "gzip";

	/**
	 * An HTTP parameter in a request for a resumption. 
	 */
	public static final String	PARAM_RESUMPTION	= "reconn";

	/**
	 * An HTTP parameter that identifies the user who is acting as the
	 * authorized delegate.  
	 */
	public static final String	PARAM_AUTHORIZATION	= "wt_auth";

	public static final String	PARAM_LOCAL_GUID	= "lGuid";


	public static final String	PARAM_UFID	= "ufid";

	
    private static String WT_HOME = null; 
    
    private static final String CCS_TOOLS		       = "CCSTools";

    private static final String INSTALL_DIRECTORY            = "install";

    private static final String UPGRADE_DIRECTORY             = "update";

    private static final String THIRDPARTY_DIRECTORY             = "3rdParty";
    
    
    private static final String COMPLETED_INSTALL_DIRECTORY            = "completedinstall";

    private static final String COMPLETED_UPGRADE_DIRECTORY             = "completedUpdate";

    private static final String COMPLETED_3RD_PARTY_DIRECTORY             = "completed3rdParty";
    
    private static final String SECURITY_KEY_DIRECTORY = "key";

    protected static String	CCSTOOLS_ROOT_DIR;

    protected static String	CCS_INSTALL_DIR;

    protected static String	CCS_UPGRADE_DIR;

    protected static String	CCS_THIRD_PARTY_INSTALL_DIR;
    
    protected static String	WC_SECURITY_KEY_DIR;
    
    protected static String	REPLICA_CCS_COMPELTED_INSTALL_DIR;

    protected static String	REPLICA_CCS_COMPLETED_UPGRADE_DIR;

    protected static String	REPLICA_CCS_3RD_PARTY_INSTALL_DIR;

    protected static String	CHECKSUM_FILE_EXT		= ".MD5";


    /** Indicates whether AutoManageCCS is turned on or not.
     */
    public static boolean	AUTO_MANAGE_CCS	    = false;

   
    /**
     * Key of the directory holding the public keys in installableToPathMap.
     */
    public static final String 	PUBKEY = "pubkey";


    /**
     * Name of the URL parameter appended to every signed request.
    */
    public static final String  AUTH_CODE = "AUTH_CODE";


    /**
     * File name of the CCS installer bundle.
     */
    public static final String WINDCHILL_SUITE_FILENAME= "CcsInstallerBundle.zip";
    
    /**
     * Windchill Service Pack files. 
     */
    public static final String WINDCHILL_SERVICE_PACK_FILENAME = "CcsDsu.zip";
    
    public static final String IS_FILE_PRESENT="isFilePresent";

    public static final String FILE_SIZE="fileSize";

    public static final String FILE_TIMESTAMP="fileTimestamp";


    /** 
     * The length of the private/public key pair.
     */
    public static int KEY_LENGTH = 2048;

    public static int SITE_SECURITY_KEY_LENGTH =  128;

    public static final HashMap<String, String>  installableToPathMap = new HashMap<String, String>();


    static
    {
        try
        {
            WTProperties wtProps = WTProperties.getServerProperties();

            WT_HOME = wtProps.getProperty("wt.home");

            AUTO_MANAGE_CCS = wtProps.getProperty("wt.intersvrcom.autoManageCCS", false);

            KEY_LENGTH = wtProps.getProperty("wt.intersvrcom.keyLength", 2048);

            SITE_SECURITY_KEY_LENGTH = wtProps.getProperty("wt.intersvrcom.siteSecurity.encryptionKey.keyLength", 128);

            CCSTOOLS_ROOT_DIR       = WT_HOME + File.separator + CCS_TOOLS;

            CCS_INSTALL_DIR            = CCSTOOLS_ROOT_DIR + File.separator + INSTALL_DIRECTORY;

            CCS_UPGRADE_DIR             = CCSTOOLS_ROOT_DIR + File.separator + UPGRADE_DIRECTORY;

            CCS_THIRD_PARTY_INSTALL_DIR  = CCSTOOLS_ROOT_DIR + File.separator + THIRDPARTY_DIRECTORY;  
            
            WC_SECURITY_KEY_DIR = CCSTOOLS_ROOT_DIR + File.separator + SECURITY_KEY_DIRECTORY;

            REPLICA_CCS_COMPELTED_INSTALL_DIR        = CCSTOOLS_ROOT_DIR + File.separator + COMPLETED_INSTALL_DIRECTORY;

            REPLICA_CCS_COMPLETED_UPGRADE_DIR         = CCSTOOLS_ROOT_DIR + File.separator + COMPLETED_UPGRADE_DIRECTORY;

            REPLICA_CCS_3RD_PARTY_INSTALL_DIR      = CCSTOOLS_ROOT_DIR + File.separator + COMPLETED_3RD_PARTY_DIRECTORY;
            
            installableToPathMap.put(WINDCHILL_SUITE_FILENAME, CCS_INSTALL_DIR + File.separator + WINDCHILL_SUITE_FILENAME);
            
            installableToPathMap.put(WINDCHILL_SERVICE_PACK_FILENAME, CCS_UPGRADE_DIR + File.separator + WINDCHILL_SERVICE_PACK_FILENAME);
            
            // Note: PUBKEY must be a directory which contains the public keys
            installableToPathMap.put(PUBKEY, WC_SECURITY_KEY_DIR + File.separator);



        }
        catch (Throwable t)
        {
            t.printStackTrace( System.err );
            throw new ExceptionInInitializerError( t );
        }
    }

    public static String getRelativePath(String fileName) {
        return installableToPathMap.get(fileName).substring(WT_HOME.length()+1).replace(File.separator,"/");
    }

    public static String getActualPath(String relPath) {
        return installableToPathMap.get(relPath);
    }


	

	
}
