package wt.index;

import com.ptc.windchill.keystore.WTKeyStoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import wt.index.service.HttpSolrService;
import wt.log4j.LogR;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * This class helps in getting the HttpSolrServer instance depending whether the
 * search high availability option is set
 **/

public class SolrServiceLocator
{

	private static String solrLocation;
	private static String shardPrefix;
	private static String zookeeperHosts;
	private static Boolean enableSolrHighAvailability;
	private static final String CLASSNAME = SolrServiceLocator.class.getName();
	private static volatile SolrService solrService;
	private static Map<String, SolrService> solrServiceMap = Collections.synchronizedMap(new HashMap<>());
	private static final Logger indexLogger = LogR.getLogger(CLASSNAME);
	private static final String RESOURCE = "WEB-INF/conf/index.solrAuth.properties";
	private static String solrAdminUserName = "";
	private static String solrEncryptedAdminPassword = "";
	private static String solrAdminPassword = "";

	/**
	 * Builds the base Solr URL once, when the class loads. Any IOException while reading
	 * properties falls back to the localhost default.
	 */
	static
	{
		String solrLocationDr = "http://localhost:8085/Windchill-Solr/";
		try
		{
			WTProperties properties = WTProperties.getLocalProperties();

			Properties solrProp = new Properties();
			WTContext context = WTContext.getContext();
			InputStream propertyStream = context.getResourceAsStream(RESOURCE);
			// read properties
			if (propertyStream != null)
			{
				try
				{
					solrProp.load(propertyStream);
				}
				finally
				{
					propertyStream.close();
				}
			}

			// Missing user or password keys become empty strings, so the values passed on never
			// come from a null property.
			solrAdminUserName = solrProp.getProperty("wt.index.solrAdminUser");
			solrAdminUserName = solrAdminUserName != null ? solrAdminUserName : "";
			solrEncryptedAdminPassword = solrProp.getProperty("wt.index.solrAdminPassword");
			solrEncryptedAdminPassword = solrEncryptedAdminPassword != null ? solrEncryptedAdminPassword : "";
			solrAdminPassword = WTKeyStoreUtil.decryptProperty("wt.index.solrAdminPassword", solrEncryptedAdminPassword,
					WTProperties.getLocalProperties().getProperty("wt.home"));

			String solrURL = properties.getProperty("wt.index.solrHost") == null ? null : properties.getProperty("wt.index.solrProtocol") + "://"
					+ properties.getProperty("wt.index.solrHost") + ":" + properties.getProperty("wt.index.solrPort") + "/"
					+ properties.getProperty("wt.solr.webapp.name");

			// Load all properties for High Availability option
			enableSolrHighAvailability = Boolean
					.valueOf(properties.getProperty("wt.index.enableIndexSearchHighAvailability"));
			zookeeperHosts = properties.getProperty("wt.index.zookeeperHosts");

			// Retrieve first zookeeper host
			if (enableSolrHighAvailability)
			{
				// With high availability on, wt.index.zookeeperHosts must be set. Only the first
				// comma-separated host is used, so "z1:2181,z2:2181" gives solrURL "z1:2181" and
				// shardPrefix "z1:2181/".
				String[] zookeeperHostsArr = zookeeperHosts.split(",");
				solrURL = zookeeperHostsArr[0];
			}

			// The shard prefix will be reused to get or resolve the actual
			// shard URL
			shardPrefix = solrURL + "/";

			String solrLocation_ = solrURL;

			if (solrLocation_ == null || solrLocation_.trim().length() == 0)
			{
				solrLocation_ = solrLocationDr;
			}

			if (solrLocation_.charAt(solrLocation_.length() - 1) != '/')
			{
				solrLocation_ = solrLocation_ + '/';
			}

			solrLocation = solrLocation_;
		}
		catch (IOException e)
		{
			solrLocation = solrLocationDr;
			e.printStackTrace();
		}
	}

