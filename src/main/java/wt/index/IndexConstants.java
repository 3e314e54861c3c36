/*
 * Loads indexing and search settings once, when the class is first used, from the local
 * WTProperties into public static fields that other indexing code reads. The static initializer
 * first builds a case-insensitive map from each library in wt.index.federatedLibraries to its
 * indexing and PartsLink flags. It sets INDEX_ENABLED if any flag is true, and only then reads
 * most of the remaining settings. The helper methods use these fields to filter indexer sets to
 * federated libraries, decide whether a content item gets indexed, strip ignored types from
 * collections and batch-delete IndexStatus rows. Because the fields are mutable, a later call to
 * setIndexingLanguage replaces the language settings for every reader.
 */
package wt.index;

import com.ptc.core.meta.common.IdentifierFactory;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.fc.PersistenceServerHelper;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.method.RemoteMethodServer;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.LogicalOperator;
import wt.query.SearchCondition;
import wt.services.ServiceProviderHelper;
import wt.util.InstalledProperties;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class IndexConstants
{
	/**
	 * The static initializer never assigns this flag, so it stays false unless other code sets it.
	 */
	public static boolean VERBOSE_EXECUTION = false;

	/**
	 * Read from wt.index.verboseSolrPerformance whether or not indexing is enabled.
	 */
	public static boolean VERBOSE_SOLR_PERFORMANCE = false;

	/**
	 * Read only when indexing is enabled; includeContentItem applies FILTER_FILE_TYPES only when
	 * this is true and that set is non-empty.
	 */
	public static boolean CHECK_DOC_TYPES = false;

	/**
	 * Compared against ApplicationData.getFileSize in includeContentItem; -1, or any value of zero
	 * or less, turns the size limit off.
	 */
	public static int MAX_DOCUMENT_SIZE = -1;

	/**
	 * Keeps 1000 when wt.index.bulkIndexSize is absent, empty or not an integer.
	 */
	public static int BULK_INDEX_SIZE = 1000;

	/**
	 * Becomes true when at least one library's status map holds true for either INDEXING or
	 * PARTSLINK; most other settings are read only when it is true.
	 */
	public static boolean INDEX_ENABLED = false;

	public static boolean TEASER_ENABLED = false;

	/**
	 * Stays null when indexing is disabled.
	 */
	public static String BT_ROOT;

	/**
	 * Filled from the comma-separated wt.index.supportedTypesForTextPreview; entries are only
	 * appended, never cleared.
	 */
	public static List SUPPORTED_TYPES_FOR_TEASER = new ArrayList<>();

	/**
	 * Final, so it is assigned exactly once, outside the guarded block; defaults to 3 and is set
	 * even when indexing is disabled.
	 */
	public static final int INDEX_RETRY_COUNT;

	/**
	 * Seconds; defaults to 5 * 60 = 300.
	 */
	public static final int INDEX_RETRY_WAIT_TIME;

	/**
	 * Stays null unless wt.index.IndexFields yields at least one token; tokens keep any spaces
	 * around them.
	 */
	public static ArrayList<String> INDEX_FIELDS;

	/**
	 * The property default is true, so this is false only when indexing is disabled or the
	 * property is explicitly false.
	 */
	public static boolean INDEX_IBAS = false;

	public static boolean CHECK_INDEXING_RULES_BEFORE_QUEUE = false;

	public static boolean INDEX_WORKING_COPY = false;

	/**
	 * Lower-cased extensions from wt.index.filterFileTypes, matched against lower-cased content
	 * extensions in includeContentItem; never null.
	 */
	private static Set<String> FILTER_FILE_TYPES = new HashSet<>();

	/**
	 * Null unless wt.index.excludeAttributes yields at least one token.
	 */
	public static ArrayList<String> EXCLUDE_ATTRIBUTES;

	/**
	 * Null unless wt.index.excludeProperties yields at least one token.
	 */
	public static ArrayList<String> EXCLUDE_PROPERTIES;

	/**
	 * Copy of the indexStatusMapping keys in case-insensitive order; always set by the
	 * initializer, empty when no libraries are configured, so isFederated does not meet null after
	 * loading.
	 */
	public static ArrayList<String> FEDERATED_LIBRARIES;
	/**
	 * Set only when indexing is enabled; a built-in default string is tokenized when the property
	 * is absent.
	 */
	public static ArrayList<String> CHARACTER_NORMALIZATION;

	/**
	 * Raw comma-separated property values, read only when indexing is enabled and null otherwise.
	 */
	public static String indexQueueNamesList;
	public static String bulkIndexQueueNamesList;
	public static String bulkIndexContentQueueNamesList;

	/*
	 * if a language is defined then  the indexing language is used for indexing
	 * and for searching if no other criteria specified.
	 */
	public static String INDEXING_LANGUAGE = null;
	/**
	 * Rebuilt by each setIndexingLanguage call; after it returns, the list always contains
	 * INDEXING_LANGUAGE.
	 */
	public static List<String> INDEXING_LANGUAGE_LIST = null;

	/*
	 * if true add the property name and the localized displayname to enumerations
	 * to support searches on either
	 */
	public static boolean ENABLE_INDEXING_OF_ENUM_DISPLAY_NAME = false;

	/**
	 * The property default is true, but the field stays false when indexing is disabled.
	 */
	public static boolean INCLUDE_RANK_CRITERIA = false;

	/**
	 * Package-private; the property default is true, but the field stays false when indexing is
	 * disabled.
	 */
	static boolean USE_QUEUE;

	/**
	 * Read as seconds from wt.index.solr.httpTimeoutSeconds and stored times 1000; for example 30
	 * becomes 30000. A value of zero or less keeps the 600000 default.
	 */
	public static int SOLR_HTTP_TIMEOUT = 10 * 60 * 1000;// in milliseconds

	/**
	 * Same seconds-to-milliseconds rule as SOLR_HTTP_TIMEOUT, read from
	 * wt.index.solr.zkClientTimeoutSeconds.
	 */
	public static int ZK_CLIENT_TIMEOUT = 10 * 60 * 1000;// in milliseconds

	/**
	 * Default is 10 seconds, that is 10000 ms; only positive values of
	 * wt.index.solr.zkConnectTimeoutSeconds replace it.
	 */
	public static int ZK_CONNECT_TIMEOUT = 10 * 1000;// in milliseconds

	private static final String CLASSNAME = IndexConstants.class.getName();

	/**
	 * Declared above the static block, so it is already set when that block logs; setIndexLogger
	 * can replace it later.
	 */
	private static Logger indexLogger = LogR.getLogger( CLASSNAME );

	/**
	 * Looked up from the service provider under "logical" when the class loads.
	 */
	public static final IdentifierFactory IDENTIFIER_FACTORY = (IdentifierFactory) ServiceProviderHelper.getService( IdentifierFactory.class, "logical" );

	public static boolean INDEX_AND_SEARCH_META_DATA_ONLY = false;

	public static boolean ENABLE_XML_TAG_SEARCH = false;

	/**
	 * The property default is true, so this stays true when indexing is disabled.
	 */
	public static boolean GENERATE_CONTENT_INDEXING_FAILURE_LOGS = true;

	public static final String PTC_CONTENT_OBID = "PTC_CONTENT_OBID";

	/**
	 * Read before the access-check count at the end of the guarded block, because that count is
	 * compared against it.
	 */
	public static int MAX_BOOLEAN_CLAUSES = 1024;

	/**
	 * Both stay 0 when indexing is disabled; otherwise each defaults to 1048576.
	 */
	public static int FILE_CHUNK_SIZE;
	public static int MAX_CONTENT_SIZE;

	/**
	 * Class names split from wt.index.ignoreTypesList without trimming; null when indexing is
	 * disabled, which makes filterIgnoredTypes do nothing.
	 */
	public static String[] IGNORE_TYPE_LIST;

	public static String DEFAULT_CORE = "wblib";

	public static enum SUMA_TYPE {
		WTPart,
		ManufacturerPart,
		VendorPart
	}

	/**
	 * INDEXING and PARTSLINK are the two keys of every inner map in indexStatusMapping.
	 */
	public static final String INDEXING = "Indexing";
	public static final String PARTSLINK = "PartsLink";
	public static final String NAME_ATTRIBUTE = "name";
	public static final String NUMBER_ATTRIBUTE = "number";

	/**
	 * Case-insensitive TreeMap. It must be initialized above the static block, which fills it. For
	 * libraries "Beta,alpha", iteration gives alpha then Beta. For "Lib,lib", only one entry is
	 * kept: the key stays "Lib" and the value comes from the second token.
	 */
	private static Map<String, Map<String , Boolean>> indexStatusMapping = new TreeMap<String , Map<String , Boolean>> (new Comparator<String>() 
	{
		@Override
			public int compare (String name1, String name2)
			{
				return name1.compareToIgnoreCase(name2);
			}
	}) ;

	/**
	 * Null unless wt.index.federatedLibrariesForSearch has text; holds only names that are also in
	 * FEDERATED_LIBRARIES, without duplicates, in property order.
	 */
	public static List<String> FEDERATED_LIBRARIES_SEARCH;
	public static final String INDEX_SEARCH_RESOURCE = "wt.indexsearch.indexsearchResource";
	public static boolean isSearchIndexEnabled = false;
	public static boolean isPartsLinkIndexEnabled = false;
	/**
	 * Fixed when the class loads; used together with isPartsLinkIndexEnabled in
	 * isClassificationSearchEnabled.
	 */
	private static final boolean isPartsLinkInstalled = InstalledProperties.isInstalled("Windchill.PartsLink");
	//Maximum number of results for access check.
	public static int MAX_RESULT_COUNT_FOR_ACESS_CHECK;
	public static String WT_SOLR_EFFECTIVEUID;

	public static String INDEX_REPLICATION_FACTOR;
	public static boolean INDEX_SEARCHABLE_ATTRIBUTES = false;
	/**
	 * Seconds; replaced only when wt.index.timeIntervalToUpdateSolrServerStatus holds a parseable
	 * integer.
	 */
	public static int SOLR_SERVER_STATUS_UPDATE_TIME = 300;//In seconds
	/**
	 * The same properties instance the initializer read, kept for getIndexingProperties.
	 */
	private static WTProperties props;
	
	static
	{
	      // read values from properties file
	    props = null;
        // A failure here ends class initialization with ExceptionInInitializerError, so no field
        // of this class becomes usable.
        try
        {
            props = WTProperties.getLocalProperties();
        } 
        catch( Exception e )
        {
            indexLogger.debug( "IndexConstants - Unable to read local properties file", e );
            throw new ExceptionInInitializerError( e );
        }
        String federatedLibraries ;
        federatedLibraries = props.getProperty( "wt.index.federatedLibraries"); 
        if( federatedLibraries != null && federatedLibraries.trim().length() > 0)
        {
        	// StringTokenizer skips empty tokens but does not trim them, so "a, b" registers " b"
        	// with its leading space.
        	StringTokenizer tokenizedFederatedString = new StringTokenizer( federatedLibraries, ",");
    		if( tokenizedFederatedString.countTokens() > 0 )
    		{
    			String token = null;
    			while ( tokenizedFederatedString.hasMoreTokens() )
    			{
    				token = tokenizedFederatedString.nextToken();
    				Map<String, Boolean> indexStatusMap = new HashMap<>();
                  // Outside the method server, both flags are false for every library, so
                  // INDEX_ENABLED stays false there; inside it, the PartsLink flag is the same
                  // global property for every library.
                  if (RemoteMethodServer.ServerFlag) {
                    indexStatusMap.put(INDEXING, CoreManagerFactory.getCoreManager(token).isIndexEnabled(token));
                    indexStatusMap.put(PARTSLINK, props.getProperty("com.ptc.windchill.partslink.index.enabled", false));
                  } else {
                    indexStatusMap.put(INDEXING, false);
                    indexStatusMap.put(PARTSLINK, false);
                  }
    				indexStatusMapping.put(token,indexStatusMap);
    			}
    		}
        }
		// check for INDEX_ENABLED. If any of the libraries has index enabled,  
    	// then indexing is enabled.
        for (Map.Entry<String, Map<String, Boolean>> entry : indexStatusMapping.entrySet())
        {
        	if(entry.getValue().containsValue(true))
        	{
        		INDEX_ENABLED = true;
        		break;
        	}
        }
        
        FEDERATED_LIBRARIES = new ArrayList<>(indexStatusMapping.keySet());
        
        List<String> federatedLibraries1 = FEDERATED_LIBRARIES;
        
        String federatedLibrariesForClassification;
        federatedLibrariesForClassification = props.getProperty( "wt.index.federatedLibrariesForClassification");
        
        isSearchIndexEnabled = props.getProperty("wt.index.enabled",false);
        isPartsLinkIndexEnabled = props.getProperty( "com.ptc.windchill.partslink.index.enabled" , false);
        
        String federatedLibrariesForSearch;
        federatedLibrariesForSearch = props.getProperty( "wt.index.federatedLibrariesForSearch"); 
        if (federatedLibrariesForSearch != null && federatedLibrariesForSearch.trim().length() > 0)
        {
            if (FEDERATED_LIBRARIES_SEARCH == null)
            {
               FEDERATED_LIBRARIES_SEARCH = new ArrayList<>();
            }
            
            StringTokenizer tokenizedFederatedString = new StringTokenizer(federatedLibrariesForSearch, ",");
            if (tokenizedFederatedString.countTokens() > 0)
            {
               String token = null;
               while (tokenizedFederatedString.hasMoreTokens())
               {
                  token = tokenizedFederatedString.nextToken();
                  // Keeps only libraries already in FEDERATED_LIBRARIES; with federatedLibraries
                  // "A,B" and search "B,C,B" the result is [B].
                  if(!FEDERATED_LIBRARIES_SEARCH.contains(token) && federatedLibraries1.contains(token))
                  {
                     FEDERATED_LIBRARIES_SEARCH.add(token);
                  }
               }
            }
        }
    	VERBOSE_SOLR_PERFORMANCE = props.getProperty( "wt.index.verboseSolrPerformance", false );
    	ENABLE_INDEXING_OF_ENUM_DISPLAY_NAME = props.getProperty( "wt.index.enableIndexingOfEnumDisplayName", false );

    	// Runs whether or not indexing is enabled and may read the context locale.
    	setIndexingLanguage(props.getProperty( "wt.index.indexingLanguage" ), props.getProperty( "wt.index.indexingLanguageList" ));

    	// These final fields are assigned before the try block, because an exception caught there
    	// would otherwise leave them unassigned.
    	INDEX_RETRY_COUNT = props.getProperty( "wt.index.retryCount", 3 );
    	INDEX_RETRY_WAIT_TIME = props.getProperty( "wt.index.retryWaitTime", 5 * 60 ); // in seconds

    	// Any exception in this block is logged as an error. Settings already assigned keep their
    	// values, and every later one keeps its field default. Invalid numeric values read through
    	// parseIntProperty are logged and keep their default without ending the block.
    	try
    	{
    		if (INDEX_ENABLED)
    		{
    			CHECK_DOC_TYPES = props
    					.getProperty("wt.index.checkDocumentTypes", false);

    			CHECK_INDEXING_RULES_BEFORE_QUEUE = props.getProperty( "wt.index.checkIndexingRulesBeforeQueue", false );
    			INDEX_WORKING_COPY = props.getProperty( "wt.index.indexWorkingCopy", false);
    	
    			INDEX_AND_SEARCH_META_DATA_ONLY = props.getProperty( "wt.index.IndexAndSearchMetaDataOnly", false);
    			ENABLE_XML_TAG_SEARCH = props.getProperty("wt.index.enableXMLTagSearch", false);
    			GENERATE_CONTENT_INDEXING_FAILURE_LOGS = props.getProperty("wt.index.generateContentIndexingFailureLogs", true);
    			MAX_BOOLEAN_CLAUSES = props.getProperty("wt.index.solr.MaxBooleanClauses", 1024);

    			INDEX_IBAS = props.getProperty("wt.index.IndexIBAs", true);

    			indexQueueNamesList = props.getProperty("wt.index.indexQueueList");
    			bulkIndexQueueNamesList = props.getProperty("wt.index.BulkIndexQueueList");
    			bulkIndexContentQueueNamesList = props.getProperty("wt.index.BulkIndexContentQueueList");
    			WT_SOLR_EFFECTIVEUID = props.getProperty( "wt.index.solrEffectiveUid" );
    			INDEX_REPLICATION_FACTOR = props.getProperty("wt.index.replicationFactor");
    			INDEX_SEARCHABLE_ATTRIBUTES = props.getProperty("wt.index.indexSearchableAttributes", false );
    			USE_QUEUE = props.getProperty("wt.index.useQueue", true );
    			

    			BT_ROOT = props.getProperty("bt.root");

    			String statusUpdateTime  = props.getProperty( "wt.index.timeIntervalToUpdateSolrServerStatus" );
    			if(null != statusUpdateTime && !statusUpdateTime.trim().isEmpty())
    			{
    				// A non-numeric value is logged and the default is kept.
    				SOLR_SERVER_STATUS_UPDATE_TIME = parseIntProperty("wt.index.timeIntervalToUpdateSolrServerStatus", statusUpdateTime, SOLR_SERVER_STATUS_UPDATE_TIME);
    			}
    			
    			// This value is trimmed before parsing. A non-numeric value is logged and leaves
    			// only this setting at its default.
    			String tempLong = props.getProperty("wt.index.maxDocumentSize");
    			if (tempLong != null && tempLong.length() > 0)
    			{
    				MAX_DOCUMENT_SIZE = parseIntProperty("wt.index.maxDocumentSize", tempLong, MAX_DOCUMENT_SIZE);
    			}

    			String filterTypes =  props.getProperty("wt.index.bulkIndexSize");
    			if (filterTypes != null && filterTypes.length() > 0)
    			{
    				// For example "abc" logs an error and keeps 1000.
    				BULK_INDEX_SIZE = parseIntProperty("wt.index.bulkIndexSize", filterTypes, BULK_INDEX_SIZE);
    			}

    			tempLong = props.getProperty("wt.index.filterFileTypes");
    			if (tempLong != null && tempLong.trim().length() > 0)
    			{
    				// extract file types from string to set
    				filterTypes = tempLong;
    				// Unlike the StringTokenizer lists below, split keeps empty entries and
    				// surrounding spaces; only the case is normalized.
    				String[] s = filterTypes.split(",");
    				for (String type : s)
    				{
    					if ( type != null)
    					{
    						FILTER_FILE_TYPES.add(type.toLowerCase());
    					}
    				}
    			}

    			// define fields to index
    			tempLong = props.getProperty("wt.index.IndexFields");
    			if( tempLong != null && tempLong.trim().length() > 0)
    			{
    				// StringTokenizer drops empty tokens, so "a,,b" gives [a, b].
    				StringTokenizer tokenizedDefineFields = new StringTokenizer( tempLong, ",");
    				if( tokenizedDefineFields.countTokens() > 0 )
    				{
    					INDEX_FIELDS = new ArrayList<>();
    					while ( tokenizedDefineFields.hasMoreTokens() )
    					{
    						INDEX_FIELDS.add(tokenizedDefineFields.nextToken());
    					}
    				}
    			}

    			// IBA or Column headers that either have a non-standard encoded name
    			// or should not be indexed for whatever reason.  Default is to index all
    			// fields.
    			tempLong = props.getProperty("wt.index.excludeAttributes");
    			if( tempLong != null && tempLong.trim().length() > 0)
    			{
    				StringTokenizer tokenizedDefineFields = new StringTokenizer( tempLong, ",");
    				if( tokenizedDefineFields.countTokens() > 0 )
    				{
    					EXCLUDE_ATTRIBUTES = new ArrayList<>();
    					while ( tokenizedDefineFields.hasMoreTokens() )
    					{
    						EXCLUDE_ATTRIBUTES.add(tokenizedDefineFields.nextToken());
    					}
    				}
    			}
    			// Properties of the object that either have a non-standard encoded name
    			// or should not be indexed for whatever reason.
    			tempLong = props.getProperty("wt.index.excludeProperties");
    			if( tempLong != null && tempLong.trim().length() > 0)
    			{
    				StringTokenizer tokenizedDefineFields = new StringTokenizer( tempLong, ",");
    				if( tokenizedDefineFields.countTokens() > 0 )
    				{
    					EXCLUDE_PROPERTIES = new ArrayList<>();
    					while ( tokenizedDefineFields.hasMoreTokens() )
    					{
    						EXCLUDE_PROPERTIES.add(tokenizedDefineFields.nextToken());
    					}
    				}
    			}

    			tempLong = props.getProperty("wt.index.characterNormalization", "_,ZX2XZ,-,PV32P");
    			if( tempLong != null && tempLong.trim().length() > 0)
    			{
    				StringTokenizer tokenizedDefineFields = new StringTokenizer( tempLong, ",");
    				if( tokenizedDefineFields.countTokens() > 0 )
    				{
    					CHARACTER_NORMALIZATION = new ArrayList<>();
    					while ( tokenizedDefineFields.hasMoreTokens() )
    					{
    						CHARACTER_NORMALIZATION.add(tokenizedDefineFields.nextToken());
    					}
    				}
    			}

    			INCLUDE_RANK_CRITERIA = props.getProperty( "wt.index.includeRankCriteria", true );

    			FILE_CHUNK_SIZE = props.getProperty("wt.index.fileChunkSize", 1048576);

    			//max indexable content size.
    			MAX_CONTENT_SIZE = props.getProperty("wt.index.maxContentSize", 1048576);

    			//enable text preview
    			TEASER_ENABLED = props.getProperty( "wt.index.enableTextPreview", false);

    			// Format types supported by teaser component.
    			String supportedTypes = props.getProperty("wt.index.supportedTypesForTextPreview");
    			if( supportedTypes != null && supportedTypes.trim().length() > 0)
    			{
    				StringTokenizer tokenizedFormatTypes = new StringTokenizer( supportedTypes, ",");
    				if( tokenizedFormatTypes.countTokens() > 0 )
    				{
    					while ( tokenizedFormatTypes.hasMoreTokens() )
    					{	
    						SUPPORTED_TYPES_FOR_TEASER.add(tokenizedFormatTypes.nextToken());
    					}
    				}
    			}

    			// Values above 2147483 seconds overflow the int product with 1000.
    			int httpTimeoutSeconds = props.getProperty("wt.index.solr.httpTimeoutSeconds", 600);
    			if (httpTimeoutSeconds > 0)
    			{
    				SOLR_HTTP_TIMEOUT = httpTimeoutSeconds * 1000;
    			}
    			int zkClientTimeout = props.getProperty("wt.index.solr.zkClientTimeoutSeconds", 600);
              if (zkClientTimeout > 0)
              {
                 ZK_CLIENT_TIMEOUT = zkClientTimeout * 1000;
              }
           	int zkConnectTimeout  = props.getProperty("wt.index.solr.zkConnectTimeoutSeconds", 10);
              if (zkConnectTimeout > 0)
              {
            	  ZK_CONNECT_TIMEOUT = zkConnectTimeout * 1000;
              }
              
              if(indexLogger.isDebugEnabled())
              {
            	  indexLogger.debug("SOLR_HTTP_TIMEOUT : "+SOLR_HTTP_TIMEOUT);
            	  indexLogger.debug("ZK_CLIENT_TIMEOUT : "+ZK_CLIENT_TIMEOUT);
            	  indexLogger.debug("ZK_CONNECT_TIMEOUT : "+ZK_CONNECT_TIMEOUT);
              }

              // Falls back to a single default class name when the property is absent.
              String ignoreTypeList = props.getProperty("wt.index.ignoreTypesList", "wt.folder.SubFolder");
              setIgnoreTypeList(ignoreTypeList);

              /*The max number of results that has to be processed for access check. It may not exceed
               *		wt.index.solr.MaxBooleanClauses. */
              int maxResultCountForAccessCheck  = props.getProperty("com.ptc.windchill.search.facet.maxResultCountForAccessCheck", 500);
              // A count above MAX_BOOLEAN_CLAUSES is replaced by 500 after logging an error.
              if(maxResultCountForAccessCheck > MAX_BOOLEAN_CLAUSES)
              {
            	  indexLogger.error("wt.index.facet.maxResultCountForAccessCheck should be less than wt.index.solr.MaxBooleanClauses. Defaulting to 500");
            	  maxResultCountForAccessCheck = 500;
              }
              MAX_RESULT_COUNT_FOR_ACESS_CHECK = maxResultCountForAccessCheck;
           }
    	}
    	catch (Exception e) 
    	{
    		indexLogger.error( "IndexConstants - Unable to read local properties " , e);
    	} 
    	// The settings are dumped only when indexing is enabled and debug logging is on.
    	if (INDEX_ENABLED && indexLogger.isDebugEnabled() ) 
    	{
    		indexLogger.debug("IndexConstants: INDEX_ENABLED: " + INDEX_ENABLED);
    		indexLogger.debug("IndexConstants: CHECK_DOC_TYPES: " + CHECK_DOC_TYPES);
    		indexLogger.debug("IndexConstants: MAX_DOCUMENT_SIZE: " + MAX_DOCUMENT_SIZE);
    		indexLogger.debug("IndexConstants: BULK_INDEX_SIZE: " + BULK_INDEX_SIZE);
    		indexLogger.debug("IndexConstants: INDEX_RETRY_COUNT: " + INDEX_RETRY_COUNT);
    		indexLogger.debug("IndexConstants: INDEX_RETRY_WAIT_TIME: " + INDEX_RETRY_WAIT_TIME);
    		indexLogger.debug("IndexConstants: INDEX_IBAS: " + INDEX_IBAS);
    		indexLogger.debug("IndexConstants: INDEXING_LANGUAGE: " + INDEXING_LANGUAGE);
    		indexLogger.debug("IndexConstants: bt.root path: " + BT_ROOT);
    		if (SUPPORTED_TYPES_FOR_TEASER != null && SUPPORTED_TYPES_FOR_TEASER.size() > 0)
    		{
    			for (int i=0; i<SUPPORTED_TYPES_FOR_TEASER.size(); i++)
    			{
    				indexLogger.debug("IndexConstants: SUPPORTED TYPES FOR TEASERS : " + SUPPORTED_TYPES_FOR_TEASER.get(i));
    			}
    		}
    		indexLogger.debug("IndexConstants: TEASER_ENABLED :" + TEASER_ENABLED);
    		if (INDEXING_LANGUAGE_LIST != null && INDEXING_LANGUAGE_LIST.size() > 0)
    		{
    			for(int i=0; i<INDEXING_LANGUAGE_LIST.size(); i++)
    			{
    				indexLogger.debug("IndexConstants: INDEXING_LANGUAGE_LIST contains: " + INDEXING_LANGUAGE_LIST.get(i));
    			}
    		}
    		indexLogger.debug("IndexConstants: INDEX_AND_SEARCH_META_DATA_ONLY: " + INDEX_AND_SEARCH_META_DATA_ONLY);
    		indexLogger.debug("IndexConstants: INCLUDE_RANK_CRITERIA: " + INCLUDE_RANK_CRITERIA);
    		indexLogger.debug("IndexConstants: FILE_CHUNK_SIZE: " + FILE_CHUNK_SIZE);
    		indexLogger.debug("IndexConstants: MAX_CONTENT_SIZE: " + MAX_CONTENT_SIZE);
    		indexLogger.debug("IndexConstants: CHECK_INDEXING_RULES_BEFORE_QUEUE: " + CHECK_INDEXING_RULES_BEFORE_QUEUE);

    		if (INDEX_FIELDS != null && INDEX_FIELDS.size() > 0)
    		{
    			for( int i=0; i<INDEX_FIELDS.size(); i++)
    			{
    				indexLogger.debug("IndexConstants: INDEX_FIELDS: " + INDEX_FIELDS.get(i));
    			}
    		}
    		else
    		{
    			indexLogger.debug("IndexConstants: INDEX_FIELD Not Defined");	
    		}
    		
    		// FILTER_FILE_TYPES is never null, so only its size is checked.
    		if (FILTER_FILE_TYPES.size() > 0)
    		{	
    			Iterator iter = FILTER_FILE_TYPES.iterator();
    			while(iter.hasNext())
    			{
    				indexLogger.debug("IndexConstants: FILTER_FILE_TYPES: " + (String)iter.next());	
    			}
    		}
    		else
    		{
    			indexLogger.debug("IndexConstants: FILTER_FILE_TYPES Not Defined");	
    		}
    		
    		if (EXCLUDE_ATTRIBUTES != null && EXCLUDE_ATTRIBUTES.size() > 0)
    		{
    			for( int i=0; i<EXCLUDE_ATTRIBUTES.size(); i++)
    			{
    				indexLogger.debug("IndexConstants: EXCLUDE_ATTRIBUTES: " + EXCLUDE_ATTRIBUTES.get(i));
    			}
    		}
    		else
    		{
    			indexLogger.debug("IndexConstants: EXCLUDE_ATTRIBUTES Not Defined");	
    		}
    		if (EXCLUDE_PROPERTIES != null && EXCLUDE_PROPERTIES.size() > 0)
    		{
    			for( int i=0; i<EXCLUDE_PROPERTIES.size(); i++)
    			{
    				indexLogger.debug("IndexConstants: EXCLUDE_PROPERTIES: " + EXCLUDE_PROPERTIES.get(i));
    			}
    		}
    		else
    		{
    			indexLogger.debug("IndexConstants: EXCLUDE_PROPERTIES Not Defined");	
    		}
    		if (FEDERATED_LIBRARIES != null && FEDERATED_LIBRARIES.size() > 0)
    		{
    			for( int i=0; i<FEDERATED_LIBRARIES.size(); i++)
    			{
    				indexLogger.debug("IndexConstants: FEDERATED_LIBRARIES: " + FEDERATED_LIBRARIES.get(i));
    			}
    		}
    		else
    		{
    			indexLogger.debug("IndexConstants: FEDERATED_LIBRARIES Not Defined");	
    		}
    	}
	}

	public static final class IndexingFieldsSuffix
	{
		public static final String hyperlinkField = "_h1";
		public static final String pathFacetField = "_pathFacet";
		public static final String textField = "_t";
		public static final String facetField = "_facet";
	}

	public static boolean isClassificationSearchEnabled()
	{
		// Both flags were fixed at class load, so the result does not change between calls.
		if(indexLogger.isDebugEnabled())
		{
			indexLogger.debug(" Is PartsLink Installed? "+ isPartsLinkInstalled);
			indexLogger.debug(" Is PartsLink index enabled? "+ isPartsLinkIndexEnabled);
		}
		return (isPartsLinkInstalled && isPartsLinkIndexEnabled);
	}

	public static IndexerSet getOnlyFederated(IndexerSet set)
	{
		// Splits the set's comma-separated indexer names and keeps each name that isFederated
		// accepts; for example "wblib,other" with FEDERATED_LIBRARIES [wblib] yields a set holding
		// wblib.
		IndexerSet federated = new IndexerSet();
		String indexers = set.getIndexers();
		StringTokenizer tokenizer = new StringTokenizer( indexers, "," );
		String oneIndexer = null;
		while ( tokenizer.hasMoreElements() )
			{
			oneIndexer = (String)tokenizer.nextElement();
			if ( isFederated( oneIndexer ) )
				{
				federated.addIndexer( oneIndexer );
				}
			}
		return federated;
	}

	private static int parseIntProperty(String name, String value, int defaultValue)
	{
		try
		{
			// Trimming means " 250 " gives 250, while "2.5" or "3000000000" throws
			// NumberFormatException and returns defaultValue.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			indexLogger.error("IndexConstants - Invalid value for " + name + ": " + value, e);
			return defaultValue;
		}
	}

	private static void setIgnoreTypeList(String typeListString)
	{
		// A null string leaves any earlier IGNORE_TYPE_LIST in place.
		if(typeListString == null)
		{
			return;
		}
		// Entries are not trimmed; filterIgnoredTypes passes them unchanged to Class.forName.
		IGNORE_TYPE_LIST = typeListString.split(",");
	}

	public static IndexerSet getOnlyFederated(IndexerSet set, String name)
	{
		IndexerSet federated = new IndexerSet();
		String indexers = set.getIndexers();
		StringTokenizer tokenizer = new StringTokenizer( indexers, "," );
		String oneIndexer = null;
		while ( tokenizer.hasMoreElements() )
		{
			oneIndexer = (String)tokenizer.nextElement();
			// A null name behaves like the one-argument overload; otherwise only an exact,
			// case-sensitive match that is also federated is kept.
			if( ( name == null || name.equals(oneIndexer)) && isFederated( oneIndexer ) )
			{
				federated.addIndexer( oneIndexer );
			}
		}
		return federated;
	}

	/*
	 * The wt.index.indexingLanguage and  wt.index.indexingLanguageList properties control the languages that are
	 *  used during indexing.
	 * 
	   2 possible entries for wt.index.indexingLanguage:
	   1) local
	   2) a specific language, for example, en, fr, etc.
	   
	   For wt.index.indexingLanguage:"local" is translated to a specific language (the context locale's language)
	   in setIndexingLanguage method and so always is specific language.
	   
	   If no indexing language results, the context locale's language is used.
	   The indexing language is always added to the language list.
	 */
	protected static void setIndexingLanguage(String language, String languageList )
	{
		// The list starts empty on each call, but INDEXING_LANGUAGE is not cleared, so a later
		// call with no language and a list of other than one entry keeps and re-adds the previous
		// value.
		INDEXING_LANGUAGE_LIST = new ArrayList<>();
		if (languageList != null && languageList.trim().length() > 0)
		{
			StringTokenizer tokenizedFederatedString = new StringTokenizer( languageList, ",");
			String token =null;	
			while ( tokenizedFederatedString.hasMoreTokens() )
			{
				// List tokens are trimmed here, while the single language argument is not.
				token = tokenizedFederatedString.nextToken().trim();
				token = validateLanguage(token);
				if(!INDEXING_LANGUAGE_LIST.contains(token))
				{
					INDEXING_LANGUAGE_LIST.add(token);
				}
			}
		}
		if (language != null && language.length() > 0) {
			if (language.equalsIgnoreCase("local")) 
			{
				INDEXING_LANGUAGE = WTContext.getContext().getLocale().getLanguage();	
			}
			else
			{
				INDEXING_LANGUAGE = validateLanguage(language);
			}
		}
		else //language is not a property and so use language list if it holds exactly one entry.
		{
			// With list "fr_FR" and no language, INDEXING_LANGUAGE becomes fr; with "en_US, fr" it
			// stays null and the locale fallback below applies.
			if(INDEXING_LANGUAGE_LIST.size() == 1)
			{
				INDEXING_LANGUAGE = INDEXING_LANGUAGE_LIST.get(0);
			}
		}

		if( INDEXING_LANGUAGE != null)
		{
			if( !INDEXING_LANGUAGE_LIST.contains(INDEXING_LANGUAGE))
			{
				INDEXING_LANGUAGE_LIST.add(INDEXING_LANGUAGE);
			}
			
		}
		else //IndexingLanguage is still null, so use the context locale's language
		{
			// For example, list [en, fr] and a context locale of de give INDEXING_LANGUAGE de and
			// the list [en, fr, de].
			String sessionLanguage = WTContext.getContext().getLocale().getLanguage();
			INDEXING_LANGUAGE = sessionLanguage;
			if( !INDEXING_LANGUAGE_LIST.contains(sessionLanguage))
			{
				INDEXING_LANGUAGE_LIST.add(sessionLanguage);
			}
		}
	}

	public static String validateLanguage(String token)
	{
		//from string "en_US" parse out language part "en". The country part is ignored.
		if (token.length() > 2 && token.charAt(2) == '_') {	
			// Cuts only when the third character is an underscore: "en_US" gives "en",
			// "zh_Hant_TW" gives "zh", while "en-US" and "fil_PH" are returned unchanged. A null
			// token throws NullPointerException.
			token = token.substring(0, 2);
		}
		return token;
	}

	/**
	 * Returns true if the specified library is a federated library.
	 * @param name the federated library
	 * @return true if the library is federated
	 */
	public static boolean isFederated( String name )
	{
		// Uses List.contains, so the match is exact and case-sensitive even though the source map
		// ignores case.
		return ( FEDERATED_LIBRARIES.contains( name ));
	}

	/**
	 * static method to delete items in the IndexStatus table
	 * @param status String containing the status - optional, can be null
	 * @param indexedObjects array of persistable OBIDs (longs)- optional, can be null
	 * @param coreName array of core names - optional, can be null
	 * @throws WTException
	 */
	public static void deleteEntriesFromIndexStatus(	String status,
														long[] indexedObjects, String[] coreName ) throws WTException {
		// The conditions combine with AND; for example status "X", ids [1,2] and cores ["a"] give
		// status = X AND indexedObject in (1,2) AND coreName IN (a).
		indexLogger.debug( "Deleting items with status " + status + " and with a list of items " + ( indexedObjects == null ? 0 : indexedObjects.length ) + " items long" );
		try {
			DeleteBatchSpec deleteBatchSpec = new DeleteBatchSpec();
			deleteBatchSpec.setTarget( new ClassTableExpression( IndexStatus.class ) );
			if ( status != null ) {
				deleteBatchSpec.setWhere( new SearchCondition( IndexStatus.class, "status", "=", status ) );
			}
			if ( indexedObjects != null && indexedObjects.length > 0 ) {
				SearchCondition idCondition = new SearchCondition( IndexStatus.class, "indexedObject", indexedObjects );
				if ( status != null ) { deleteBatchSpec.appendWhere( idCondition, LogicalOperator.AND ); } else { deleteBatchSpec.setWhere( idCondition ); }
			}
			// The core filter is added only when the first array element is non-null.
			if( coreName != null && coreName.length > 0 && coreName[0] != null)
			{
				deleteBatchSpec.appendWhere(new SearchCondition(new ClassAttribute(IndexStatus.class,"coreName"), "IN", new ArrayExpression(coreName)), LogicalOperator.AND );
			}
			executeBatchSpec( deleteBatchSpec );
		} catch ( WTPropertyVetoException e ) {
			// Property veto failures while building the spec are rethrown as WTException.
			throw new WTException( e );
		}
	}

	/**
	 * execute the delete for deleteEntriesFromIndexStatus
	 * @param deleteBatchSpec the delete to execute
	 * @throws WTException
	 */
	protected static void executeBatchSpec( DeleteBatchSpec deleteBatchSpec )
			throws WTException {
		PersistenceServerHelper.manager.execute( deleteBatchSpec );
	}

	/**
	 * contentList convenience method
	 * @param indexable
	 * @return the content list, or null if the indexable is not a content holder
	 * @throws WTException
	 * @throws PropertyVetoException
	 */
	protected static Vector contentList( Indexable indexable )
			throws WTException, PropertyVetoException {
		// Returns null, not an empty Vector, for non-ContentHolder input, so callers must check
		// for null.
		if ( indexable instanceof ContentHolder ) {
			ContentHolder contentHolder = (ContentHolder) indexable;
			return ContentHelper.getContentListAll( ContentHelper.service.getContents( contentHolder ) );
		}
		return null;
	}

	/**
	 * Determine what type of processing to do with the content
	 * @param contentItem
	 * @return true if the content is to be processed
	 * @throws WTException
	 */
	public static boolean includeContentItem( ContentItem contentItem ) throws WTException {
		boolean processContent = true;
		if( contentItem instanceof ApplicationData )
		{
			if ( indexLogger.isDebugEnabled() )
			{ indexLogger.debug( "Checking the document size of " + contentItem ); }
			// Check the size of the data
			ApplicationData appData = (ApplicationData) contentItem;
			indexLogger.debug( "appData.getFileSize( ) " + appData.getFileSize( ) );
			// For example, with a limit of 1000000, a 2000000-byte file is excluded; the extension
			// check below still runs afterwards.
			if ((MAX_DOCUMENT_SIZE > 0) && ( appData.getFileSize() > MAX_DOCUMENT_SIZE ))
			{
				indexLogger.debug ( "Content size over maximum document size ("
						+ MAX_DOCUMENT_SIZE + " bytes)" );
				// don't process
				processContent = false;
			}

			if( CHECK_DOC_TYPES && FILTER_FILE_TYPES.size() > 0 ) // if false no filtering
			{
				//Check if the associated document is approved for indexing
				if ( indexLogger.isDebugEnabled() )
				{ indexLogger.debug( "Checking the document type for " + contentItem ); }
				ApplicationData cacheItem = (ApplicationData) contentItem;
				@SuppressWarnings( "rawtypes" )
				Vector extensions = cacheItem.getFormat().getDataFormat().getExtensions();
				for ( Enumeration e1 = extensions.elements(); e1.hasMoreElements(); ) {
					String docExtension = (String) (e1.nextElement());
					indexLogger.debug( "docExtension is: " + docExtension );
					// Lower-casing both sides means an extension "PDF" matches a filter entry
					// "pdf"; the first match stops the loop.
					if ( FILTER_FILE_TYPES.contains( docExtension.toLowerCase() ))
						{
						processContent = false;
						break;  //content has extract type...do not process it
						}
				}
			}
		}
		else //content object is not instance of ApplicationData
		{
			// Only ApplicationData content is ever indexed.
			processContent = false;
		}
		indexLogger.debug( "processContent is " + processContent );
		return processContent;
	}
	protected static void filterIgnoredTypes(WTCollection col) {
		// Returns early on a null list or an empty collection; otherwise it modifies col in place.
		if(IGNORE_TYPE_LIST == null || col.size() == 0)return;

		for(String ignoreClass : IGNORE_TYPE_LIST)
		{
			try {
				// Removes every member that subCollection returns for the named class; unknown
				// names are logged at debug level and skipped.
				col.removeAll(col.subCollection(Class.forName(ignoreClass)));
			} catch (ClassNotFoundException e) {
				indexLogger.debug("Invalid ignore class:"+ignoreClass);
			}
		}

	}

	public static Map<String, Map<String, Boolean>> getIndexStatusMapping() {
		// Returns the live shared map, not a copy, so changes made by callers affect every reader.
		return indexStatusMapping;
	}
	
	public static WTProperties getIndexingProperties()
	{
		return props;
	}

	protected static void setIndexLogger(Logger indexLogger) {
		// Replaces the logger for all later static calls in this class.
		IndexConstants.indexLogger = indexLogger;
	}
}
