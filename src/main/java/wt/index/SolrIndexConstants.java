package wt.index;

import java.io.IOException;

import wt.util.WTProperties;

public class SolrIndexConstants {
	
	public static final String KEYWORDS_FIELD = "keywords";
	public static final String CONTENT_FIELD = "content";	
	
	//Field indexed with leading wildcards, so records can be found when the search criteria start with a wildcard
	public static final String LEADING_WILDCARD_FIELD = "keywordsLeadingWildcard";
	public static final String MSPROJECT_EXTENSION = ".mpp";
	/**
	 * Not final, and declared before the static block, so the property read there replaces this
	 * default.
	 */
	public static String DEFAULT_CORE = "wblib";
	
	//Defaults to xml. Can be overridden in property wt.index.xml.extns; multiple values are comma delimited.
	public static final String[] XML_EXTNS;							

    static{
        try {
            WTProperties properties  = WTProperties.getLocalProperties();
            String xmlExtensions = properties.getProperty("wt.index.xml.extns", "xml");
            // Each entry is trimmed. For example, "xml, json" gives {"xml", "json"}.
            String[] xmlExtnsArray = xmlExtensions.split(",");
            for(int i =0 ; i< xmlExtnsArray.length; i++) {
            	xmlExtnsArray[i] = xmlExtnsArray[i].trim();
            }
            XML_EXTNS = xmlExtnsArray;
            // the first federated library becomes the default core
            String coreList      = properties.getProperty("wt.index.federatedLibrariesForSearch");
            if(coreList != null && !coreList.isEmpty()) {
            	// Only the first entry is taken, and it is not trimmed. For example, "a,b" gives
            	// "a".
            	DEFAULT_CORE = coreList.split(",")[0];
            }           
        }
        catch (IOException e) {
            e.printStackTrace();
            // A failure to read properties makes the class unusable.
            throw new ExceptionInInitializerError(e);
        }
    }
	public static final String METADATA = "metadata";	
	public static final String METADATA_S = "metadata_s";
	/** Base translated field */
	public static final String TRANSLATED = "translated";
	/** Master field of the above copy */
	public static final String TRANSLATED_MASTER = "translated_master";
	/** Translated field with leading wildcards */
	public static final String TRANSLATED_LEADING_WILDCARD = "translatedLeadingWildcard";
	/** Master wildcard field of the above copy */
	public static final String TRANSLATED_LEADING_WILDCARD_MASTER = "master_translatedLeadingWildcard";	
}