	/**
	 * This method returns the HttpSolrServer instance based on the Search high
	 * availability flag The instance is returned for the default core
	 **/
	public static SolrService getSolrService( boolean init ) throws WTException
	{
		String solrServiceErrorMsg = "";
		String solrURL = solrLocation + SolrIndexConstants.DEFAULT_CORE + "/";
		// The check is repeated inside the lock so only one thread builds the client. When init is
		// true, the cached client is always replaced.
		if ( ( solrService == null ) || init )
		{
			synchronized (SolrServiceLocator.class)
			{
				if ( ( solrService == null ) || init )
				{
					try
					{
						// Without high availability, the client targets the core URL directly.
						// Otherwise it is resolved through the ZooKeeper hosts by core name.
						if ( !enableSolrHighAvailability )
						{
							setSolrService( HttpSolrService.getService( solrURL, solrAdminUserName, solrAdminPassword ) );
						}
						else
						{
							String defaultCore = SolrIndexConstants.DEFAULT_CORE;
							setSolrService( HttpSolrService.getServiceFromZookeeperHosts( zookeeperHosts, defaultCore,
									solrAdminUserName, solrAdminPassword ) );
						}
					}
					catch (Exception solrServiceException)
					{
						// The message shows the direct URL even in high-availability mode. On
						// failure the previously cached client is left unchanged.
						solrServiceErrorMsg = "Unable to connect to Solr server: " + solrURL;
						indexLogger.error( solrServiceErrorMsg, solrServiceException );
						throw new WTException( solrServiceException );
					}
				}
			}
		}
		return solrService;
	}

	/**
	 * This method returns the HttpSolrServer instance based on the Search high
	 * availability flag for a specific Solr core or Solr collection
	 * 
	 * @param versionCore
	 *            - can be an Index core or wtpart core or an index collection
	 *            for Search High Availability
	 **/

	public static SolrService getSolrService( String versionCore ) throws WTException
	{
		return getSolrService( versionCore, false );
	}

	/**
	 * This method returns the HttpSolrServer instance based on the Search high
	 * availability flag for a specific Solr core or Solr collection
	 * 
	 * @param versionCore
	 *            - can be an Index core or wtpart core or an index collection
	 *            for Search High Availability
	 **/

	public static SolrService getSolrService( String versionCore, boolean init ) throws WTException
	{
		String solrServiceErrorMsg = "";
		String solrURL = solrLocation + versionCore + "/";
		// Clients are cached per core name. When init is true, a new client is built and stored
		// under that name.
		SolrService solrService = solrServiceMap.get( versionCore );
		if ( ( solrService == null ) || init )
		{
			synchronized (SolrServiceLocator.class)
			{
				solrService = solrServiceMap.get( versionCore );
				if ( ( solrService == null ) || init )
				{
					try
					{
						if ( !enableSolrHighAvailability )
						{
							solrService = HttpSolrService.getService( solrURL, solrAdminUserName, solrAdminPassword );
						}
						else
						{
							solrService = HttpSolrService.getServiceFromZookeeperHosts( zookeeperHosts, versionCore,
									solrAdminUserName, solrAdminPassword );
						}
						setSolrService( versionCore, solrService );
						// The value is read back from the map so the caller gets exactly what was
						// stored for this core.
						solrService = solrServiceMap.get( versionCore );
					}
					catch (Exception solrServiceException)
					{
						solrServiceErrorMsg = "Unable to connect to Solr server: " + solrURL;
						indexLogger.error( solrServiceErrorMsg, solrServiceException );
						throw new WTException( solrServiceException );
					}
				}
			}
		}
		return solrService;
	}

	/** This method is used to set an instance of HttpSolrServer for default core */
	public static void setSolrService( SolrService SolrService )
	{
		solrService = SolrService;
	}

	/**
	 * This method is used to set an instance of HttpSolrServer for a specific
	 * core
	 **/
	public static void setSolrService( String core, SolrService solrService )
	{
		solrServiceMap.put( core, solrService );
	}

	/** This method returns the shard URL for a specific shard name */
	public static String getShard( String shardName )
	{
		String shard = shardPrefix + shardName + "/";
		return shard;
	}

	public static String getSolrAdminUserName()
	{
		String solrConnUserName = solrAdminUserName;
		return solrConnUserName;
	}

	public static String getSolrAdminPassword()
	{
		String solrConnPassword = solrAdminPassword;
		return solrConnPassword;
	}
}
