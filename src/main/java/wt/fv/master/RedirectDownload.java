/*
 * Works out where stored content can be downloaded from across a master site and its replica
 * sites, and builds the URLs or redirect pages that send a client there. The public entry points
 * (redirectDownload, getAlternativeURLs, getPreferredURL, getRedirectURLs,
 * getSignedDirectMasterURL, getApplicationDataHTTPURLs) read the current preferred site and look
 * up which items with the same stream id exist on it, using UNION ALL queries over replicated
 * items, mastered-on-replica items, vault items and stream data. They then turn the results into
 * gateway URLs through buildURL2DownloadContent. When the content is not at the preferred site,
 * the code can create placeholder replicated items for ad hoc caching behind an indirect URL, or
 * fall back to the nearest site by proximity, or to the item's own site. On the receiving side,
 * getURLs parses a redirect page back into URLs and getInputStream tries them in order. A
 * lock-guarded static counter adds a uniqueness value to each built URL.
 */
package wt.fv.master;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.content.ApplicationData;
import wt.content.ContentDownloadAccessHelper;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentHttp;
import wt.content.ContentItem;
import wt.content.ContentServerHelper;
import wt.content.HolderToContent;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.fv.FileFolder;
import wt.fv.FileNameUSNPool;
import wt.fv.FvException;
import wt.fv.FvFolder;
import wt.fv.FvItem;
import wt.fv.FvProperties;
import wt.fv.FvServerHelper;
import wt.fv.FvVault;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.httpgw.GatewayURL;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.SiteMonitor;
import wt.intersvrcom.SiteProximity;
import wt.intersvrcom.SiteSecurity;
import wt.intersvrcom.SiteToSitePrincipalLink;
import wt.intersvrcom.StandardInterSvrComService;
import wt.intersvrcom.URLAuthenticator;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.projmgmt.ProjMgmtHelper;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.CompoundQuerySpec;
import wt.query.ConstantExpression;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.representation.RepresentationHelper;
import wt.security.NetAccess;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.EncodingConverter;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.wrmf.transport.Pipe;
import wt.wrmf.transport.PipeFactory;
import wt.wrmf.transport.httptransport.HTTPPipeAdapter;

public class RedirectDownload{

  /**
   * Bundle name used for localized page text and as the resource key source of every FvException
   * raised here.
   */
  private static final String RESOURCE = "wt.fv.master.masterResource";
  private static final String CLASSNAME = RedirectDownload.class.getName();
  private static final Logger logger = LogR.getLogger(CLASSNAME);
  /**
   * Loaded once during class initialization with the locale of the context current at that moment,
   * so later session locale changes do not reach this field; the page helpers load their own
   * bundle per call with the session locale.
   */
  private static ResourceBundle rb =
     ResourceBundle.getBundle(RESOURCE, WTContext.getContext().getLocale());


  private static final String CONTENT_RESOURCE = "wt.content.contentResource";
 
  /**
   * Public string names of this class and its redirect entry point, so the method can be referred
   * to by name rather than by a direct reference.
   */
  public static final String THE_CLASS_NAME = "wt.fv.master.RedirectDownload";
  public static final String DOWNLOAD_METHOD = "redirectDownload";

  /**
   * Helper class and method used in URLs whose target is a replica site; the class name becomes
   * the path segment after the site URL and is repeated in the "mk" query parameter.
   */
  private static final String DOWNLOAD_HELPER_CLASS = "wt.fv.replica.StandardReplicaService";
  private static final String DOWNLOAD_REPLICA_METHOD = "doDownload";

  /**
   * Separators used to assemble query strings by plain concatenation; no value added through them
   * is escaped except the user file name, which goes through EncodingConverter.escape.
   */
  private static final String QUESTION_SIGN    = "?";
  private static final String SLESH_SIGN       = "/";
  private static final String AND_SIGN         = "&";
  private static final String EQUAL_SIGN       = "=";
  private static final String REDIRECT_TO_TAG  = "redirect_to";
  /**
   * Tags of the redirect page; REDIRECT_TO_TAG wraps every link so getURLs can tell list links
   * from any other line on the page.
   */
  private static final String HEADER_TAG       = "h2";
  private static final String LIST_TAG         = "ul";
  private static final String LIST_ITEM_TAG    = "li";

  /**
   * Attribute name that getURLs searches for after finding a redirect tag; the generated page
   * writes the URL unquoted right after "href=".
   */
  private static final String LINK_TAG         = "href";
  private static final String CONTENT_TYPE_TAG = "Content-Type";
  private static final String CONTENT_TYPE_VALUE = "text/html";
  /**
   * Class and method put into a URL when the target site is the local master, in place of the
   * replica helper pair.
   */
  private static final String SIGNED_DIRECT_MASTER_DOWNLOAD_CLASS = StandardMasterService.class.getName();
  private static final String SIGNED_DIRECT_MASTER_DOWNLOAD_METHOD = "doDirectDownload";
  private static final String MULTI_OBJECT_DOWNLOAD = "multi_object_download";
  
  /**
   * Monitor for urlUniquenessCounter; every read and increment of the counter happens inside a
   * synchronized block on this object.
   */
  private static final Object uniqueURLLock = new Object();
  /**
   * Shared by all threads and both URL builder overloads; getUniqueCounterValue wraps it back to
   * zero after it passes MasterProperties.MAX_URL_CNTR.
   */
  private static int urlUniquenessCounter = 0;
  
  static{
    // When the verbose master property is set, the logger is forced to log everything regardless
    // of the configured level, which turns on all the isDebugEnabled branches below.
    if( MasterProperties.VERBOSE )
      logger.setLevel( Level.ALL );
  }
 
  /**
   * Result holder of getMasteredOnReplicaDescriptor: the id of the replica folder holding a
   * mastered-on-replica item and that item's stored file name.
   */
  static class MasteredOnReplicaDescriptor{
    long folderId;
    String replicaFileName;
  }

  /**
   * Entry point for a request whose user file name is the last segment of the CGI path. Example:
   * path_info "/a/b/report.pdf" gives "report.pdf"; with no slash or an empty path lastIndexOf
   * returns -1, so the whole string (possibly "") is passed on, and the three-argument overload
   * treats only null, not "", as a missing name.
   */
  public static void redirectDownload( HTTPRequest  request,
                                       HTTPResponse response)
    throws WTException, IOException, PropertyVetoException {

    String redirectPathInfo = request.getProperty( "cgi.path_info", "");
    String redirectFileName = redirectPathInfo.substring( redirectPathInfo.lastIndexOf('/') + 1);
    redirectDownload( request, response, redirectFileName);
  }

  /**
   * Reads a redirect page from the given stream, pulls out the listed URLs, and returns a stream
   * on the first URL that answers successfully, or null when none does.
   */
  public static java.io.InputStream replaceInputStream(java.io.InputStream is)
      throws java.io.IOException
  {
    Vector urls = getURLs(is);
    return getInputStream(urls);
  }


  /**
   * Asks MasterHelper.service for the candidate URLs, then opens the first one that works. Returns
   * null when the service gives no URLs; otherwise the stream found by getInputStream(Vector),
   * which itself may be null, is wrapped in a DownloadInpStream.
   */
  public static DownloadInpStream getInputStream(ApplicationData theApplicationData,
                                                 ContentHolder  theHolder,
                                                 boolean bDownLoadFromMaster)
    throws java.io.IOException, wt.util.WTException
  {
    logger.debug("before call to local service");
    Vector urls = MasterHelper.service.getAlternativeURLs(theApplicationData,
                                                          theHolder,
                                                          bDownLoadFromMaster);
    logger.debug("after call to local service");
    if (logger.isDebugEnabled() && urls != null) {
      for (int jj=0; jj<urls.size(); jj++)
        logger.debug("URL: " + urls.elementAt(jj));
    }
    if (urls == null || urls.size() == 0) return null;
    else
      return new DownloadInpStream(getInputStream(urls));
  }

 
  /**
   * Returns the alternative URLs with fromReplica and signing on and no user file name. A null or
   * empty result is replaced by a one-element vector holding the standard download URL, so the
   * caller gets at least one URL unless that call throws.
   */
  public static java.util.Vector getMirrorURLs( wt.content.ApplicationData theApplicationData,
                                                wt.content.ContentHolder theHolder)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{

   Vector vURLs = getAlternativeURLs( theApplicationData, theHolder);
  
   if (vURLs == null) vURLs = new Vector();

   if( vURLs.size() <= 0 ){
     URL url = ContentHelper.getDownloadURL( theHolder, theApplicationData, false);
     vURLs.addElement( url.toString());
   }

   return vURLs;
  }

  /**
   * Defaults to downloading with the master fallback on and no user file name override.
   */
  public static URL getPreferredURL( wt.content.ApplicationData theApplicationData,
                                     wt.content.ContentHolder  theHolder)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{

   return getPreferredURL( theApplicationData, theHolder, true, (String)null );
  }


  /**
   * Tries the URLs in list order. Each connection is opened through NetAccess; a response whose
   * status is not 200 is closed and skipped. A 200 response is also checked for a gateway error
   * page, except for the last URL, which is accepted on status alone. An IOException while
   * connecting or reading ends the whole search and is rethrown. Returns null when no URL
   * succeeds.
   */
  private static InputStream getInputStream(Vector URLs)
    throws java.io.IOException
  {
      URL urlObject;
      String theURL;
      boolean bFound=false;
      InputStream theISToReturn = null;

     int ii = 0;
      Enumeration eu = URLs.elements();
      while (eu.hasMoreElements() && bFound == false)
      {
        // The ordinal logged is the count before the increment below, so the first URL logs "The
        // 0" followed by "th".
        if (logger.isDebugEnabled())
        {
          logger.debug("The " + ii);
          if(ii==1)
            logger.debug("st");
          else
            if (ii==2)
              logger.debug("nd");
            else
              if (ii==3)
                logger.debug("rd");
              else
                logger.debug("th");
        }
        theURL = (String)eu.nextElement();
        logger.debug(" URL is " + theURL);

        // A malformed string throws MalformedURLException here, outside the try block, so it
        // reaches the caller without the debug log written by the catch below.
        urlObject = new URL(theURL);
        ii++;
        try
        {
          java.net.URLConnection conn = urlObject.openConnection();
        
            logger.debug("Connection is opened");
            NetAccess netAccess = NetAccess.getNetAccess();
            logger.debug("Got Net Access");
            netAccess.connect(conn);
            logger.debug("Tried to Connect");
            
            if (conn != null)
            {
            	logger.debug("urlConnection is not null");
                theISToReturn  = conn.getInputStream();
                if ( theISToReturn  != null)
                {
                	// The 64-byte pushback buffer matches the 64 bytes that inputStreamIsValid
                	// reads, so every byte it peeks at can be pushed back and the caller still
                	// receives the full stream.
                	theISToReturn = new PushbackInputStream(theISToReturn, 64);
                	logger.debug("Got Input Stream");
                    // The status is parsed from the raw status line rather than through
                    // HttpURLConnection, because the connection is only known as a URLConnection.
                    int resCode = parseHTTPResponse(conn);
                    logger.debug("Got response code " + resCode);
                    if(resCode != HttpURLConnection.HTTP_OK ) {
                    	logger.debug("Failed");
                    	theISToReturn.close();
                    	// continue skips the success marking; bFound is still false, so the loop
                    	// goes on to the next URL if there is one.
                    	continue;
                    } else if(eu.hasMoreElements()) { // the last URL is accepted without validation
                    	if (!inputStreamIsValid((PushbackInputStream)theISToReturn)) {
                    		logger.debug("The responce code is " + HttpURLConnection.HTTP_OK + " but an exception is returned by getway.");
                    		theISToReturn.close();
                    		continue;
                    	}
                    }
                    logger.debug("Success");
                    // Setting bFound ends the loop on its next test, so no further connection is
                    // opened.
                    bFound = true;
                }
                else
                  logger.debug("Null input stream");
            }
            else
              logger.debug("urlConnection is null");
        }
        catch (IOException ioe)
        {
          // The exception is rethrown, so a URL that fails with an IOException stops the search
          // even when later URLs remain untried.
          logger.debug("IO Exception caught at " + CLASSNAME + "/getInputStream(Vector URLs):", ioe);
          throw ioe;
        }
      }
    // theISToReturn may still refer to a closed stream from the last failed attempt, so the bFound
    // flag decides the return value rather than a null test.
    return bFound ? theISToReturn : null;
  }

  //Reads the first bytes to see whether this input stream contains a gateway exception page
  private static boolean inputStreamIsValid(PushbackInputStream psis)
  throws IOException {
	  // Peeks at the start of the stream: reads up to 64 bytes with one read call, decodes them
	  // with the platform default charset, and looks for a title line. Example: "<TITLE>HTTP
	  // Gateway Exception</TITLE>" trims and lowercases to "<title>http gateway
	  // exception</title>", where the phrase is found at index 7, which is greater than 0, so the
	  // stream is invalid. Any other title line ends the scan with a valid result.
	  logger.debug("Started stream validation.");
	  boolean result = true;
	  byte[] a = new byte[64];
	  int read = 0;
      // A single read may return fewer than 64 bytes, so a title beyond the bytes actually
      // delivered is never examined and the stream counts as valid.
      read = psis.read(a);
	  // read is -1 at end of stream; then nothing is parsed or pushed back and the result stays
	  // true.
	  if(read >= 0) {
		  ByteArrayInputStream bais = new ByteArrayInputStream(a, 0, read);
	      BufferedReader br = new BufferedReader(new InputStreamReader(bais));
	      String l;
	      boolean finished = false;
	      // Lines that do not start with a title tag are passed over; the scan stops at the first
	      // title line either way, or when the peeked bytes run out.
	      while((l = br.readLine()) != null  && result != false && finished != true) {
	    	  logger.debug("The line is " + l);
	    	  String ll =  l.trim().toLowerCase();
	    	  logger.debug("The line in lowcase is " + ll);
	    	  if(ll.startsWith("<title>")) {
	    		  logger.debug("Got title line");
	    		  // The phrase must sit after at least one character of the line, which the title
	    		  // tag itself guarantees for a line starting with "<title>".
	    		  if(ll.indexOf("http gateway exception") > 0) {
	    			  logger.debug("Got gateway exception");
	    			  result = false;
	    		  } else {
	    			  finished = true;
	    		  }
	    	  }
	      }
	  }
      // Only bytes actually read are pushed back; a zero-length read leaves nothing to unread.
      if(read > 0) {
        psis.unread(a, 0, read);
      }
 	  return result;
  }
  
  /**
   * Writes the redirect page: a localized header followed by the list of links.
   */
  private static void generateRedirectHTMLPage(PrintWriter pw, Enumeration e)
  {
    generateHTMLPagePutHeader( pw, getLocalizedMessage( RESOURCE, "MULTIPLE_CHOICES" ));
    generateHTMLPagePutList( pw, e );
  }

//  Obtain the message from the resource bundle and return
// it. In case of any exception, just return null.
  private static String getLocalizedMessage(String bundleName, String aKey)
  {

    // Uses the session locale for each call. Any exception, including a missing bundle or key,
    // prints the stack trace and yields null, which string concatenation in the header then writes
    // out as the text "null".
    ResourceBundle bundle = null;
    String toBeReplaced = null;

    try{
      Locale currMethodContextLocale;
      currMethodContextLocale = SessionHelper.getLocale();
      bundle = ResourceBundle.getBundle(bundleName, currMethodContextLocale);
      toBeReplaced = bundle.getString(aKey);
    }
    catch(Exception e){e.printStackTrace(); 
      return null;}

    return toBeReplaced;
  }
  
  /**
   * The redirect_to wrapper is the marker getURLs looks for, so these two writers and getURLs must
   * agree on the tag name.
   */
  private static void generateHTMLPageOpenWCR( PrintWriter pw)
  { pw.print("<" + REDIRECT_TO_TAG + ">"); }

  private static void generateHTMLPageCloseWCR( PrintWriter pw)
  { pw.print("</"); pw.print(REDIRECT_TO_TAG + ">");}

  /**
   * Writes the header on its own line with println, so it never shares a line with a redirect_to
   * marker that getURLs would scan.
   */
  private static void generateHTMLPagePutHeader( PrintWriter pw, String headerText)
  { pw.println("<" + HEADER_TAG + "> " + headerText + " </" + HEADER_TAG + ">" ); }

  private static void generateHTMLPagePutList( PrintWriter pw,
                                               Enumeration e){
    pw.println("<" + LIST_TAG + ">");
    String url;
    ResourceBundle bundle = null;
    try{
      Locale currMethodContextLocale;
      currMethodContextLocale = SessionHelper.getLocale();
      // The bundle is only loaded when the session has a locale; otherwise, or when getLocale
      // throws, bundle stays null for the loop below.
      if (currMethodContextLocale != null)
        bundle = ResourceBundle.getBundle(RESOURCE,currMethodContextLocale);
    } catch(WTException ex){ ex.printStackTrace(); }
    
    // Each println ends the item's line, keeping exactly one link per line as getURLs expects.
    while( e.hasMoreElements()){
      pw.print("<" + LIST_ITEM_TAG + ">");
      generateHTMLPageOpenWCR( pw );
      pw.print("<a " + LINK_TAG + "=");
      url = (String)e.nextElement();
      pw.print(url);
      // The link label comes from bundle key "1" for every entry except the last, which uses key
      // "2".
      if( e.hasMoreElements() )
        pw.print(">"+bundle.getString("1")+"</a>"); 
      else  pw.print(">"+bundle.getString("2")+"</a>");
      generateHTMLPageCloseWCR( pw );
      pw.println("");
    }
    pw.println("</" + LIST_TAG + ">");
    // The writer wraps the response output stream and is not closed by the caller, so the flush is
    // what pushes the page out.
    pw.flush();
  }

  /**
   * Parses a page written by generateHTMLPagePutList back into URLs, in page order. Only lines
   * containing the redirect tag are looked at, and at most one URL is taken from each line. The
   * stream is read to its end but not closed here.
   */
  private static Vector getURLs(InputStream is)
    throws java.io.IOException
  {

    BufferedReader br = new BufferedReader( new InputStreamReader(is));
    String line;
    int wcrPosit = 0;
    Vector vURLs = new Vector();

logger.debug("In GetURLs");
    while ((line = br.readLine() ) != null)
    { 
logger.debug("the line is " + line);

      // Lines without the redirect marker, such as the header and list tags, are skipped.
      wcrPosit = line.indexOf(REDIRECT_TO_TAG);
      if (wcrPosit >= 0)
      {
        int indexHref = line.indexOf(LINK_TAG);
        if( indexHref >= 0)
        {
          // The "=" is searched from the href position, so an "=" earlier on the line does not
          // count.
          int indexEqual = line.indexOf(EQUAL_SIGN, indexHref);
          if( indexEqual >= 0)
          {
            indexEqual += 1;
            // The closing ">" is searched from the position just after "=", before blanks are
            // skipped; the substring below ends there.
            int index2RightBracket = line.indexOf(">",indexEqual);
            
            while (indexEqual < line.length() && ((line.charAt(indexEqual) == ' ')||(line.charAt(indexEqual) == '\t')||(line.charAt(indexEqual) == '\n')))
              indexEqual++;
            
            // The URL ends at the first ">" after "=", so a URL that itself contained ">" would be
            // cut short there.
            String theURL = line.substring(indexEqual,index2RightBracket);
            logger.debug("Just read the url: " + theURL);
            vURLs.addElement(theURL);
          }
        }
      }
    }
    return vURLs;
  }

  /**
   * Reads the status code from the first header field, the status line. Example: "HTTP/1.1 404 Not
   * Found" has its first space at index 8; the three characters from there, "404", parse to 404.
   */
  private static int parseHTTPResponse(URLConnection conn)
  throws IOException {
	  int result = HttpURLConnection.HTTP_OK;
	  try {
		String resStr = conn.getHeaderField(0);
	    // The loop that follows skips any run of spaces so that the code starts at the first
	    // non-space character.
	    int index = resStr.indexOf(' ');
	    while(resStr.charAt(index) == ' ') index++;
	    String resCodeStr = resStr.substring(index, index+3);
	    // A missing status line, a line without a space, a too-short line or non-digits all land
	    // in the catch, and the method then returns the initial value 200.
	    result = Integer.parseInt(resCodeStr);
		logger.debug("Response code is " + result);
	  } catch(Exception e) {
		  // The exception is only logged, so a connection without a parsable status line is
		  // treated as successful and goes on to page validation.
		  logger.debug("exception");
	  }
	  return result;
  }
  
  /**
   * Shorter form for folder-based URLs; passes null Site and SiteSecurity, so a signed URL is
   * signed with null site arguments.
   */
  private static String buildURL2DownloadContent(String site,
                                          String theHelperClass,
                                          String theHelperMethod,
                                          long userId,
                                          long adId,
                                          long theFolderId,
                                          String folderType,
                                          String theCompleteFileName,
                                          String theParHostRedirectFileName,
                                          String mimeType,
                                          boolean sign,
                                          long   fileSize,
                                          long   riid
                                          )
    throws WTException
  {
    // The extra two arguments are placed between sign and fileSize in the longer overload.
    return buildURL2DownloadContent(site, theHelperClass, theHelperMethod, userId,
                                    adId, theFolderId, folderType, theCompleteFileName, theParHostRedirectFileName,
                                    mimeType, sign, null, null, fileSize, riid);
  }

  /**
   * Builds a URL to a folder-based download handler. The site URL, "/" and the helper class form
   * the base; GatewayURL.buildPathInfo adds the method and user file name; the query string
   * assembled below is appended; signing comes last on the finished string, so the signer receives
   * every parameter added before it.
   */
  private static String buildURL2DownloadContent(String site,
                                          String theHelperClass,
                                          String theHelperMethod,
                                          long userId,
                                          long adId,
                                          long theFolderId,
                                          String folderType,
                                          String theCompleteFileName,
                                          String theParHostRedirectFileName,
                                          String mimeType,
                                          boolean sign,
                                          wt.intersvrcom.Site theSite,
                                          wt.intersvrcom.SiteSecurity theSiteSecurity,
                                          long   fileSize, 
                                          long   riid
                                          )
    throws WTException
  {
    String theString = new String();
    
    // site is expected without a trailing slash, which getSiteURL guarantees by trimming one off
    // the local master gateway URL.
    String theURLStr = new String().concat(site).
                                    concat(SLESH_SIGN).
                                    concat(theHelperClass);

    // String.concat throws NullPointerException on a null argument, so the folder class must be a
    // key of the folder-type map, and the stored file name and mime type must be non-null. Only
    // ofn is escaped; the other values go in as they are.
    theString = theString.concat(QUESTION_SIGN).
                          concat("folderId").
                          concat(EQUAL_SIGN).
                          concat(Long.toString(theFolderId)).
                          concat(AND_SIGN).
                          concat("ft").
                          concat(EQUAL_SIGN).
                          concat(RedirectDownloadConstants.FOLDER_TYPE_CLASS_TO_URL_PARAM_MAP.get(folderType)).
                          concat(AND_SIGN).
                          concat("userid").
                          concat(EQUAL_SIGN).
                          concat(Long.toString(userId)).
                          concat(AND_SIGN).
                          concat("adId").
                          concat(EQUAL_SIGN).
                          concat(Long.toString(adId)).
                          concat(AND_SIGN).
                          concat("fileName").
                          concat(EQUAL_SIGN).
                          concat(theParHostRedirectFileName).
                          concat(AND_SIGN).
                          concat("refsize").
                          concat(EQUAL_SIGN).
                          concat(Long.toString(fileSize)).
                          concat(AND_SIGN).
                          concat("mime").
                          concat(EQUAL_SIGN).
                          concat(mimeType).
                          concat(AND_SIGN).
                          concat("mk").
                          concat(EQUAL_SIGN).
                          concat(theHelperClass).
                          concat(AND_SIGN).
                          concat("ofn").
                          concat(EQUAL_SIGN).
                          concat(EncodingConverter.escape( theCompleteFileName )).
                          concat(AND_SIGN).
                          concat("c").
                          concat(EQUAL_SIGN).
                          concat("" + getUniqueCounterValue()). // URL uniqueness factor
                          concat(AND_SIGN).
                          concat("riid"). // In case there is no replica item, value will be -1
                          concat(EQUAL_SIGN).
                          concat(Long.toString(riid));

    // Pass a forceDownload flag from the method context on to the URL
    MethodContext context = MethodContext.getContext();
    // The flag is taken from the method context of the current call rather than from a parameter,
    // so every URL built in one call gets the same value.
    String forceDownload = "";
    if(context != null)
    forceDownload = (String)context.get("forceDownload");
    logger.debug("forceDownload from MethodContext=" + forceDownload);
    // Only the exact strings "true" and "false" are passed on; a missing or other value leaves the
    // parameter out of the URL.
    if ((forceDownload != null) && (forceDownload.equals("true") || forceDownload.equals("false")))
      theString = theString.concat(AND_SIGN).concat("forceDownload").concat(EQUAL_SIGN).concat( forceDownload );

    // The query string built above is appended to the path that buildPathInfo returns.
    theURLStr = GatewayURL.buildPathInfo( theURLStr, theHelperMethod, theCompleteFileName, (String)null ).concat(theString);
    logger.debug("the current URL is " + theURLStr);

    if (sign == true)
    {
      // Signing replaces theURLStr with the signer's result, so the log line below shows the
      // signed form only when sign is true.
      theURLStr = URLAuthenticator.sign(theURLStr, theSiteSecurity, theSite);
    }
    logger.debug("the signed URL is " + theURLStr);


    return theURLStr;
  }

  /**
   * Builds a URL to a vault-based handler, used here for indirect downloads that pull content into
   * a replica vault. It follows the same base, path and signing order as the folder-based
   * overload, but identifies the vault, and adds the pipe name, the ad hoc caching flag and, when
   * given, the source pull URL.
   */
  private static String buildURL2DownloadContent(String site,
                                          String theHelperClass,
                                          String theHelperMethod,
                                          long userId,
                                          long adId,
                                          long theVaultId,
                                          String theCompleteFileName,
                                          String theParHostRedirectFileName,
                                          String mimeType,
                                          String sourceURL,
                                          String pipeUsed,
                                          boolean sign,
                                          wt.intersvrcom.Site theSite,
                                          wt.intersvrcom.SiteSecurity theSiteSecurity,
                                          boolean adHocCaching,
                                          long   fileSize,
                                          long       riid
                                          )
    throws WTException
  {
    String theString = new String();

    String theURLStr = new String().concat(site).
                                    concat(SLESH_SIGN).
                                    concat(theHelperClass);

    // vaultId is 0 when the caller had no vault for this content, and it is still written into the
    // URL.
    theString = theString.concat(QUESTION_SIGN).
                              concat("vaultId").
                              concat(EQUAL_SIGN).
                              concat(Long.toString(theVaultId)).
                              concat(AND_SIGN).
                              concat("userid").
                              concat(EQUAL_SIGN).
                              concat(Long.toString(userId)).
                              concat(AND_SIGN).
                              concat("adId").
                              concat(EQUAL_SIGN).
                              concat(Long.toString(adId));
    // Unlike the folder-based overload, the stored file name is optional here and its parameter is
    // left out when null.
    if (theParHostRedirectFileName != null)                            
        theString = theString.concat(AND_SIGN).
                              concat("fileName").
                              concat(EQUAL_SIGN).
                              concat(theParHostRedirectFileName);
   // riid is -1 when there is no replicated item; AdHocCaching is written as "true" or "false".
   theString = theString.concat(AND_SIGN).
                         concat("refsize").
                         concat(EQUAL_SIGN).
                         concat(Long.toString(fileSize)).
                         concat(AND_SIGN).
                         concat("mime").
                         concat(EQUAL_SIGN).
                         concat(mimeType).
                         concat(AND_SIGN).
                         concat("pipe").
                         concat(EQUAL_SIGN).
                         concat(pipeUsed).
                         concat(AND_SIGN).
                         concat("mk").
                         concat(EQUAL_SIGN).
                         concat(theHelperClass).
                         concat(AND_SIGN).
                         concat("ofn").
                         concat(EQUAL_SIGN).
                         concat(EncodingConverter.escape( theCompleteFileName )).
                         concat(AND_SIGN).
                         concat("c").
                         concat(EQUAL_SIGN).
                         concat(""+getUniqueCounterValue()). // URL uniqueness factor
                         concat(AND_SIGN).
                         concat("riid"). // In case there is no replica item, value will be -1
                         concat(EQUAL_SIGN).
                         concat(Long.toString(riid)).
                         concat(AND_SIGN).
                         concat("AdHocCaching").
                         concat(EQUAL_SIGN).
                         concat(String.valueOf(adHocCaching));
    // The source URL is appended unescaped, so callers encode it first with
    // EncodingConverter.encode; it comes last in the query string.
    if(sourceURL != null) {
    theString = theString.concat(AND_SIGN).       
                         concat("url").
                         concat(EQUAL_SIGN).
                         concat(sourceURL);
    }

    theURLStr = GatewayURL.buildPathInfo( theURLStr, theHelperMethod, theCompleteFileName, (String)null ).concat(theString);
    logger.debug("the current URL is " + theURLStr);

    // In the calls shown here theSite and theSiteSecurity are null, so signing gets null site
    // arguments.
    if (sign == true)
    {
      theURLStr = URLAuthenticator.sign(theURLStr,
                                        theSiteSecurity,
                                        theSite);
    }
    logger.debug("the signed URL is " + theURLStr);

    return theURLStr;
  }

  /**
   * Defaults fromReplica to true; the user file name given here is placed in every URL's ofn
   * parameter.
   */
  protected static java.util.Vector getAlternativeURLs( wt.content.ApplicationData theApplicationData,
                                                        wt.content.ContentHolder theHolder,
                                                        String origFileName)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{

   return getAlternativeURLs( theApplicationData, theHolder, true, origFileName );
  }


  /**
   * Defaults fromReplica to true and passes no file name, so the stored file name of the
   * application data is used.
   */
  protected static java.util.Vector getAlternativeURLs( wt.content.ApplicationData theApplicationData,
                                                        wt.content.ContentHolder theHolder)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{

   return getAlternativeURLs( theApplicationData, theHolder, true);
  }

  
  /**
   * Signing is turned on; this and the other Vector overloads funnel into the private single-item
   * method, which wraps the batch method.
   */
  public static java.util.Vector getAlternativeURLs( wt.content.ApplicationData theApplicationData,
                                                        wt.content.ContentHolder theHolder,
                                                        boolean fromReplica,
                                                        String origFileName)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException
  {
    return getAlternativeURLs( theApplicationData, theHolder, fromReplica, true, origFileName );
  }
  
  /**
   * Batch form with signing on; the file name map may be null and is then built from each
   * application data's own file name.
   */
  public static WTKeyedMap getAlternativeURLs( WTValuedMap appDataHolderMap, boolean fromReplica, WTKeyedMap appDataFileNameMap)
  throws wt.query.QueryException, wt.util.WTException, java.io.IOException
  {
    return getAlternativeURLs( appDataHolderMap, fromReplica, true, appDataFileNameMap );
  }
  
  
  
  /**
   * No file name override; signing on.
   */
  public static java.util.Vector getAlternativeURLs( wt.content.ApplicationData theApplicationData,
                                                        wt.content.ContentHolder theHolder,
                                                        boolean fromReplica)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{

   return getAlternativeURLs( theApplicationData, theHolder, fromReplica, true, null);
  }
  
  
  /**
   * This method retrieves the alternate URLs for the supplied application data. It filters
   * the URLs depending on the Preferred Site data which is retrieved internally within
   * the method.
   * @param appDataHolderMap content map containing application data as keys and their holders as values
   * @return map of application data to the list of alternate URLs
   */
  private static WTKeyedMap getAlternativeURLs( WTValuedMap appDataHolderMap,
                                                          boolean fromReplica,
                                                          boolean signedURLs,
                                                          WTKeyedMap appDataFileNameMap)
      throws wt.query.QueryException, wt.util.WTException,
      java.io.IOException
  {
    
    // Core batch method. After seeding an empty URL list for each key, it decides per application
    // data between a direct URL at the preferred site, an indirect URL that caches the content ad
    // hoc into a vault of the preferred site, or a direct URL at the nearest site or the content's
    // own site. Several maps keyed by application data carry the decision state between the passes
    // below, and every later pass reads entries that the first pass created for every key.
    if (logger.isDebugEnabled())
    {
      logger.debug("getAlternativeURLs parameters are...");
      logger.debug("appDataToHolderMap :: " + appDataHolderMap);
      logger.debug("downloadFromMaster :: " + fromReplica);
      logger.debug("withSign :: " + signedURLs);
      logger.debug("appDataToFileNameMap :: " + appDataFileNameMap);
    }

    // With no preferred site the method returns null; the single-item wrapper turns that into an
    // empty vector.
    Site site = PreferencesModel.getCurrentPreferredSite();
    if (site == null)
    {
         logger.debug("preferred site should never be null");
         return null;
    }
    
    // The map to be returned
    WTKeyedMap appDataToURLStrLstMap = new WTKeyedHashMap();
    // Every input key gets an entry up front, so the returned map has a list, possibly empty, for
    // each application data even when no URL is built for it.
    for (Object item : appDataHolderMap.wtKeySet().persistableCollection())
    {
      List emptyList = new ArrayList();
      appDataToURLStrLstMap.put((ApplicationData) item, emptyList);  
    }
    
    // A preferred site that is the local master gets only signed direct master URLs; an
    // application data whose URL came back null keeps its empty list. This branch returns early,
    // so the status checks, caching and read event dispatch below are skipped; the called method
    // dispatches its own read event.
    if (site.isLocalMaster())
    {
      logger.debug("getAlternativeURLs: preferred site is Local Master. Getting direct master url");
        WTKeyedMap directMasterMap = getSignedDirectMasterURL(appDataHolderMap, appDataFileNameMap);
        Set directMasterSet = directMasterMap.entrySet();
        for (Object entryItem : directMasterSet)
        {
          WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry) entryItem;
          ApplicationData appData = (ApplicationData) entry.getKey();
          String url = (String) entry.getValue();
          if (url != null)
          {
            List container = new ArrayList();
            container.add(url);
            appDataToURLStrLstMap.put(appData, container);
          }
        }
        return appDataToURLStrLstMap;
    }
    
    logger.debug("getAlternativeURLs: preferred site is file server.");
    // Missing names are written into the caller's map, which the URL building loop and the
    // fallback download URL read later.
    if (appDataFileNameMap == null)
    {
      appDataFileNameMap = new WTKeyedHashMap();
    }
    
    for (Object item : appDataHolderMap.wtKeySet().persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      String usersFileName = (String) appDataFileNameMap.get(appData);
      if (usersFileName == null)
      {
        usersFileName = appData.getFileName();
        appDataFileNameMap.put(appData, usersFileName);
      }
    }
    
    // Logged in user id used for URL 
        WTPrincipal wtPrincipal = SessionHelper.getPrincipal();
        // -1 stands for no session principal and is still written into the userid parameter.
        long userId = wtPrincipal == null ? -1 : PersistenceHelper.getObjectIdentifier(wtPrincipal).getId(); 
        
    WTCollection appDataCollection = appDataHolderMap.wtKeySet();
        // Inflating all stream data at once makes the getObject calls below local; with refresh
        // on, a failed inflate refreshes the application data and tries once more.
        inflateStreamData(appDataCollection, true);
    
    String status = null;
    try {
      // A failure of the site monitor is logged and leaves status null, which counts as
      // unavailable below.
      status = SiteMonitor.getInstance().getSiteStatus(site.getUrl());
    } catch (Exception ex) {
      logger.error("error while getting site status", ex);
        }
    
    boolean isPreferredSiteAvailable = false;
    // The site counts as available only if the monitor reports exactly "OK" and the site record is
    // not marked offline; when it is unavailable, no application data is tested for a direct URL
    // at the preferred site.
    if (status != null && status.equals("OK") && site.getStatus() != Site.OFFLINE) {
      isPreferredSiteAvailable = true;
    } else {
      logger.debug("Preferred Site : " + site.getName() + " seems to be down");
    }
    
    // Stream data maps to the local site, other streamed objects to the site of their folder, so
    // equality with the preferred site below means the content already sits there.
    Map<Streamed, Site> streamedToSite = getStreamedObjSite(appDataCollection);
    if (logger.isDebugEnabled())
    {
      logger.debug("getAlternativeURLs: streamedToSiteMap:: " + streamedToSite);
    }
    
    // Map of Boolean objects indicating whether direct URL is possible for each application data
    Map<ApplicationData, Boolean> directDownloadFlagMap = new HashMap<>();
    // Map of file names to be used for direct URL
    Map<ApplicationData, String> directDownloadFileNameMap = new HashMap<>();
    // These maps run in parallel with directDownloadFlagMap: each application data gets an entry
    // in every one, with defaults false, null and -1 when nothing is found.
    Map<ApplicationData, Long> directDownloadFolderIdMap = new HashMap<>();
    Map<ApplicationData, String> directDownloadFolderClassnameMap = new HashMap<>();
    Map<ApplicationData, Long> directDownloadRiIdMap = new HashMap<>();
    
    
    // Filled only while the preferred site is available: application data whose stream sits
    // elsewhere, to be looked up by stream id at the preferred site.
    List<ApplicationData> appDataLstForStreamedSiteAsPrefSite = new ArrayList<>();
    
    // Iterating on the AppData collection based on the streamed object site
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      Streamed streamedObj = (Streamed) appData.getStreamData().getObject();
      Site streamedObjSite = streamedToSite.get(streamedObj);
      
      boolean canGenerateDirectDownloadURL = false;
      String directDownloadFileName = null;
      long folderId = -1;
      String folderClassname = null;
      long riid = -1;
      
      if (isPreferredSiteAvailable)
      {
        // The content lives at the preferred site itself. The cast to StoredItem assumes such
        // content is a stored item rather than stream data.
        if (streamedObjSite.equals(site))
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("getAlternativeURLs: i/p content already at preferred site and pref site is available. So creating direct url for content. appData:: " + appData + " and streamedObject:: " + streamedObj);
          }
            StoredItem storedObj = (StoredItem) streamedObj;
            ObjectIdentifier folderOid = (ObjectIdentifier) storedObj.getFolderReference().getKey();
            
            // Checking if some mounts for the current parent folder are not valid
          if((StandardFvService.isAnyMountNotValid(folderOid, false)))
            {
              if (logger.isDebugEnabled())
              {
                logger.debug("getAlternativeURLs: current item cannot be used for direct url - some mounts invalid for folder:: " + folderOid);
              }
            } else {
              directDownloadFileName = storedObj.getName();
              folderId = folderOid.getId();
              folderClassname = folderOid.getClassname();
              canGenerateDirectDownloadURL = true;
              
              // Only a replicated item carries its own id in the riid parameter; vault items keep
              // -1.
              if (storedObj instanceof ReplicatedItem)
              {
                riid = PersistenceHelper.getObjectIdentifier(storedObj).getId();
              }
            }
        }
        else
        {
          appDataLstForStreamedSiteAsPrefSite.add(appData);
          if (logger.isDebugEnabled())
          {
          logger.debug("getAlternativeURLs: appData:: " + appData + " is not mastered at preferred site");
        }
      }        
      }
      // Runs for every application data, including those not examined because the preferred site
      // is down, so the later passes can read all five maps without null checks.
      directDownloadFlagMap.put(appData, canGenerateDirectDownloadURL);
      directDownloadFileNameMap.put(appData, directDownloadFileName);
      directDownloadFolderIdMap.put(appData, folderId);
      directDownloadFolderClassnameMap.put(appData, folderClassname);
      directDownloadRiIdMap.put(appData, riid);
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("getAlternativeURLs: After processing the AppData collection based on the streamed object site --> appDataToRiIdMap:: " + directDownloadRiIdMap);
    }
    
    // Getting existing ReplicatedItems with same stream id but of an object whose site
    // was NOT the current preferred site.
    Map<Long, Object[]> streamIdToItemsArrMap = findContentsAtPreferredSite(site, appDataLstForStreamedSiteAsPrefSite);
    if (logger.isDebugEnabled())
    {
      logger.debug("getAlternativeURLs: streamIdToItemsArrMap:: " + streamIdToItemsArrMap);
    }
    
  // Process the above generated list of AppData (objects stored on replicas) for direct
  // URL's.
    for (Object item : appDataLstForStreamedSiteAsPrefSite)
    {
    ApplicationData appData = (ApplicationData) item;
      boolean directUrlFound = false;
      String directDownloadFileName = null;
      long folderId = -1;
      String folderClassname = null;
      long riid = -1;
      // Application data that share a stream id receive the same row; a stream id seen only in
      // cleaned rows maps to null.
      Object[] stringArray = streamIdToItemsArrMap.get(appData.getStreamId());
    if(stringArray != null)
    {
        // The stored file name is derived from the row's unique sequence number, the same way
        // StoredItem names files.
        directDownloadFileName = StoredItem.buildFileName(((java.math.BigDecimal)stringArray[2]).longValue());
        folderId = ((java.math.BigDecimal)stringArray[4]).longValue();
        folderClassname = (String)stringArray[3];
        directUrlFound = true;
        
        if (logger.isDebugEnabled())
        {
        logger.debug("getAlternativeURLs: item found for direct url at preferred site for appData:: " + appData);
      }
      // riid is filled only when the row came from the replicated item part of the query.
      if(stringArray[0].equals(ReplicatedItem.class.getName()))
      {
          riid = ((java.math.BigDecimal)stringArray[1]).longValue();
      }
    }
      // These entries overwrite the defaults from the first pass; not found means false, so the
      // item moves on to caching or proximity.
      directDownloadFlagMap.put(appData, directUrlFound);
      directDownloadFileNameMap.put(appData, directDownloadFileName);
      directDownloadFolderIdMap.put(appData, folderId);
      directDownloadFolderClassnameMap.put(appData, folderClassname);
      directDownloadRiIdMap.put(appData, riid);
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("getAlternativeURLs: After processing for RI on preferred site --> appDataToRiIdMap:: " + directDownloadRiIdMap);
    }
  
    String pipe = null;
    // The pipe name follows whether content sent to the preferred site is compressed; it goes into
    // indirect URLs and selects the pipe class of the pull URL.
    if (StandardInterSvrComService.compressContentFor(site.getUrl())) {
      pipe = "GZIPHttpPipe";
    } else {
      pipe = "HttpPipe";
    }
  
    // Map of pull URLs for the actual content
    Map<ApplicationData, String> actualContentPullURLMap = new HashMap<>();
    // Filled only for application data chosen for ad hoc caching; the vault entry stays null when
    // no vault or no pull URL exists.
    Map<ApplicationData, ReplicaVault> vaultForPlaceholderRIMap = new HashMap<>();
    Map<ApplicationData, ReplicatedItem> appDataToReplicatedItemMap = new HashMap<>();
    
    Map<ApplicationData, Boolean> appDataToAdHocFlagMap = new HashMap<>();
  
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      // Every application data starts with caching off, so the unboxing reads below find an entry
      // for each.
      appDataToAdHocFlagMap.put(appData, false);
    }
    
    Map<ApplicationData, Site> appDataToTargetSiteMap = new HashMap<>();
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      // The preferred site is the default target; the proximity pass may redirect individual
      // entries to another site.
      appDataToTargetSiteMap.put(appData, site);
    }
    
    List<ApplicationData> notFoundAtPrefSiteAppDataLst = new ArrayList<>();
    Set directUrlMapSet = directDownloadFlagMap.entrySet();
    for (Object item : directUrlMapSet)
    {
      Map.Entry mapEntry = (Map.Entry) item;
      boolean directUrlFound = ((Boolean) mapEntry.getValue()).booleanValue();
      // Caching or proximity is tried only when no direct URL was found, the preferred site is
      // available, and replica-to-replica caching is enabled; otherwise the item goes straight to
      // the proximity pass below.
      if (!directUrlFound && isPreferredSiteAvailable && MasterProperties.REPLICA_TO_REPLICA_CACHING)
          {
        notFoundAtPrefSiteAppDataLst.add((ApplicationData) mapEntry.getKey());
          }
        }
    
    // If any items not found at the preferred site..
    if(notFoundAtPrefSiteAppDataLst.isEmpty() == false)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("getAlternativeURLs: items not found at preferred site. try adhoc caching or direct url from proximity site");
      }
      // Application data are grouped by holder so the site principal's access is checked once per
      // holder.
      WTCollection holdersCollection = new WTArrayList();
      Map<ContentHolder, List<ApplicationData>> holderToAppDataListMap = new HashMap<>();
      
      for (ApplicationData appData : notFoundAtPrefSiteAppDataLst)
      {
        ContentHolder holderObj = (ContentHolder) appDataHolderMap.getPersistable(appData);
        holdersCollection.add(holderObj);
        
        List<ApplicationData> associatedAppDataLst = holderToAppDataListMap.get(holderObj);
        if (associatedAppDataLst == null)
        {
          associatedAppDataLst = new ArrayList<>();
          holderToAppDataListMap.put(holderObj, associatedAppDataLst);
        }
        associatedAppDataLst.add(appData);
      }
      
      // Maps each holder to whether the principal of the preferred site may read it; content of
      // unreadable holders is never cached ad hoc.
      WTKeyedMap holderToAccessFlagMap = StandardMasterService.checkSitePrincipalAccess(site, holdersCollection, false);
      if (logger.isDebugEnabled())
      {
        logger.debug("getAlternativeURLs: holderToAccessFlagMap:: " + holderToAccessFlagMap);
      }
      
      List<ApplicationData> noDirectUrlAppDataLstHavingAccess = new ArrayList<>();
      Set directUrlAccessFlagSet = holderToAccessFlagMap.entrySet();
      for (Object tempObj : directUrlAccessFlagSet)
      {
        WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry) tempObj;
        ContentHolder holderObj = (ContentHolder) entry.getKeyAsPersistable();
        boolean hasAccess = ((Boolean) entry.getValue()).booleanValue();
        if (hasAccess)
        {
          // All application data of an accessible holder qualify, however many content items that
          // holder has.
          noDirectUrlAppDataLstHavingAccess.addAll(holderToAppDataListMap.get(holderObj));
        }
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("getAlternativeURLs: noDirectUrlAppDataLstHavingAccess:: " + noDirectUrlAppDataLstHavingAccess);
        logger.debug("getAlternativeURLs: MasterProperties.ADHOC_CACHING_FLAG:: " + MasterProperties.ADHOC_CACHING_FLAG);
        logger.debug("getAlternativeURLs: FvProperties.FILE_SIZE_THRESHOLD:: " + FvProperties.FILE_SIZE_THRESHOLD);
      }

      // Ad hoc caching needs a positive caching flag. A copy of the list is iterated because items
      // below the size threshold are removed from the original. Example: with a threshold of 1000,
      // a 2000-byte file is flagged for caching and a 500-byte file is removed and stays
      // unflagged.
      if( MasterProperties.ADHOC_CACHING_FLAG > 0 && !noDirectUrlAppDataLstHavingAccess.isEmpty() ){
        for (ApplicationData appData : new ArrayList<ApplicationData>(noDirectUrlAppDataLstHavingAccess))
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("getAlternativeURLs: appData:: " + appData + " has file size :: " + appData.getFileSize());
          }
          
          boolean performAdhocCaching = false;
          if(appData.getFileSize() >= FvProperties.FILE_SIZE_THRESHOLD) {
            performAdhocCaching = true;
            appDataToAdHocFlagMap.put(appData, performAdhocCaching);
          } else {
            noDirectUrlAppDataLstHavingAccess.remove(appData);
          }
          
        }
        if (!noDirectUrlAppDataLstHavingAccess.isEmpty())
        {
          // Fills the vault map, with null where no caching vault or pull URL exists, and the pull
          // URL map for the remaining qualified items.
          findReplicaVaultAndPullURL(appDataHolderMap, 
                                     site,
                                     pipe, 
                                     noDirectUrlAppDataLstHavingAccess, 
                                     vaultForPlaceholderRIMap, 
                                     actualContentPullURLMap);
        }
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("getAlternativeURLs: appDataToAdHocCacheFlagMap:: " + appDataToAdHocFlagMap);
        logger.debug("getAlternativeURLs: noDirectUrlAppDataLstHavingAccess after removing appData not qualifying for indirect url:: " + noDirectUrlAppDataLstHavingAccess);
        logger.debug("getAlternativeURLs: appDataToVaultMapForRICreation:: " + vaultForPlaceholderRIMap);
        logger.debug("getAlternativeURLs: appDataToPullURLMap:: " + actualContentPullURLMap);
      }
      // Creates and saves an in-transit placeholder replicated item for each application data with
      // a vault; a null vault, or a vault without an active folder, maps to null.
      appDataToReplicatedItemMap = getReplicatedItem(vaultForPlaceholderRIMap);
      if (logger.isDebugEnabled())
        {
        logger.debug("getAlternativeURLs: appDataToReplicatedItemMap:: " + appDataToReplicatedItemMap);
        }
  
      
      if (appDataToReplicatedItemMap != null)
        {
        Set appDataReplItemSet = appDataToReplicatedItemMap.entrySet();
        for (Object mapItem : appDataReplItemSet)
          {
          Map.Entry mapEntry = (Map.Entry) mapItem;
          ReplicatedItem replicatedItem = (ReplicatedItem) mapEntry.getValue();
          // Without a placeholder item there is nothing to pull into, so caching is switched back
          // off and the item goes to the proximity pass.
          if (replicatedItem == null)
            {
            boolean performAdhocCaching = false;
            appDataToAdHocFlagMap.put((ApplicationData) mapEntry.getKey(), performAdhocCaching);
            if (logger.isDebugEnabled())
              {
              logger.debug("getAlternativeURLs: no adhoc caching possible for appData:: " + mapEntry.getKey());
            }
          }
          else
          {
            // The new placeholder's id replaces the riid default for the indirect URL.
            long replicatedItemId = PersistenceHelper.getObjectIdentifier(replicatedItem).getId();
            directDownloadRiIdMap.put((ApplicationData) mapEntry.getKey(), replicatedItemId);
              }
              }
            }
          }

    if (logger.isDebugEnabled())
            {
      logger.debug("getAlternativeURLs: appDataToRiIdMap after creating replicatedItems:: " + directDownloadRiIdMap);
              }
    
    // Getting proximity rows for appData's having neither a direct url nor adhoc caching
    List<ApplicationData> appDataLstForproxRows = new ArrayList<>();
    for (Object item : appDataCollection.persistableCollection())
              {
      ApplicationData appData = (ApplicationData) item;
      boolean directUrlFound = directDownloadFlagMap.get(appData).booleanValue();
      boolean adHocCachingFlag = appDataToAdHocFlagMap.get(appData).booleanValue();
      if (!directUrlFound && !adHocCachingFlag)
      {
        appDataLstForproxRows.add(appData);
              }
            }
    if (logger.isDebugEnabled())
          {
      logger.debug("getAlternativeURLs: appDataLstForProxDataQuery:: " + appDataLstForproxRows);
            }
    // Stream data rows are not accepted here, so every row returned names a stored item in a
    // folder.
    Map<ApplicationData, Object[]> appDataToProxDataArrMap = getAvailableSiteProximityData(appDataLstForproxRows, site, false);
    if (logger.isDebugEnabled())
            {
      logger.debug("getAlternativeURLs: appDataToProxDataLst:: " + appDataToProxDataArrMap);
            }
    
    // This section processes the proximity rows for the appData's
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      Streamed streamedObj = (Streamed) appData.getStreamData().getObject();
      Site streamedObjSite = streamedToSite.get(streamedObj);
      Site targetSite = appDataToTargetSiteMap.get(appData);
      boolean canGenerateDirectDownloadURL = directDownloadFlagMap.get(appData).booleanValue();
        boolean adHocCachingFlag = appDataToAdHocFlagMap.get(appData).booleanValue();
        String directDownloadFileName = directDownloadFileNameMap.get(appData);
        long folderId = directDownloadFolderIdMap.get(appData).longValue();
        String folderClassname = directDownloadFolderClassnameMap.get(appData);
        long riid = -1;
        
        Object[] proxData = appDataToProxDataArrMap.get(appData);
        // Tries the nearest site's copy first; if the proximity query gave nothing at all, the
        // content's own stored item is used, but only if its folder mounts are valid.
        if (!adHocCachingFlag && !canGenerateDirectDownloadURL)
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("getAlternativeURLs: adhoc caching not possible - so will try direct url for appData: " + appData + " streamedObject:: " + streamedObj);         
          }
          if (proxData != null)
          {
            // Proximity rows have the Site at [0], then item class, item id, sequence number,
            // folder class, folder id, proximity value and stream id at [1] to [7].
            targetSite = (Site) proxData[0];
            folderId = ((java.math.BigDecimal)proxData[5]).longValue();
            folderClassname = (String) proxData[4];
            
            if (folderId != -1)
            {
              directDownloadFileName = StoredItem.buildFileName(((java.math.BigDecimal)proxData[3]).longValue());
              canGenerateDirectDownloadURL = true;
              
              if(proxData[1].equals(ReplicatedItem.class.getName()))
              {
                riid = ((java.math.BigDecimal)proxData[2]).longValue();
              }
            }
            else
            {
              if (logger.isDebugEnabled())
              {
                logger.debug("getAlternativeURLs: proximity object is stream data - no direct url for stream data for appData:: " + appData);
              }
            }
          }
          else
          {
            if (logger.isDebugEnabled())
            {
              logger.debug("getAlternativeURLs: using existing item itself for direct download if possible for appData:: " + appData);
            }
            if (streamedObj instanceof StoredItem)
            {
              StoredItem storedObj = (StoredItem) streamedObj;
              ObjectIdentifier folderOid = (ObjectIdentifier) storedObj.getFolderReference().getKey();
              
              // Checking if some mounts for the current parent folder are not valid
              if((StandardFvService.isAnyMountNotValid(folderOid, false)))
        {
                logger.debug("current item cannot be used for direct url - some mounts invalid for folder:: " + folderOid);
        }
        else
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("getAlternativeURLs: providing direct url from i/p item for appData:: " + appData);
          }
                // The target moves to the content's own site, which getSiteURL turns into the base
                // of the direct URL.
                targetSite = streamedObjSite;
                directDownloadFileName = storedObj.getName();
                folderId = folderOid.getId();
                folderClassname = folderOid.getClassname();
                canGenerateDirectDownloadURL = true;
                
                if (storedObj instanceof ReplicatedItem)
                {
                  riid = PersistenceHelper.getObjectIdentifier(storedObj).getId();
                }
        }
      }
    }
          }
        
        appDataToTargetSiteMap.put(appData, targetSite);
        directDownloadFlagMap.put(appData, canGenerateDirectDownloadURL);
        directDownloadFileNameMap.put(appData, directDownloadFileName);
        directDownloadFolderIdMap.put(appData, folderId);
        directDownloadFolderClassnameMap.put(appData, folderClassname);
        // riid is written only when this pass found a replicated item, so a placeholder id stored
        // earlier is not overwritten with -1.
        if (riid > -1)
        {
          directDownloadRiIdMap.put(appData, riid);
        }
    }

    // Application data for which a direct or indirect URL can be generated.
    Map<ApplicationData, ContentHolder> appDataHolderMapForAccessibleHolders = new HashMap<>();
    
    // Access is checked in one call for every application data that will get a URL, before any URL
    // is built.
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      
      boolean canGenerateDirectDownloadURL = directDownloadFlagMap.get(appData).booleanValue();
        boolean adHocCachingFlag = appDataToAdHocFlagMap.get(appData).booleanValue();
      if (canGenerateDirectDownloadURL || adHocCachingFlag) {
        ContentHolder theContentHolder = (ContentHolder)appDataHolderMap.getPersistable(appData);
        appDataHolderMapForAccessibleHolders.put(appData, theContentHolder);
      }
    }
  
    ContentDownloadAccessHelper.checkDownloadAccess(appDataHolderMapForAccessibleHolders, null);
  
    // Vault reference to holder references to be queued for predictive caching
    HashMap holderToIndirectUrlMap = new HashMap();
        for (Object item : appDataCollection.persistableCollection())
        {
      // A new list replaces the seeded one at the end of each iteration, including for content
      // that gets no URL.
      ArrayList urls = new ArrayList();
      ApplicationData appData = (ApplicationData) item;
      ContentHolder holder = (ContentHolder)appDataHolderMap.getPersistable(appData);
      String usersFileName = (String)appDataFileNameMap.get(appData);
      ReplicaVault vault = vaultForPlaceholderRIMap.get(appData);
      long vaultId = 0L;
      if(vault != null)
          {
        vaultId = PersistenceHelper.getObjectIdentifier(vault).getId();
              }
      String actualContentPullURL = actualContentPullURLMap.get(appData);
      ReplicatedItem ri = appDataToReplicatedItemMap.get(appData);
      boolean canGenerateDirectDownloadURL = directDownloadFlagMap.get(appData).booleanValue();
      String directDownloadFileName = directDownloadFileNameMap.get(appData);
      long folderId = directDownloadFolderIdMap.get(appData).longValue();
      String folderClassname = directDownloadFolderClassnameMap.get(appData);
      Boolean bAdHocCaching = appDataToAdHocFlagMap.get(appData);
      Site targetSite = appDataToTargetSiteMap.get(appData);
      long riid = directDownloadRiIdMap.get(appData);
        
      // Content with neither a direct URL nor caching keeps an empty list and no read event.
      if(canGenerateDirectDownloadURL || bAdHocCaching)
      {
        String mimeType = ContentServerHelper.service.getMimeType( appData );
        
          if (canGenerateDirectDownloadURL)
          {
          if (logger.isDebugEnabled())
            {
            logger.debug("getAlternativeURLs: creating doDirectDownload/doDownload url for appData:: " + appData);
            }
          // A master target uses the master's direct download class and method, any other target
          // the replica helper; the stored file name fills fileName and the user's name fills ofn.
          String directDownloadUrl = buildURL2DownloadContent( getSiteURL(targetSite),
              (targetSite.isLocalMaster()) ? SIGNED_DIRECT_MASTER_DOWNLOAD_CLASS : DOWNLOAD_HELPER_CLASS,
              (targetSite.isLocalMaster()) ? SIGNED_DIRECT_MASTER_DOWNLOAD_METHOD : DOWNLOAD_REPLICA_METHOD,
                                                          userId,
                                                          PersistenceHelper.getObjectIdentifier(appData).getId(),
                                                          folderId,
                                                          folderClassname,
                                                          usersFileName,
                                                          directDownloadFileName,
                                                          mimeType,
              signedURLs,
                                                          appData.getFileSize(),
                                                          riid);
            urls.add(directDownloadUrl);
          }
          else
          {
            if (logger.isDebugEnabled())
            {
              logger.debug("getAlternativeURLs: creating indirect download url for appData:: " + appData);
            }
            // The placeholder's sequence number, as a decimal string, names the file the indirect
            // download will create in the vault.
            String fileName = String.valueOf(ri.getUniqueSequenceNumber());
          // The indirect URL always targets the preferred site, which pulls from the encoded
          // source URL through the chosen pipe.
          String theURL = buildURL2DownloadContent( getSiteURL(site),
                                                                   DOWNLOAD_HELPER_CLASS,
                                                                   "doIndirectDownLoad",
                                                                   userId,
                                                                   PersistenceHelper.getObjectIdentifier(appData).getId(),
                                                                   vaultId,
                                                                   usersFileName,
                                                                   fileName,
                                                                   mimeType,
                                                                   new EncodingConverter().encode( actualContentPullURL ),
                                                                   pipe,signedURLs,null,
                                                                   null,bAdHocCaching,
                                                                   appData.getFileSize(),
                                                                   riid);
          if (logger.isDebugEnabled())
          {
            logger.debug("getAlternativeURLs: URL of Preferred Site is = " + theURL);
          }
          urls.add(theURL);
  
          // Adding the holder to the holderToIndirectUrlMap under its vault
          ObjectReference vaultRef =  ObjectReference.newObjectReference(vault);
          ObjectReference holderRef = ObjectReference.newObjectReference(holder);
          ArrayList listA = (ArrayList)holderToIndirectUrlMap.get(vaultRef);
          if(listA == null){
            listA = new ArrayList();
            holderToIndirectUrlMap.put(vaultRef,listA);
          }
          listA.add(holderRef);
        }
      }
      else
      {
        if (logger.isDebugEnabled())
          {
          logger.debug("getAlternativeURLs: no direct url or indirect url available for replica site for appData:: " + appData);
          }
        }
      appDataToURLStrLstMap.put(appData, urls);
    }
     


    // Queue the holders of the indirect URLs for predictive caching on their vaults
    for(Iterator itt = holderToIndirectUrlMap.entrySet().iterator();itt.hasNext();){
       Map.Entry en = (Map.Entry)itt.next();
       ObjectReference vr =  (ObjectReference)en.getKey();
       ArrayList holders = (ArrayList)en.getValue();
       MasterServerHelper.service.queuePredictiveCaching(vr, holders, false);
    }
    
    MethodContext context = MethodContext.getContext();

    String forceDownload = "";
    // Defaults to true; only the exact string "false" in the method context turns it off.
    boolean useForceDownload = true;
    if(context != null)
    {
      forceDownload = (String)context.get("forceDownload");
    }
    logger.debug("forceDownload from MethodContext=" + forceDownload);
    if (forceDownload != null)
    {
      if (forceDownload.equals("true"))
      {
        useForceDownload = true;
      } else if (forceDownload.equals("false"))
      {
        useForceDownload = false;
      }
    }
    
    Map appDataToHolderLstMap = new HashMap();
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      ContentHolder holderObj = (ContentHolder)appDataHolderMap.getPersistable(appData);
      String fileName = (String) appDataFileNameMap.get(appData);
      Site site1 = appDataToTargetSiteMap.get(appData);
      
      List<String> urlList = (List<String>) appDataToURLStrLstMap.get(appData);
      // Only application data that received a URL take part in the read event. For those whose
      // target is not the local master and when fromReplica is set, the standard download URL is
      // appended last; getInputStream accepts the last URL on its status alone, so this is the
      // fallback it ends on.
      if (urlList.size() > 0)
        {
        appDataToHolderLstMap.put(appData, holderObj);
        if ((fromReplica == true) && !site1.isLocalMaster())
          {
          String url = ContentHelper.getDownloadURL(holderObj, appData, false, fileName, useForceDownload).toString();
          urlList.add(url);
        }        
      }
    }
  
    try
    {
      // A single read event covers every application data that got a URL; a veto surfaces as a
      // WTException.
      ContentHelper.service.dispatchReadContentEvent(appDataToHolderLstMap);
    }
    catch (WTPropertyVetoException wtve)
    {
      throw new WTException(wtve);
    }
        
    if (logger.isDebugEnabled())
    {
      logger.debug("getAlternativeURLs: appDataToURLStrLstMap:: " + appDataToURLStrLstMap);
    }
    return appDataToURLStrLstMap;
  }

    
  /**
   * This method finds the replicated vault on the preferred site and
   * corresponding pull URL's
   * 
   * @param appDataVaultMap
   *          filled with the vault for each application data, or null
   * @param appDataPullURLMap
   *          filled with the pull URL for each application data having a vault
   */
   private static void findReplicaVaultAndPullURL(WTValuedMap appDataHolderMap, Site site,
      String pipeUsed, List<ApplicationData> appDataLst, Map<ApplicationData, ReplicaVault> appDataVaultMap, Map<ApplicationData, String> appDataPullURLMap)
      throws WTException
  {
    // Expands each application data to its holder-to-content links; the keys come back as object
    // references.
    Set entrySet = PersistenceServerHelper.expand(new WTArrayList(appDataLst), "theContentHolder", HolderToContent.class).entrySet();
    for (Object item : entrySet)
    {
      Map.Entry mapEntry = (Map.Entry) item;
      ApplicationData appData = (ApplicationData) ((ObjectReference) mapEntry.getKey()).getObject();
      ContentHolder holderObj = (ContentHolder) appDataHolderMap.getPersistable(appData);
      // Every processed application data gets a vault entry, null until both a vault and a pull
      // URL are found, which getReplicatedItem later maps to no placeholder.
      appDataVaultMap.put(appData, null);
      
      if (mapEntry.getValue() != null)
      {
        WTArrayList htcList = (wt.fc.collections.WTArrayList) mapEntry.getValue();
        if (!htcList.isEmpty())
        {
          // The holder of the first link is used to find the caching vault; the pull URL below
          // still uses the holder from the caller's map.
          holderObj = (ContentHolder) ((HolderToContent) htcList.getPersistable(0)).getRoleAObject();
        }
      }
        // Will find the existing ReplicaVault and create a ReplicatedItem
        ReplicaVault replicaVault = StandardMasterService.getVaultForCaching(site, holderObj);
        if( replicaVault != null ){
          logger.debug("vault found for adhoc caching");
          logger.debug("get pull url of actual content");
        
          // The pull URL map can hold null, in which case the vault entry stays null.
          String pullURL = getURLOfContentSite(appData, (ContentHolder) appDataHolderMap.getPersistable(appData), site, pipeUsed);
          appDataPullURLMap.put(appData, pullURL);
        if (pullURL != null)
        {
            logger.debug("pull url available so will create a placeholder replicated item for adhoc pull");
          appDataVaultMap.put(appData, replicaVault);
          }
        }
      }
    }
 
  /**
   * Queries for the existence of Contents at the preferred site.
   * @param prefSite preferred site
   * @param appDataLst application data to look for
   * @throws WTException WTException
   */
  private static Map<Long, Object[]> findContentsAtPreferredSite(Site prefSite,
      List<ApplicationData> appDataLst)
      throws WTException
  {
    // Splits the stream ids by the class of the stream object: content held as mastered-on-replica
    // items is matched against replicated items only, all other content against replicated items
    // and vault items. A server property switches to the per-stream-id query that returns the
    // first usable row.
    logger.debug("finding if content exists at preferred site");
    
    Map<Boolean, List<Long>> fvItemToStreamIdList = new HashMap<>();
    for (ApplicationData appData : appDataLst)
        {
      String streamObjClassname = ((ObjectIdentifier) appData.getStreamData().getKey()).getClassname();
      boolean isFvItem = true;
      if (streamObjClassname.equals(MasteredOnReplicaItem.class.getName()))
      {
        isFvItem = false;
      }
      
      List<Long> listForType = (List) fvItemToStreamIdList.get(isFvItem);
      if (listForType == null)
      {
        listForType = new ArrayList<>();
        // Boolean keys compare by value, so the new Boolean wrappers find the same entries as
        // autoboxed keys.
        fvItemToStreamIdList.put(new Boolean(isFvItem), listForType);
      }
      listForType.add(new Long(appData.getStreamId()));
      }
    
    Map<Long, Object[]> streamIdToItemsArrMap = new HashMap<>();
    List<Long> masteredsStreamIdLst = fvItemToStreamIdList.get(new Boolean(false));
    Object[] replicatedRowDataElements = null;
    
    boolean useOldCodeForSimpleStoredItems = false;
    try
    {
      WTProperties wtProperties = WTProperties.getServerProperties();
      // A failure to read the server properties is printed and leaves the batch query in use.
      useOldCodeForSimpleStoredItems = wtProperties.getProperty("wt.fv.useFallbackCodeForItemsAtPrefSite", false);
    } catch (java.io.IOException ex)
    {
      ex.printStackTrace();
    }
    
    // If old code
    if (useOldCodeForSimpleStoredItems)
    {
      if (masteredsStreamIdLst != null)
    {
        for (Long streamId : masteredsStreamIdLst)
      {
          replicatedRowDataElements = getItemsAtPreferredSite_OldCode(prefSite, streamId, false, false, false);
          streamIdToItemsArrMap.put(streamId, replicatedRowDataElements);
      }
    }
    }
    else
    {
      Map<Long, Object[]> streamIdToItemsArrMapForPlainRI = getItemsAtPreferredSite(prefSite, masteredsStreamIdLst, false, false, false);
      // putAll overwrites an earlier entry for the same stream id, so results for the second group
      // replace those of the first when a stream id appears in both.
      streamIdToItemsArrMap.putAll(streamIdToItemsArrMapForPlainRI);
    }
    
    if (logger.isDebugEnabled() && !streamIdToItemsArrMap.isEmpty())
    {
      logger.debug("findContentsAtPreferredSite(): Looking for replicated items. streamIdToItemsArrMap now contains :");
      Set entrySet = streamIdToItemsArrMap.entrySet();
      for (Object item : entrySet)
      {
        Map.Entry mapEntry = (Map.Entry) item;
        Long streamId = (Long) mapEntry.getKey();
        Object[] returnArray = (Object[]) mapEntry.getValue();
        logger.debug("findContentsAtPreferredSite(): streamId ::" + streamId + " itemInfo :: " + Arrays.toString(returnArray));
      }
    }
    
    List<Long> fvItemStreamIdLst = fvItemToStreamIdList.get(new Boolean(true));
    if (useOldCodeForSimpleStoredItems)
    {
    if(fvItemStreamIdLst != null) {
        for (Long streamId : fvItemStreamIdLst)
        {
          replicatedRowDataElements = getItemsAtPreferredSite_OldCode(prefSite, streamId, true, false, false);
          streamIdToItemsArrMap.put(streamId, replicatedRowDataElements);
        }
      }
    }
    else
    {
      Map<Long, Object[]> streamIdToItemsArrMapForFvItems = getItemsAtPreferredSite(prefSite, fvItemStreamIdLst, true, false, false);
      streamIdToItemsArrMap.putAll(streamIdToItemsArrMapForFvItems);
    }
    
    if (logger.isDebugEnabled() && !streamIdToItemsArrMap.isEmpty())
    {
      logger.debug("findContentsAtPreferredSite(): Looking for FvItems. streamIdToItemsArrMap now contains ::");
      Set entrySet = streamIdToItemsArrMap.entrySet();
      for (Object item : entrySet)
      {
        Map.Entry mapEntry = (Map.Entry) item;
        Long streamId = (Long) mapEntry.getKey();
        Object[] returnArray = (Object[]) mapEntry.getValue();
        logger.debug("findContentsAtPreferredSite(): streamId ::" + streamId + " itemInfo :: " + Arrays.toString(returnArray));
      }
    }
    
    return streamIdToItemsArrMap;
  }
 
  
  private static Map<Streamed, Site> getStreamedObjSite(WTCollection appDataCollection) throws WTException
  {
    // Maps each streamed object to the site holding it: stream data to the local site, any other
    // object to the site of its folder, read through the folder cache. Every object other than
    // stream data is cast to StoredItem.
    Map<Streamed, Site> streamedToSiteMap = new HashMap<>();
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      Streamed streamedObj = (Streamed) appData.getStreamData().getObject();
      if (streamedObj instanceof StreamData)
      {
        // If stream data, then it is existing on the local site itself
        streamedToSiteMap.put(streamedObj, InterSvrComHelper.service.getLocalSite());
      }
      else
      {
        streamedToSiteMap.put(streamedObj, FvServerHelper.getSiteForFolderFromCache(((StoredItem)streamedObj).getFolderReference()));
      }
    }
    return streamedToSiteMap;
  }
  
  
  private static void inflateStreamData(WTCollection appDataCollection, boolean refresh)
  throws WTException
  {
    // Collects the stream data references of all application data so they can be inflated in one
    // batch.
    WTCollection streamDataCollection = new WTArrayList();
    for (Object item : appDataCollection.persistableCollection())
    {
      ApplicationData appData = (ApplicationData) item;
      streamDataCollection.add(appData.getStreamData());
    }
    
    
    try
    {
      streamDataCollection.inflate();
    }
    catch (Exception ex)
    {
      // With refresh on, a failed inflate refreshes the application data, rebuilds the stream
      // references from them and inflates once more; a second failure propagates. Without refresh
      // the failure is wrapped in a WTException.
      if(refresh) {
        logger.debug("Content was moved to another location. Refreshing all ApplicationData");
        WTCollection refreshedStreamDataCollection = new WTArrayList();
        CollectionsHelper.manager.refresh(appDataCollection);
        for (Object item : appDataCollection.persistableCollection())
        {
          ApplicationData appData = (ApplicationData) item;
          refreshedStreamDataCollection.add(appData.getStreamData());
        }
        refreshedStreamDataCollection.inflate();
      }
      else
      {
        throw new WTException(ex);
      }
      
    }
    
    
  }
  
  
  private static Vector getAlternativeURLs( wt.content.ApplicationData theApplicationData,
                                                        wt.content.ContentHolder theHolder,
                                                        boolean downloadFromMaster,
                                                        boolean signedURLs,
                                                        String theParHostRedirectFileName)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException
  {
                                                     
    // Null input gives null rather than an empty vector.
    if ((theApplicationData == null) || (theHolder == null)) {
        return null;
    }
  
    WTValuedMap appDataHolderMap = new WTValuedHashMap();
    appDataHolderMap.put(theApplicationData, theHolder);
    WTKeyedMap appDataFileNameMap = new WTKeyedHashMap();
    // A null name is allowed here; the batch method fills it with the stored file name.
    appDataFileNameMap.put(theApplicationData, theParHostRedirectFileName);
    WTKeyedMap appDataToURLStrLstMap = getAlternativeURLs(appDataHolderMap, downloadFromMaster, signedURLs, appDataFileNameMap);
    Vector urlsForAppData = new Vector();
    // A null result (no preferred site) or a missing entry gives an empty vector.
    if(appDataToURLStrLstMap != null) {
      List urlStrLst = (List)appDataToURLStrLstMap.get(theApplicationData);
      if(urlStrLst != null)
        urlsForAppData.addAll(urlStrLst);
    }
    return urlsForAppData;
  }                                                     


  public static java.util.Vector getRedirectURLs(wt.content.ApplicationData theApplicationData,
                                                 wt.content.ContentHolder  theHolder)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException
  {
    // Signing on and no file name override.
    return getRedirectURLs( theApplicationData, theHolder, true, null );
  }

  public static java.util.Vector getRedirectURLs(wt.content.ApplicationData theApplicationData,
                                                 wt.content.ContentHolder  theHolder,
                                                 String theParHostRedirectFileName)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException
  {
      return getRedirectURLs( theApplicationData, theHolder, true, theParHostRedirectFileName );
  }

  private static java.util.Vector getRedirectURLs(wt.content.ApplicationData theApplicationData,
                                                  ContentHolder theHolder,
                                                  boolean sign,
                                                  String theParHostRedirectFileName)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{

  
    // Single-item variant of the alternative URL decision. It returns an empty vector for a local
    // master preferred site, checks the site principal's read access by switching the effective
    // principal, and creates at most one placeholder item. Unlike the batch method it never
    // appends the standard download URL.
    Vector vecStrForRedirect = new Vector();
    boolean contentFound = false;
  
   Site site = PreferencesModel.getCurrentPreferredSite();
    if (site == null)
    {
         logger.debug("preferred site should never be null");
         return null;
    }
    
    if (site.isLocalMaster()) {
      logger.debug("Found preferred site [" + site + "]. Returning empty vector.");
    }
    else
    {
      logger.debug("checking permissions for download");
      String completeFileName = theParHostRedirectFileName;
    if (completeFileName == null)
    {
      completeFileName = theApplicationData.getFileName();
    }
    
        WTPrincipal wtPrincipal = SessionHelper.getPrincipal();
        long userId = wtPrincipal == null ? -1 : PersistenceHelper.getObjectIdentifier(wtPrincipal).getId(); 
          
      Streamed streamedObj = null;
      try
      {
        // If the stream object cannot be reached, the application data is refreshed once and read
        // again; a second failure propagates.
        streamedObj = (Streamed) theApplicationData.getStreamData().getObject();
      }
      catch (Exception ex)
      {
          theApplicationData = (ApplicationData) PersistenceHelper.manager.refresh(theApplicationData);
        streamedObj = (Streamed) theApplicationData.getStreamData().getObject();
      }
      
      String status = null;
      try {
        status = SiteMonitor.getInstance().getSiteStatus(site.getUrl());
      } catch (Exception ex) {
        logger.error("error while getting site status", ex);
        }
  
          boolean isPreferredSiteAvailable = false;
        // The same availability rule as in the batch method: monitor status "OK" and not offline.
        if (status != null && status.equals("OK") && site.getStatus() != Site.OFFLINE) {
          isPreferredSiteAvailable = true;
          }
      
          Site streamedSite;
          if (streamedObj instanceof StreamData) {
            streamedSite = InterSvrComHelper.service.getLocalSite();
        } else {
            // Here the site is read through folder, vault and site rather than through the folder
            // cache.
            streamedSite = ((StoredItem) streamedObj).getFolder().getVault().getSite();
        }
  
          long folderId = -1;
          String classname = null;
          String directFileName = null;
          long riid = -1;
          
        if (isPreferredSiteAvailable) {
        if (streamedSite.equals(site)) {
          logger.debug("i/p content already at preferred site and pref site is available. So creating direct url for content");
              StoredItem storedObj = (StoredItem) streamedObj;
              ObjectIdentifier folderOid = (ObjectIdentifier) storedObj.getFolderReference().getKey();
              
              // Checking if some mounts for the current parent folder are not valid
            if( (StandardFvService.isAnyMountNotValid(folderOid, false)) ){
                logger.debug("current item cannot be used for direct url - some mounts invalid");
              } 
              else {
                String directObjContentAsString = storedObj.getName();
                directFileName = directObjContentAsString;
                contentFound = true;
                
                folderId = folderOid.getId();
                classname = folderOid.getClassname();
                
                if (storedObj instanceof ReplicatedItem)
                {
                  riid = PersistenceHelper.getObjectIdentifier(storedObj).getId();
            }
        }
      }
      else {
          logger.debug("finding if content exists at preferred site");
            
            String streamObjClassname = ((ObjectIdentifier) theApplicationData.getStreamData().getKey()).getClassname();
            boolean getFVRowData = true;
            // Content held as a mastered-on-replica item is matched against replicated items only;
            // other content also against vault items.
            if (streamObjClassname.equals(MasteredOnReplicaItem.class.getName()))
      {
              getFVRowData = false;
        }
      
          Object[] contentIDArray = getItemsAtPreferredSite(site, theApplicationData.getStreamId(), getFVRowData, false, false);
          if(contentIDArray != null) {
            directFileName = StoredItem.buildFileName(((java.math.BigDecimal)contentIDArray[2]).longValue());
            contentFound = true;
            logger.debug("item found for direct url at preferred site");
              folderId = ((java.math.BigDecimal)contentIDArray[4]).longValue();
              classname = (String)contentIDArray[3];
              if(contentIDArray[0].equals(ReplicatedItem.class.getName()))
              {
                riid = ((java.math.BigDecimal)contentIDArray[1]).longValue();
          }
        }
      }
      }
      else {
        logger.debug("Preferred Site : " + site.getName() + " seems to be down");
      }
 
      Site targetSite = site;
    
      boolean bAdHocCaching = false;
      long vaultId = 0;
      ReplicaVault replicaVault = null;
  
      String pipe = null;
      if (StandardInterSvrComService.compressContentFor(site.getUrl())) {
        pipe = "GZIPHttpPipe";
      }
      else {
          pipe = "HttpPipe";
      }
  
      String actualContentPullURL = null;
      ReplicatedItem ri = null;
      
      if (!contentFound) {
        logger.debug("item not found at preferred site. try adhoc caching or direct url from proximity site");
      if( isPreferredSiteAvailable && MasterProperties.REPLICA_TO_REPLICA_CACHING ){
        
          // For adhoc caching, ensure that item eligible for adhoc caching AND
          // the site principal has access to read the content
              QueryResult queryResult = PersistenceServerHelper.manager.expand(site, "principal", SiteToSitePrincipalLink.class, false);
          boolean noAccess = true;
          if (queryResult.hasMoreElements()) {
                WTPrincipal wtPrinciple = ((SiteToSitePrincipalLink) queryResult.nextElement()).getPrincipal();
                // Access is tested as the site principal with enforcement on; the finally block
                // restores enforcement and the effective principal in that order.
                WTPrincipal oldSubject = SessionContext.setEffectivePrincipal(wtPrinciple);
                boolean oldFlagState = SessionServerHelper.manager.setAccessEnforced( true );
                try
                {
                  logger.debug("Set accessEnforced to true. Previous value - " + oldFlagState);
                  noAccess = ! AccessControlHelper.manager.hasAccess( theHolder, AccessPermission.READ);
            } finally
                {
                  SessionServerHelper.manager.setAccessEnforced( oldFlagState );
                  logger.debug("Reset accessEnforced to value - " + oldFlagState);
                  
                SessionContext.setEffectivePrincipal( oldSubject );
                }
            }
          if (!noAccess) {
              //we need to check for positive value of flag to enable caching
              bAdHocCaching = ( MasterProperties.ADHOC_CACHING_FLAG > 0 );
              
              // Caching is switched on by the flag alone, but a vault is only sought for files at
              // or above the size threshold. Example: with a positive flag and a file below the
              // threshold, bAdHocCaching is set true, replicaVault stays null, ri stays null, and
              // the test below switches caching back off.
              if( theApplicationData.getFileSize() >= FvProperties.FILE_SIZE_THRESHOLD ) {
              // Will find the existing ReplicaVault and create a ReplicatedItem
              ContentHolder contentHolder = theHolder;
                  if (bAdHocCaching)
                  {
                    // The holder found through the holder-to-content link, if any, replaces the
                    // given holder for the vault lookup only.
                    QueryResult qResult = PersistenceHelper.manager.navigate(theApplicationData, "theContentHolder", HolderToContent.class);
              if (qResult.hasMoreElements())
              {
                contentHolder = (ContentHolder) qResult.nextElement();
              }
                    replicaVault = StandardMasterService.getVaultForCaching( site, contentHolder );
                  }
              }
              
              if( replicaVault != null ){
                logger.debug("vault found for adhoc caching");
                vaultId = PersistenceHelper.getObjectIdentifier(replicaVault).getId();
                logger.debug("get pull url of actual content");
                actualContentPullURL = getURLOfContentSite(theApplicationData, theHolder, site, pipe);
  
                if (actualContentPullURL != null) {
                  logger.debug("pull url available so will create a placeholder replicated item for adhoc pull");
                    ri = getReplicatedItem(replicaVault, theApplicationData);
                }
              }
              // Without a placeholder item there is no indirect URL, so the proximity fallback
              // below runs.
              if (ri == null) {
                bAdHocCaching = false;
                logger.debug("no adhoc caching possible");
                }
              else if (ri.getPersistInfo() != null)
              {
                riid = ri.getPersistInfo().getObjectIdentifier().getId();
                logger.debug("ReplicatedItem Id available: " + riid);
          }
        }
      }
      
      // Reached when caching is off for any reason, including when replica-to-replica caching is
      // disabled or the preferred site is down.
      if(!bAdHocCaching) {
            logger.debug("adhoc caching not possible - so will try direct url");
            Object[] proximityData = getAvailableSiteProximityData(theApplicationData, theHolder, site, false);
            if (proximityData != null)
            {
              targetSite = (Site) proximityData[0];
              folderId = ((java.math.BigDecimal)proximityData[5]).longValue();
              classname = (String) proximityData[4];
              
              if (folderId != -1)
              {
                directFileName = StoredItem.buildFileName(((java.math.BigDecimal)proximityData[3]).longValue());
                contentFound = true;
                
                if(proximityData[1].equals(ReplicatedItem.class.getName()))
                {
                  riid = ((java.math.BigDecimal)proximityData[2]).longValue();
                }
              }
              else
              {
                logger.debug("proximity object is stream data - no direct url for stream data");
              }
            }
            else
            {
              logger.debug("using existing item itself for direct download if possible");
              
              if (streamedObj instanceof StoredItem)
              {
                StoredItem storedObj = (StoredItem) streamedObj;
                ObjectIdentifier folderOid = (ObjectIdentifier) storedObj.getFolderReference().getKey();
                
                // Checking if some mounts for the current parent folder are not valid
                if (StandardFvService.isAnyMountNotValid(folderOid, false))
          {
                  logger.debug("current item cannot be used for direct url - some mounts invalid");
          }
          else
          {
                  logger.debug("providing direct url from i/p item");
                  targetSite = streamedSite;
                  String directObjContentAsString = storedObj.getName();
                  directFileName = directObjContentAsString;
                  contentFound = true;
                  
                  folderId = folderOid.getId();
                  classname = folderOid.getClassname();
                  
                  if (storedObj instanceof ReplicatedItem)
                  {
                    riid = PersistenceHelper.getObjectIdentifier(storedObj).getId();
            }
          }
        }
      }
        }
      }
      
      // The mime type is read before the decision, even when no URL will be built.
      String mimeType = ContentServerHelper.service.getMimeType( theApplicationData );
      if (!contentFound && !bAdHocCaching) {
        logger.debug("no direct url or indirect url available for replica site");
        }
      else
      {
        // The access check runs only when a URL will be built.
        checkDownloadAccess(theHolder, theApplicationData, null);
      
        if(contentFound) {

        vecStrForRedirect.addElement( buildURL2DownloadContent( getSiteURL(targetSite),
              (targetSite.isLocalMaster()) ? SIGNED_DIRECT_MASTER_DOWNLOAD_CLASS : DOWNLOAD_HELPER_CLASS,
              (targetSite.isLocalMaster()) ? SIGNED_DIRECT_MASTER_DOWNLOAD_METHOD : DOWNLOAD_REPLICA_METHOD,
                                                                        userId,
                                                                        PersistenceHelper.getObjectIdentifier(theApplicationData).getId(),
            folderId,
            classname,
                                                                        completeFileName,
                                                                        directFileName,
                                                                        mimeType,
                                                                        sign,
                                                                        theApplicationData.getFileSize(),
                                                                        riid));
        }
        else {
          logger.debug("creating indirect download url");
          // ri is non-null here because bAdHocCaching stays true only after a placeholder item was
          // created.
          String fileName = String.valueOf( ri.getUniqueSequenceNumber() );
          String theURL = buildURL2DownloadContent( getSiteURL(site),
                                                                   DOWNLOAD_HELPER_CLASS,
                                                                   "doIndirectDownLoad",
                                                                   userId,
                                                                   PersistenceHelper.getObjectIdentifier(theApplicationData).getId(),
                                                                   vaultId,
                                                                   completeFileName,
                                                                   fileName,
                                                                   mimeType,
                                                                   new EncodingConverter().encode( actualContentPullURL ),
                                                                   pipe,
                                                                   sign,null,null,bAdHocCaching,
                                                                   theApplicationData.getFileSize(),
                                                                   riid);
          logger.debug(" URL of Preferred Site is = " + theURL);
          vecStrForRedirect.add(theURL);
  
          // Queue the holder for predictive caching on the replica vault
          ObjectReference vr =  ObjectReference.newObjectReference(replicaVault);
          ObjectReference hr = ObjectReference.newObjectReference(theHolder);
          ArrayList listA = new ArrayList();
          listA.add(hr);
          // Queues the single holder for predictive caching on the vault just used.
          MasterServerHelper.service.queuePredictiveCaching(vr, listA, false);
        }
      }
  
     // The read event is dispatched only when a URL was produced.
     if(vecStrForRedirect.size() > 0) {
 
		   try {
			   ContentHelper.service.dispatchReadContentEvent(theHolder, theApplicationData);
		   } catch (WTPropertyVetoException e) {
			   throw new WTException(e);
		   }
               }
	 }
    return vecStrForRedirect;
  }
 
  private static MasteredOnReplicaDescriptor getMasteredOnReplicaDescriptor( Site theSite,
                                                                             long theStreamId)
      throws WTException {

    // Finds a mastered-on-replica item with this stream id in a vault of the given site that is
    // flagged for mastered items. Access enforcement is off for the query and restored afterwards.
    // Only the first row is read, and a descriptor is returned only when that item is not local;
    // otherwise the result is null.
    MasteredOnReplicaDescriptor theDescr = null;
    QuerySpec  qs = new QuerySpec();
    qs.setAdvancedQueryEnabled(true);
    int idxTheMORItem = qs.appendClassList( MasteredOnReplicaItem.class, true);
    int idxTheReplicaFolder = qs.appendClassList( ReplicaFolder.class, true);
    int idxTheReplicaVault = qs.appendClassList( ReplicaVault.class, false);

    qs.appendWhere( new SearchCondition( MasteredOnReplicaItem.class, "streamId", "=", theStreamId) , idxTheMORItem, -1);
    qs.appendAnd();
    qs.appendWhere( new SearchCondition( MasteredOnReplicaItem.class, "folderReference.key.id", ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id") , idxTheMORItem, idxTheReplicaFolder);
    qs.appendAnd();
    qs.appendWhere( new SearchCondition( ReplicaFolder.class, "vaultReference.key.id", ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id") , idxTheReplicaFolder, idxTheReplicaVault);
    qs.appendAnd();
    qs.appendWhere( new SearchCondition( ReplicaVault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(theSite).getId()) , idxTheReplicaVault, -1);
    qs.appendAnd();
    qs.appendWhere( new SearchCondition( ReplicaVault.class, "forMasteredItems", "TRUE"), idxTheReplicaVault, -1);

    boolean enforceOff = SessionServerHelper.manager.setAccessEnforced(false);
    try{

      QueryResult qr = PersistenceHelper.manager.find( qs);
      if( qr.hasMoreElements()){
        Object[] objs = (Object[])qr.nextElement();
        MasteredOnReplicaItem theMORItem = (MasteredOnReplicaItem)objs[idxTheMORItem];
        if( theMORItem.isLocal() == false){
          ReplicaFolder theReplicaFolder = (ReplicaFolder)objs[idxTheReplicaFolder];
          theDescr = new MasteredOnReplicaDescriptor();
          theDescr.folderId = PersistenceHelper.getObjectIdentifier(theReplicaFolder).getId();
          theDescr.replicaFileName = theMORItem.getName();
        }
      }
    }finally{
      SessionServerHelper.manager.setAccessEnforced(enforceOff);
    }

    return theDescr;
  }

  public static URL getPreferredURL( ApplicationData theApplicationData,
                                     ContentHolder  theHolder,
                                     boolean downloadFromMaster)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{
    // No file name override.
    return getPreferredURL( theApplicationData, theHolder, downloadFromMaster, (String)null);
  }
  
  public static WTKeyedMap getPreferredURL( WTValuedMap appDataHolderMap,
                                                              boolean downloadFromMaster)
      throws wt.query.QueryException, wt.util.WTException, java.io.IOException
  {
    // No file name map; the batch method uses each application data's stored name.
    return getPreferredURL(appDataHolderMap, downloadFromMaster, null);
  }
  
  
  public static URL getPreferredURL( ApplicationData theApplicationData,
                                     ContentHolder  theHolder,
                                     String theParHostRedirectFileName)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{

    // Download from master stays on.
    return getPreferredURL( theApplicationData, theHolder, true, theParHostRedirectFileName);
  }
  
  
  public static URL getPreferredURL( ApplicationData theApplicationData,
                                     ContentHolder  theHolder,
                                     boolean downloadFromMaster,
                                     String theParHostRedirectFileName)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException {
    
    // Null input gives a null URL.
    if ((theApplicationData == null) || (theHolder == null)) {
        return null;
    }
  
    WTValuedMap appDataHolderMap = new WTValuedHashMap();
    appDataHolderMap.put(theApplicationData, theHolder);
    WTKeyedMap appDataFileNameMap = new WTKeyedHashMap();
    appDataFileNameMap.put(theApplicationData, theParHostRedirectFileName);
    WTKeyedMap appDataToURLMap = getPreferredURL(appDataHolderMap, downloadFromMaster, appDataFileNameMap);
    URL preferredURLForAppData = null;
    if(appDataToURLMap != null) {
      // The value is a URL object, unlike the string lists returned by the alternative URL
      // methods.
      preferredURLForAppData = (URL)appDataToURLMap.get(theApplicationData);
    }
    return preferredURLForAppData;
  }
  
  
  public static WTKeyedMap getPreferredURL( WTValuedMap appDataHolderMap,
                                                              boolean downloadFromMaster,
                                                              WTKeyedMap appDataFileNameMap)
      throws wt.query.QueryException, wt.util.WTException, java.io.IOException
  {
    // For each application data, returns the first alternative URL as a URL object, or, when none
    // exists, the standard download URL after an access check. Returns null for a null or empty
    // input map.
    logger.debug("getPreferredURL: Filename passed is - " + appDataFileNameMap);
    
    if ((appDataHolderMap == null) || (appDataHolderMap.size() == 0)) {
      return null;
    }
    
    WTKeyedMap appDataToURLStrMap = new WTKeyedHashMap();
    
    // URLs are always requested signed here.
    WTKeyedMap appDataToURLMap = getAlternativeURLs(appDataHolderMap, downloadFromMaster, true, appDataFileNameMap);
    
    if (appDataToURLMap == null)
      {
        appDataToURLMap = new WTKeyedHashMap();
      }
      
    WTKeyedMap appDataToPrefURLMap = new WTKeyedHashMap();
      
      Set entrySet = appDataHolderMap.entrySet();
      for (Object item : entrySet)
      {
        WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) item;
        ContentHolder holderObj = (ContentHolder)entry.getValueAsPersistable();
        ApplicationData appDataObj = (ApplicationData)entry.getKeyAsPersistable();
        List urlStrLst = (List) appDataToURLMap.get(appDataObj);
        URL preferredURL = null;
        if (urlStrLst != null && urlStrLst.size() > 0) {
      // Only the head of the list is used; the appended fallbacks are ignored.
      preferredURL = new URL((String) urlStrLst.get(0));
          appDataToPrefURLMap.put(appDataObj, preferredURL);
      }
        else
        {
          // No direct or indirect url for the current application data,
          // so the regular download url is put into the return map
          logger.debug("getPreferredURL: no URL's obtained from getAlternativeURL's. using getDownloadURL");
          checkDownloadAccess(holderObj, appDataObj, null);
          // The user file name is taken from the map when one was given, otherwise null is passed.
          preferredURL = ContentHelper.getDownloadURL(holderObj, appDataObj, false, (appDataFileNameMap != null) ? (String) appDataFileNameMap.get(appDataObj) : null);
          appDataToPrefURLMap.put(appDataObj, preferredURL);
      }
      }
      
      // The map is never null here, and for a non-empty input it has an entry per application
      // data, so this returns null only in cases already excluded above.
      if (appDataToPrefURLMap == null || appDataToPrefURLMap.size() == 0) {
        return null;
      }
      
      return appDataToPrefURLMap;
    }
  
   
  public static WTKeyedMap getSignedDirectMasterURL(WTValuedMap appDataHolderMap, WTKeyedMap usersFileNameMap)
    throws wt.query.QueryException, wt.util.WTException, java.io.IOException{
    
    // Gathers, for each application data, what a direct master URL needs: for a local vault item
    // or mastered-on-replica item its folder and stored name, otherwise folder -1 so that the
    // internal method looks the content up on the local site by stream id.
    Map<ApplicationData, Long> appDataItemIdMap = new HashMap<>();
    Map<ApplicationData, String> appDataFvItemClassnameMap = new HashMap<>();
    Map<ApplicationData, String> appDataOriginalContentMap = new HashMap<>();
    Map<ApplicationData, Boolean> appDataItemNotMasteredMap = new HashMap<>();
    Map<ApplicationData, Long> appDataToReplicatedIdMap = new HashMap<>();
    
    WTPrincipal wtPrincipal = SessionHelper.getPrincipal();
    long userId = wtPrincipal == null ? -1 : PersistenceHelper.getObjectIdentifier(wtPrincipal).getId();
    
    if(appDataHolderMap != null) {
      // Inflates without refresh, so a stream data failure is thrown as a WTException instead of
      // being retried.
      inflateStreamData(appDataHolderMap.wtKeySet(), false);
      Collection directMasterSet = appDataHolderMap.wtKeySet().persistableCollection();
      for (Object obj : directMasterSet)
      {
        ApplicationData appData = (ApplicationData) obj;
        
        Streamed streamObj = (Streamed) appData.getStreamData().getObject();
        
        long folderId = -1;
      String classname = null;
      String originalContent= "";
      // Only local vault items and mastered-on-replica items supply their folder directly; stream
      // data and remote items keep -1 and an empty name.
      if( streamObj.isLocal() && (streamObj instanceof FvItem || streamObj instanceof MasteredOnReplicaItem) ){
          StoredItem storedObj = (StoredItem)streamObj;
          folderId = ((ObjectIdentifier) storedObj.getFolderReference().getKey()).getId();
          classname = ((ObjectIdentifier) storedObj.getFolderReference().getKey()).getClassname();
          originalContent = StoredItem.buildFileName( storedObj.getUniqueSequenceNumber() );  // for redirect
        }
        
        // False only for mastered-on-replica items; it picks which item types are searched for a
        // replacement copy.
        Boolean notMastered = streamObj instanceof MasteredOnReplicaItem ? false : true;
        
        appDataItemIdMap.put(appData, folderId);
        appDataFvItemClassnameMap.put(appData, classname );
        appDataOriginalContentMap.put(appData, originalContent);
        appDataItemNotMasteredMap.put(appData, notMastered);
        // The replicated item id starts at -1 and is set only if a replacement copy turns out to
        // be a replicated item.
        appDataToReplicatedIdMap.put(appData, -1l);
    }
    }
    // A null input map skips the loop and is passed on, and the internal method then returns null.
    return getSignedDirectMasterURLInternal(appDataHolderMap, appDataItemIdMap, appDataFvItemClassnameMap, appDataOriginalContentMap, userId, appDataItemNotMasteredMap, true, usersFileNameMap, appDataToReplicatedIdMap);
    
  }

  
  public static String getSignedDirectMasterURL(ApplicationData theApplicationData, ContentHolder theHolder, String origFileName)
      throws wt.query.QueryException, wt.util.WTException,
      java.io.IOException
  {
    // Wraps the single item in maps and reads its URL back out; null when the item has no local
    // copy.
    WTValuedMap theMap = new WTValuedHashMap();
    WTKeyedMap origFileNameMap = new WTKeyedHashMap();
    theMap.put(theApplicationData, theHolder);
    origFileNameMap.put(theApplicationData,origFileName);
    WTKeyedMap mapReturned = getSignedDirectMasterURL(theMap,origFileNameMap);
    String theURLStr = null;
    if(mapReturned != null) {
      theURLStr = (String)mapReturned.get(theApplicationData);
    }

    return theURLStr;
  }

  
  private static void checkDownloadAccess(ContentHolder theHolder, ApplicationData theApplicationData, WTValuedMap appDataContentHolderMap) throws WTException
  {
    // Wraps a single pair in a map for the batch access check.
    Map theMap = new HashMap();
    theMap.put(theApplicationData, theHolder);
    ContentDownloadAccessHelper.checkDownloadAccess(theMap, appDataContentHolderMap);
  }

  
  private static WTKeyedMap getSignedDirectMasterURLInternal(WTValuedMap appDataHolderMap,
       Map<ApplicationData,Long> appDataItemIdMap,
      Map<ApplicationData,String> appDataFvItemClassnameMap,
      Map<ApplicationData,String> appDataOriginalContentMap,
      long userId,
      Map<ApplicationData,Boolean> appDataItemNotMasteredMap,
      boolean checkForDownloadAccess,
      WTKeyedMap usersFileNameMap,
      Map<ApplicationData, Long> appDataToReplicatedIdMap)
      throws wt.query.QueryException, wt.util.WTException
  {
    // For each application data with a known folder, or with a usable copy found on the local site
    // by stream id, builds a signed direct download URL aimed at the local site. Content with
    // neither gets a null value in the returned map. The read event is dispatched, and access
    // optionally checked, for the resolvable items before the URLs are built.
    if ((appDataHolderMap == null) || (appDataHolderMap.isEmpty()))
    {
      return null;
    }
    
    WTKeyedMap appDataToURLMap = new WTKeyedHashMap();
    
    Site localSite = InterSvrComHelper.service.getLocalSite();
    
    if (usersFileNameMap == null)
    {
      usersFileNameMap = new WTKeyedHashMap();
    }
    
    Map<ApplicationData, Boolean> appDataToItemFoundFlagMap = new HashMap<>();
    List<ApplicationData> appDataLstWithoutFolderId = new ArrayList<>();
    Set appDataHolderEntrySet = appDataHolderMap.entrySet();
    for (Object item : appDataHolderEntrySet)
    {
      WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) item;
      ApplicationData appData = (ApplicationData) entry.getKeyAsPersistable();
      
      // The id map must hold an entry for every key, because the unboxing comparison fails on a
      // missing entry.
      if(appDataItemIdMap.get(appData) != -1)
      {
        appDataToItemFoundFlagMap.put(appData, true);
      }
      else
      {
        appDataToItemFoundFlagMap.put(appData, false);
        appDataLstWithoutFolderId.add(appData);
      }
    }

    
    Map<Boolean, List<Long>> streamIdsLstForSite = new HashMap<>();
    // Content still without a folder is grouped by the not-mastered flag, which decides whether
    // vault items are searched in addition to replicated items.
    for (ApplicationData appData : appDataLstWithoutFolderId)
    {
      logger.debug("trying to find if any other StoredItem with same stream id present on master");
      Boolean notMasteredFlag = appDataItemNotMasteredMap.get(appData);
      List<Long> streamIdsLst_for_notMasteredFlag = streamIdsLstForSite.get(notMasteredFlag);
      if(streamIdsLst_for_notMasteredFlag == null)
      {
        streamIdsLst_for_notMasteredFlag = new ArrayList<>();
        streamIdsLstForSite.put(notMasteredFlag, streamIdsLst_for_notMasteredFlag);
      }
      streamIdsLst_for_notMasteredFlag.add(new Long(appData.getStreamId()));
    }
    
    Map<Long, Object[]> streamIdToItemsArrMap = new HashMap<>();
    Map<Long, Object[]> streamIdToItemsArrMapForPlainRI = null;
    
    // A group may be absent, giving a null list, which getItemsAtPreferredSite answers with an
    // empty map.
    streamIdToItemsArrMapForPlainRI = getItemsAtPreferredSite(localSite, streamIdsLstForSite.get(false), false, false, false);
    streamIdToItemsArrMap.putAll(streamIdToItemsArrMapForPlainRI);
    
    Map<Long, Object[]> streamIdToItemsArrMapForMoreRI = getItemsAtPreferredSite(localSite, streamIdsLstForSite.get(true), true, false, false);
    streamIdToItemsArrMap.putAll(streamIdToItemsArrMapForMoreRI);
    
    for (ApplicationData appData : appDataLstWithoutFolderId)
    {
      Object[] stringArray = streamIdToItemsArrMap.get(new Long(appData.getStreamId()));
      if(stringArray != null)
      {
    	  // The replacement copy's file name, folder and, for replicated items, id replace the
    	  // defaults.
    	  String contentName = StoredItem.buildFileName(((java.math.BigDecimal)stringArray[2]).longValue());
          long folderId = ((java.math.BigDecimal)stringArray[4]).longValue();
          String classname = (String)stringArray[3];
        
        logger.debug("item found for direct url at preferred site");
        if(stringArray[0].equals(ReplicatedItem.class.getName()))
        {
      	long riID = ((java.math.BigDecimal)stringArray[1]).longValue();
      	appDataToReplicatedIdMap.put(appData, riID);
        }
        
        appDataOriginalContentMap.put(appData, contentName);
        appDataItemIdMap.put(appData, folderId);
        appDataFvItemClassnameMap.put(appData, classname);
        appDataToItemFoundFlagMap.put(appData, true);
      }
    }
    
    // Application data for which a direct URL can be generated.
    Map<ApplicationData, ContentHolder> appDataHolderMapForAccessibleHolders = new HashMap<>();
    // The found flags are reused as the flags for URL generation; this is the same map object, not
    // a copy.
    Map<ApplicationData, Boolean> appDataToAccessFlagMap = appDataToItemFoundFlagMap;
    for (Map.Entry<ApplicationData, Boolean> tempMapEntry : appDataToAccessFlagMap.entrySet())
    {
      boolean hasAccess = tempMapEntry.getValue();
      ApplicationData appData = tempMapEntry.getKey();
      if(hasAccess)
      {
        ContentHolder theContentHolder = (ContentHolder)appDataHolderMap.getPersistable(appData);
        appDataHolderMapForAccessibleHolders.put(appData, theContentHolder);
      }
      else
      {
        if (logger.isDebugEnabled())
        {
        logger.debug("RedirectDownload.getSignedDirectMasterURLInternal: AppData id["+ PersistenceHelper.getObjectIdentifier(appData).getId()+"]. Cannot generate URL!! No local vault data found!!!");
      }
        // Unresolved content keeps an explicit null value, so callers can tell it apart from
        // content they did not ask about.
        appDataToURLMap.put(appData, null);
      }
    }
    
    try
    {
      logger.debug("throw read content event");
      // The read event precedes the access check, and both cover only resolvable content.
      ContentHelper.service.dispatchReadContentEvent(appDataHolderMapForAccessibleHolders);
    }
    catch (WTPropertyVetoException wtve)
    {
      throw new WTException(wtve);
    }
    
    if (checkForDownloadAccess)
    {
      ContentDownloadAccessHelper.checkDownloadAccess(appDataHolderMapForAccessibleHolders, null);
    }
    
    for (Map.Entry<ApplicationData, Boolean> tempMapEntry : appDataToAccessFlagMap.entrySet())
    {
      boolean hasAccess = tempMapEntry.getValue();
      ApplicationData appData = tempMapEntry.getKey();
      if(hasAccess)
      {
        // A missing user file name falls back to the stored file name of the application data.
        String usersFileName = (String) usersFileNameMap.get(appData);
        if (usersFileName == null)
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("getSignedDirectMasterURLInternal: original filename not passed. obtain from appdata.");
          }
          usersFileName = appData.getFileName();
        }
        
      String mimeType = ContentServerHelper.service.getMimeType( appData );
        long folderId = appDataItemIdMap.get(appData).longValue();
        String originalContent = appDataOriginalContentMap.get(appData);
        String classname = appDataFvItemClassnameMap.get(appData);
        long riid = appDataToReplicatedIdMap.get(appData).longValue();
        
        // Always signed and always aimed at the local site's gateway, whichever site name the
        // preference says.
        String masterName = buildURL2DownloadContent( getSiteURL(InterSvrComHelper.service.getLocalSite()),
      		  												StandardMasterService.class.getName(),
      		  												SIGNED_DIRECT_MASTER_DOWNLOAD_METHOD,
                                                                        													userId,
                                                                        													PersistenceHelper.getObjectIdentifier(appData).getId(),
                                                                        													folderId,
                                                                        													classname,
                                                                        													usersFileName,
                                                                        													originalContent,
                                                                        													mimeType,
                                                                        													true,
                                                                        													appData.getFileSize(),
                                                                        													riid);
        // Stored as a string; callers that want a URL object convert it themselves.
        appDataToURLMap.put(appData, masterName);
      }
    }
    
    return appDataToURLMap;
  }
  
  
  private static String getSignedDirectMasterURLInternal(ApplicationData theApplicationData,
      ContentHolder theHolder,
      long folderId,
      String classname,
      String originalContent,
      long userId,
      boolean not_mastered,
      boolean checkForDownloadAccess,
      String usersFileName, long riid)
    throws wt.query.QueryException, wt.util.WTException{

    // Wraps the single item's values in one-entry maps for the batch method and returns its URL,
    // or null.
    WTValuedMap appDataHolderMap = new WTValuedHashMap();
    appDataHolderMap.put(theApplicationData, theHolder);
    
    Map<ApplicationData, Long> appDataItemIdMap = new HashMap<>();
    appDataItemIdMap.put(theApplicationData, folderId);

    Map<ApplicationData, String> appDataFvItemClassnameMap = new HashMap<>();
    appDataFvItemClassnameMap.put(theApplicationData, classname);

    Map<ApplicationData, String> appDataOriginalContentMap = new HashMap<>();
    appDataOriginalContentMap.put(theApplicationData, originalContent);

    Map<ApplicationData, Boolean> appDataItemNotMasteredMap = new HashMap<>();
    appDataItemNotMasteredMap.put(theApplicationData, not_mastered);

    WTKeyedMap usersFileNameMap = new WTKeyedHashMap();
    usersFileNameMap.put(theApplicationData, usersFileName);
    
    Map<ApplicationData, Long> appDataToReplicatedIdMap = new HashMap<>();
    appDataToReplicatedIdMap.put(theApplicationData, riid);

    WTKeyedMap appDataToURLMap = getSignedDirectMasterURLInternal(appDataHolderMap, appDataItemIdMap, appDataFvItemClassnameMap, appDataOriginalContentMap, userId, appDataItemNotMasteredMap, checkForDownloadAccess, usersFileNameMap, appDataToReplicatedIdMap);
    
    String masterName = null;
    if(appDataToURLMap != null) {
      masterName = (String)appDataToURLMap.get(theApplicationData);
    }
    
    return masterName;
    }
  
  
  /**
   * Gets the application data HTTP download URLs map for supplied persistables
   * @param appDataHolderMap content holder to app data map
   * @return app data to download URL string map
   * @throws WTException WTException
   */
  public static WTKeyedMap getApplicationDataHTTPURLs( WTKeyedMap appDataHolderMap/*HolderToContentMap*/)
      throws WTException
  {
    // Passes no stream map, so one is built when the preferred site is the master.
    return getApplicationDataHTTPURLs(appDataHolderMap, null);
  }
  
  
  /**
   * Gets the application data HTTP download URLs map for supplied persistables
   * @param appDataHolderMap content holder to app data map
   * @param contentToStream app data to stream map
   * @return app data to download URL string map
   * @throws WTException WTException
   */
  public static WTKeyedMap getApplicationDataHTTPURLs(WTKeyedMap appDataHolderMap/*HolderToContentMap*/, WTValuedHashMap contentToStream)
    throws WTException
  {
    // The input map goes from each holder to a collection of its content items. When the preferred
    // site name equals the master site name, content is resolved to signed direct master URLs or,
    // failing that, to standard download URLs; otherwise every application data gets a view
    // content URL. Content items that are not application data are skipped.
    String preferredSiteName = PreferencesModel.getCurrentPreferredSiteName();
    boolean isLocalMaster = false;
    
    if (preferredSiteName != null && preferredSiteName.equals(PreferencesModel.getMasterSiteName()))
    {
      isLocalMaster = true;
    }
    
    if(appDataHolderMap == null || appDataHolderMap.isEmpty())
    {
      // An empty input returns the shared empty map, not a new map the caller may fill.
      return CollectionsHelper.EMPTY_KEYED_MAP;
    }
    
    if(contentToStream == null)
    {
      if(isLocalMaster)
      {
        // Built only for a master preferred site: application data whose stream object class is a
        // vault item or a mastered-on-replica item map to that stream's object identifier.
        contentToStream = new WTValuedHashMap(appDataHolderMap.size());
        
        Collection holderSet = appDataHolderMap.values();
        for (Object item : holderSet) {
          WTCollection wTCollection = (WTCollection) item;
          Iterator wtIterator = wTCollection.persistableIterator();
          while (wtIterator.hasNext()) {
            ContentItem contentItem = (ContentItem) wtIterator.next();
            if (contentItem instanceof ApplicationData) {
              ObjectIdentifier foid = (ObjectIdentifier) ((ApplicationData) contentItem).getStreamData().getKey();
              
              Class classObj = null;
      try
      {
                // A stream class name that cannot be loaded aborts the call with a WTException.
                classObj = Class.forName(foid.getClassname());
      }
      catch (ClassNotFoundException ex)
      {
        throw new WTException(ex);
      }
      
                if (FvItem.class.isAssignableFrom(classObj) || MasteredOnReplicaItem.class.isAssignableFrom(classObj))
        {
                  contentToStream.put(contentItem, foid);
        }
        }
      }
    }
      }
    }
    
    
    Site currentSite = null;
    if (isLocalMaster)
    {
      currentSite = InterSvrComHelper.service.getLocalSite();
      
      Map<ApplicationData, ContentHolder> map = new HashMap<>();
      Set keySet = appDataHolderMap.entrySet();
      for (Object item : keySet)
      {
        WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry) item;
        ContentHolder holderObj = (ContentHolder) entry.getKeyAsPersistable();
        WTCollection appDataCollection = (WTCollection) entry.getValue();
        Iterator appDataIter = appDataCollection.persistableIterator();
        while(appDataIter.hasNext())
        {
          ContentItem contentItem = (ContentItem) appDataIter.next();
        if (contentItem instanceof ApplicationData)
        {
            map.put((ApplicationData) contentItem, holderObj);
          }
        }
        
      }
      // Access is checked here for all application data, which is why the internal URL method
      // below is called with its own check off.
      ContentDownloadAccessHelper.checkDownloadAccess(map, null);
      
    }

    Map<ApplicationData,Boolean> appDataLocalFlagMap = new HashMap<>();
    Map<ApplicationData,Long> appDataLocalFolderIdMap = new HashMap<>();
    Map<ApplicationData,String> appDataLocalFvItemClassnameMap = new HashMap<>();
    Map<ApplicationData,String> appDataOriginalContentMap = new HashMap<>();
    WTKeyedHashMap appDataURLStrMap = new WTKeyedHashMap(appDataHolderMap.size());
    
    
    WTValuedMap appDataVaultMapForLoggedInUser = new WTValuedHashMap();
    WTValuedMap appDataHolderMapForAccessibleHolders = new WTValuedHashMap();
    Map<ApplicationData, Long> appDataToReplicatedIdMap = new HashMap<>();
    
    WTPrincipal wtPrincipal = SessionHelper.getPrincipal();
    long userId = wtPrincipal == null ? -1 : PersistenceHelper.getObjectIdentifier(wtPrincipal).getId();

    Set appDataHolderMapEntrySet = appDataHolderMap.entrySet();
    for (Object item : appDataHolderMapEntrySet)
    {
      WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry) item;
      ContentHolder holderObj = (ContentHolder) entry.getKeyAsPersistable();
      WTCollection appDataCollection = (WTCollection) entry.getValue();
      Iterator appDataIter = appDataCollection.persistableIterator();
      while(appDataIter.hasNext())
      {
        ContentItem contentItem = (ContentItem) appDataIter.next();
      if (contentItem instanceof ApplicationData)
      {
        ApplicationData appData = (ApplicationData) contentItem;
        if (isLocalMaster)
        {
            long folderId = -1;
          String classname = null;
          String originalContent="";
            long riid = -1;
            boolean itemFound = false;
          // Application data without a stream map entry get null here and are then looked up by
          // stream id.
          StoredItem storedObj = (StoredItem)contentToStream.getPersistable(appData);
            if(storedObj != null && storedObj.isLocal() )
          {
              itemFound = true;
            folderId = ((ObjectIdentifier) storedObj.getFolderReference().getKey()).getId();
            classname = ((ObjectIdentifier) storedObj.getFolderReference().getKey()).getClassname();
            originalContent = StoredItem.buildFileName( storedObj.getUniqueSequenceNumber() );  // for redirect
            }
            appDataLocalFolderIdMap.put(appData, new Long(folderId));
            appDataLocalFvItemClassnameMap.put(appData, classname);
            appDataOriginalContentMap.put(appData, originalContent);
            appDataLocalFlagMap.put(appData, new Boolean(itemFound));
            
            // Every application data is collected here; with a non-master preferred site this map
            // becomes the input of the view URL call.
            appDataHolderMapForAccessibleHolders.put(appData, holderObj);
            appDataToReplicatedIdMap.put(appData, riid);
        }
        else
        {
            appDataHolderMapForAccessibleHolders.put(appData, holderObj);
        }
      }
    }    
    }
    
    
    Map<ApplicationData,Boolean> appDataItemNotMasteredMap = new HashMap<>();
    
    if (isLocalMaster)
    {
      Map<Boolean, List<Long>> streamIdsLstForPrefSite = new HashMap<>();
      Map<Long,ApplicationData> streamIdsAppDataLstMap = new HashMap<>();
      
      Set appDataLocalEntrySet = appDataLocalFlagMap.entrySet();
      for (Object item : appDataLocalEntrySet)
      {
        Map.Entry mapEntry = (Map.Entry) item;
        boolean itemFoundAtPrefSite = ((Boolean) mapEntry.getValue()).booleanValue();
        ApplicationData appData = (ApplicationData) mapEntry.getKey();
        
        if (itemFoundAtPrefSite == false)
        {
          StoredItem storedObj = (StoredItem)contentToStream.getPersistable(appData);
          
          List<Long> streamIdsLst_for_type = null;
          Boolean itemNotMastered = null;
          // A missing stream object or one that is not a mastered-on-replica item is searched in
          // replicated items and vault items; mastered-on-replica content only in replicated
          // items.
          if(storedObj == null || !(storedObj instanceof MasteredOnReplicaItem))
          {
            itemNotMastered = true;
            streamIdsLst_for_type = streamIdsLstForPrefSite.get(itemNotMastered);
          }
          else
          {
            itemNotMastered = false;
            streamIdsLst_for_type = streamIdsLstForPrefSite.get(itemNotMastered);
          }
          if(streamIdsLst_for_type == null)
          {
            streamIdsLst_for_type = new ArrayList<>();
            streamIdsLstForPrefSite.put(itemNotMastered, streamIdsLst_for_type);
          }
          streamIdsLst_for_type.add(new Long(appData.getStreamId()));
          // Stream ids are mapped back to application data; when two application data share a
          // stream id, the later one overwrites the earlier, and only it receives the copy found.
          streamIdsAppDataLstMap.put(new Long(appData.getStreamId()), appData);
          appDataItemNotMasteredMap.put(appData, itemNotMastered);
      }
    }
    
    
      Map<Long, Object[]> streamIdsItemsArrMap = new HashMap<>();
      Map<Long, Object[]> streamIdsItemsArrMapForPlainRI = getItemsAtPreferredSite(currentSite, streamIdsLstForPrefSite.get(false), false, false, false);
      streamIdsItemsArrMap.putAll(streamIdsItemsArrMapForPlainRI);
      
      Map<Long, Object[]> streamIdsItemsArrMapForMoreRI = getItemsAtPreferredSite(currentSite, streamIdsLstForPrefSite.get(true), true, false, false);
      streamIdsItemsArrMap.putAll(streamIdsItemsArrMapForMoreRI);
      
      // Entries whose value is null, from stream ids seen only in cleaned rows, are skipped by the
      // null test below.
      Set appDataStreamIdsItemsEntrySet = streamIdsItemsArrMap.entrySet();
      for (Object item : appDataStreamIdsItemsEntrySet)
        {
        Map.Entry mapEntry = (Map.Entry) item;
        Long streamId = (Long) mapEntry.getKey();
        Object[] stringArray = (Object[]) mapEntry.getValue();
      
        ApplicationData appData = streamIdsAppDataLstMap.get(streamId);
        
        if(stringArray != null)
        {
            String contentName = StoredItem.buildFileName(((java.math.BigDecimal)stringArray[2]).longValue());
            long folderId = ((java.math.BigDecimal)stringArray[4]).longValue();
            String classname = (String)stringArray[3];
          
          logger.debug("item found for direct url at preferred site");
          long riid = -1;
          if(stringArray[0].equals(ReplicatedItem.class.getName()))
            {
            riid = ((java.math.BigDecimal)stringArray[1]).longValue();
            }
          
          appDataLocalFolderIdMap.put(appData, new Long(folderId));
          appDataLocalFvItemClassnameMap.put(appData, classname);
          appDataOriginalContentMap.put(appData, contentName);
          appDataLocalFlagMap.put(appData, true);
          appDataToReplicatedIdMap.put(appData, riid);
        }
      }
      
      
      WTValuedMap appDataHolderMapForResolvableLocalIds = new WTValuedHashMap();
      Set entrySet = appDataLocalFlagMap.entrySet();
      for (Object item : entrySet)
      {
        Map.Entry mapEntry = (Map.Entry) item;
        boolean folderId_for_appData_not_null = ((Boolean)mapEntry.getValue()).booleanValue();
        ApplicationData appData = (ApplicationData)mapEntry.getKey();
        ContentHolder holder = (ContentHolder)appDataHolderMapForAccessibleHolders.getPersistable(appData);
      
      // Content with a resolved folder gets a direct master URL; the rest gets the standard
      // download URL.
      if (folderId_for_appData_not_null)
      {
          appDataHolderMapForResolvableLocalIds.put(appData, holder);
      }
      else
      {
          String doDownloadURL = ContentHelper.getDownloadURL(holder, appData, false).toString();
          appDataURLStrMap.put(appData, doDownloadURL);
      }
    }
    
      // Access checking is off because it ran above; a null name map makes each URL use the stored
      // file name.
      WTKeyedMap tempAppDataURLStrMap = getSignedDirectMasterURLInternal(appDataHolderMapForResolvableLocalIds, appDataLocalFolderIdMap, appDataLocalFvItemClassnameMap, appDataOriginalContentMap, userId, appDataItemNotMasteredMap, false, null, appDataToReplicatedIdMap);
      if(tempAppDataURLStrMap != null) {
        Set tempSet = tempAppDataURLStrMap.entrySet();
        for (Object item : tempSet)
        {
          Map.Entry mapEntry = (Map.Entry) item;
          String downloadURLStr = (String)mapEntry.getValue();
          appDataURLStrMap.put(mapEntry.getKey(), downloadURLStr);
        }
      }
    }
    else
    {
      // With a non-master preferred site every application data goes to the view content URL call.
      appDataVaultMapForLoggedInUser = appDataHolderMapForAccessibleHolders;
    }
    
    if(!appDataVaultMapForLoggedInUser.isEmpty())
    {
      WTKeyedMap appDataViewURLMap = ContentHelper.getViewContentURL(appDataVaultMapForLoggedInUser);
      if(appDataViewURLMap != null) {
        Set viewKeySet = appDataViewURLMap.entrySet();
        for (Object viewItem : viewKeySet)
      {
          Map.Entry mapEntry = (Map.Entry) viewItem;
        // View URLs come back as URL objects and are stored as strings like the direct URLs.
        String viewURLStr = ((URL)mapEntry.getValue()).toString();
          appDataURLStrMap.put(mapEntry.getKey(), viewURLStr);
      }
      }
    }
    
    return appDataURLStrMap;
  }
  
  
  
  private static String getSignedDirectMasterURL(StoredItem storedObj, ContentHolder theHolder, ApplicationData theApplicationData, Site prefSite, SiteSecurity mySecurity) throws WTException
  {
    // Builds a signed direct master URL for a known stored item: access is checked first, the
    // stored name is derived from the item's sequence number, a null preferred site defaults to
    // the local site, and the read event is dispatched after the URL is built.
    checkDownloadAccess(theHolder, theApplicationData, null);
    
    String originalName = theApplicationData.getFileName();
    WTPrincipal wtPrincipal = SessionHelper.getPrincipal();
    long userId = wtPrincipal == null ? -1 : PersistenceHelper.getObjectIdentifier(wtPrincipal).getId();

    long folderId = -1;
      String classname = null;
      folderId = ((ObjectIdentifier) storedObj.getFolderReference().getKey()).getId();
      classname = ((ObjectIdentifier) storedObj.getFolderReference().getKey()).getClassname();
      String originalContent = StoredItem.buildFileName( storedObj.getUniqueSequenceNumber() );  // for redirect
      long riid = -1;
      if (storedObj instanceof ReplicatedItem)
      {
        riid = PersistenceHelper.getObjectIdentifier(storedObj).getId();
      }

      String mimeType = ContentServerHelper.service.getMimeType( theApplicationData );
      if (prefSite == null)
      {
        prefSite = InterSvrComHelper.service.getLocalSite();
      }
    String masterName = buildURL2DownloadContent( getSiteURL(prefSite),
                                                              StandardMasterService.class.getName(),
                                                              SIGNED_DIRECT_MASTER_DOWNLOAD_METHOD,
                                                              userId,
                                                              PersistenceHelper.getObjectIdentifier(theApplicationData).getId(),
                                                              folderId,
                                                              classname,
                                                              originalName,
                                                              originalContent,
                                                              mimeType,
                                                              true/*alway signed*/,
                                                              prefSite, mySecurity, theApplicationData.getFileSize(),
                                                              riid);
      
      try
      {
        ContentHelper.service.dispatchReadContentEvent(theHolder, theApplicationData);
      }
      catch (WTPropertyVetoException wtve)
      {
        throw new WTException(wtve);
      }
    
      return masterName;
  }
  
  
  //Below method is called when download initiated from browser using HTTP
  public static void redirectDownload( HTTPRequest  request,
                                       HTTPResponse response,
                                       String theParHostRedirectFileName)
    throws wt.util.WTException, java.io.IOException, java.beans.PropertyVetoException
  {

    // Serves a download request. It needs a non-empty query string carrying the application data
    // and holder ids, otherwise a bare WTException is thrown. A non-null ofn parameter overrides
    // the file name. When no alternative URL exists the content is served directly; otherwise a
    // redirect page listing the URLs is written. A view event is emitted in both cases.
    logger.debug("redirectDownload started");

    if( request.getQueryString().length() == 0 )
      throw new WTException();

    String fileName = theParHostRedirectFileName;

      Properties queryProperties = request.splitQueryString();

      String strItemId = queryProperties.getProperty("HttpOperationItem");
      String strHolderId = queryProperties.getProperty("ContentHolder");
    String fileNameInQS = queryProperties.getProperty("ofn");
    if(fileNameInQS != null) fileName = fileNameInQS;
    
    if ((strHolderId == null) || (strItemId == null))
    {
      throw new WTException();
    }
    
      // Both ids are given in the object identifier string form that the ObjectIdentifier
      // constructor parses.
      ApplicationData itemData = ContentServerHelper.service.getApplicationData(new ObjectIdentifier(strItemId));
      ContentHolder holder = ContentServerHelper.service.getContentHolder(new ObjectIdentifier(strHolderId));
    
    if (fileName == null) {
        fileName = itemData.getFileName();
      } 

    logger.debug("   " + fileName);

      // The query parameter is only logged here; the URL builders read the forceDownload value
      // from the method context instead.
      String strForceDownload = queryProperties.getProperty("forceDownload");
      logger.debug(" forceDownload " + strForceDownload);
      // This overload uses fromReplica true and signing on, so for a non-master target the list
      // ends with the standard download URL.
      Vector vec = getAlternativeURLs(itemData, holder, fileName);
      if ((vec == null) || (vec.size() <= 0)) {
        //no replica url can be generated, redirect to master
        ContentHttp.viewContent(request, response, fileName);
    } else {
          // The instruction header marks the body as a redirect page; the body lists the URLs in
          // the format getURLs parses.
          response.setHeader("WT_Instruction", "Redirection");
          response.setHeader(CONTENT_TYPE_TAG, CONTENT_TYPE_VALUE);

          PrintWriter pw2 = new PrintWriter(response.getOutputStream());
          Enumeration e2 = vec.elements();
              
          generateRedirectHTMLPage(pw2, e2);
      }
      
      // The project management event is emitted only when the representation service reports that
      // it did not emit a view event.
      if(!RepresentationHelper.service.emitViewEvent(holder, itemData)) {
        ProjMgmtHelper.service.emitEvent( "VIEW_CONTENT", holder, null );
      }

    logger.debug("redirectDownload ended");
  }


    public static Object[] getItemsAtPreferredSite(Site thePreferredSite, long streamId, boolean getFVRowData, boolean getSDRowData, boolean getMORRowData)
            throws WTException
    {
        // Single stream id form: returns the usable row for it, or null when none exists or only
        // cleaned rows were found.
        Object[] returnArray = null;
        List streamIdsList = new ArrayList();
        streamIdsList.add(new Long(streamId));
        Map<Long, Object[]> streamIdToItemsArrMap = getItemsAtPreferredSite(thePreferredSite, streamIdsList, getFVRowData, getSDRowData, getMORRowData);
        if (streamIdToItemsArrMap != null)
        {
            returnArray = streamIdToItemsArrMap.get(new Long(streamId));
        }

        return returnArray;
    }

    /**
     * Queries for the existence of Contents at the preferred site.
     *
     * @param thePreferredSite preferred Site on which the query is to be run
     * @param streamIdsList list of Stream Id's to be used in the query
     * @param getFVRowData whether to get FV row data
     * @param getSDRowData whether to get SD row data
     * @param getMORRowData whether to get MOR row data
     */
    public static Map<Long, Object[]> getItemsAtPreferredSite(Site thePreferredSite,
                List<Long> streamIdsList,
                boolean getFVRowData,
                boolean getSDRowData,
                boolean getMORRowData)
                throws WTException
        {
            // Runs one UNION ALL query whose parts all yield the same seven columns: item class,
            // item id, sequence number, folder class, folder id, replication status and stream id.
            // Replicated items at the site that are replicated or cleaned are always included;
            // mastered-on-replica items at the site, vault items at the site and stream data are
            // added by the flags. Cleaned replicated items are deleted while the rows are read.
            if (logger.isDebugEnabled())
        {
            logger.debug("getItemsAtPreferredSite() parameters....");
            logger.debug("Site :: " + thePreferredSite);
            logger.debug("Stream Id list :: " + streamIdsList);
            logger.debug("getFvItems :: " + getFVRowData);
            logger.debug("getSDItems :: " + getSDRowData);
            logger.debug("getMORItems :: " + getMORRowData);
        }
            Map<Long, Object[]> streamIdToItemsArrMap = new HashMap<>();
            // A null or empty list returns an empty map without querying, which lets callers pass
            // groups that may be absent.
            if (streamIdsList == null || streamIdsList.isEmpty())
            {
                return streamIdToItemsArrMap;
            }

            CompoundQuerySpec cqs = new CompoundQuerySpec();
            QuerySpec qs = new QuerySpec();

        int idxReplicatedItem = qs.appendClassList(ReplicatedItem.class, false);
        int idxReplicaFolder = qs.appendClassList(ReplicaFolder.class, false);
        int idxReplicaVault = qs.appendClassList(ReplicaVault.class, false);

        qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxReplicatedItem, false);
        qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxReplicatedItem, false);
        qs.appendSelectAttribute( "uniqueSequenceNumber", idxReplicatedItem, false);
        qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxReplicaFolder, false);
        qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxReplicaFolder, false);
        qs.appendSelectAttribute( "replication", idxReplicatedItem, false);
        qs.appendSelectAttribute( "streamId", idxReplicatedItem, false);

            ClassAttribute classAttribute = new ClassAttribute(ReplicatedItem.class, "streamId");
            // The IN list holds every requested stream id in a single condition.
            qs.appendWhere(new SearchCondition(classAttribute, "IN", new ArrayExpression(streamIdsList.toArray())),
                                                              new int[] {idxReplicatedItem, -1});
        qs.appendAnd();

        qs.appendWhere(  new SearchCondition( ReplicatedItem.class, "folderReference.key.id",
                                              ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                        new int[] {idxReplicatedItem,idxReplicaFolder});
        qs.appendAnd();

        qs.appendWhere(  new SearchCondition( ReplicaFolder.class, "vaultReference.key.id",
                                              ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id"),
                         new int[] {idxReplicaFolder,idxReplicaVault});
        qs.appendAnd();
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id",
                    "=", PersistenceHelper.getObjectIdentifier(thePreferredSite).getId()),
                    new int[]{idxReplicaVault});
        qs.appendAnd();
        // Cleaned items are selected on purpose so they can be removed below; only replicated
        // items can produce a usable row from this part.
        qs.appendOpenParen();
            qs.appendWhere(new SearchCondition(ReplicatedItem.class, "replication", "=", ReplicationStatus.REPLICATED),
                     new int[] {idxReplicatedItem, -1});
        qs.appendOr();
            qs.appendWhere(new SearchCondition(ReplicatedItem.class, "replication", "=", ReplicationStatus.CLEANED),
                     new int[] {idxReplicatedItem, -1});
        qs.appendCloseParen();

            cqs.addComponent(qs);

            if (getMORRowData)
            {
                logger.debug("i/p item is a ReplicatedItem so it may have a MasteredOnReplicaItem for same stream id at preferred site");

                QuerySpec masterQuerySpec = new QuerySpec();
            int idxMasteredItem = masterQuerySpec.appendClassList(MasteredOnReplicaItem.class, false);
            int idxMasteredFolder = masterQuerySpec.appendClassList(ReplicaFolder.class, false);
            int idxMasteredVault = masterQuerySpec.appendClassList(ReplicaVault.class, false);
            masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxMasteredItem, false);
            masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxMasteredItem, false);
                masterQuerySpec.appendSelectAttribute("uniqueSequenceNumber", idxMasteredItem, false);
            masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxMasteredFolder, false);
            masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxMasteredFolder, false);
                // A constant "NA" fills the replication column, so rows from this part are never
                // taken for cleaned items.
                masterQuerySpec.appendSelect(new ConstantExpression((Object) "NA"), false);
                masterQuerySpec.appendSelectAttribute("streamId", idxMasteredItem, false);

                ClassAttribute masterClassAttribute = new ClassAttribute(MasteredOnReplicaItem.class, "streamId");
                masterQuerySpec.appendWhere(new SearchCondition(masterClassAttribute, "IN", new ArrayExpression(streamIdsList.toArray())),
                                                              new int[] {idxMasteredItem, -1});
            masterQuerySpec.appendAnd();

            masterQuerySpec.appendWhere( new SearchCondition( MasteredOnReplicaItem.class, "folderReference.key.id",
                                                      ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                                 new int[] {idxMasteredItem,idxMasteredFolder});
            masterQuerySpec.appendAnd();

            masterQuerySpec.appendWhere( new SearchCondition( ReplicaFolder.class, "vaultReference.key.id",
                                                      ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id"),
                                 new int[] {idxMasteredFolder,idxMasteredVault});
            masterQuerySpec.appendAnd();
                masterQuerySpec.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(thePreferredSite).getId()),
                                    new int[]{idxMasteredVault});
            cqs.addComponent(masterQuerySpec);
            }

            if (getFVRowData)
        {
            logger.debug("i/p not instance of MasteredOnReplicaItem - so can have FvItem");
            //append fvClassList to the bottom of the query
            QuerySpec fvQuerySpec = new QuerySpec();
            int idxFvItem = fvQuerySpec.appendClassList(FvItem.class, false);
            int idxFvFolder = fvQuerySpec.appendClassList(FvFolder.class, false);
            int idxFvVault = fvQuerySpec.appendClassList(FvVault.class, false);
            fvQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.classname", idxFvItem, false);
            fvQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idxFvItem, false);
                fvQuerySpec.appendSelectAttribute("uniqueSequenceNumber", idxFvItem, false);
            fvQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.classname", idxFvFolder, false);
            fvQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idxFvFolder, false);
                // The same "NA" filler keeps vault item rows out of the cleaned branch.
                fvQuerySpec.appendSelect(new ConstantExpression((Object) "NA"), false);
                fvQuerySpec.appendSelectAttribute("streamId", idxFvItem, false);

                ClassAttribute fvClassAttribute = new ClassAttribute(FvItem.class, "streamId");
                fvQuerySpec.appendWhere(new SearchCondition(fvClassAttribute, "IN", new ArrayExpression(streamIdsList.toArray())),
                                                          new int[] {idxFvItem, -1});
            fvQuerySpec.appendAnd();
            fvQuerySpec.appendWhere( new SearchCondition( FvItem.class, "folderReference.key.id",
                                                          FvFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                                     new int[] {idxFvItem,idxFvFolder});
            fvQuerySpec.appendAnd();
            fvQuerySpec.appendWhere( new SearchCondition( FvFolder.class, "vaultReference.key.id",
                                                          FvVault.class, "thePersistInfo.theObjectIdentifier.id"),
                                     new int[] {idxFvFolder,idxFvVault});
            fvQuerySpec.appendAnd();
                fvQuerySpec.appendWhere(new SearchCondition(FvVault.class, "siteReference.key.id",
                        "=", PersistenceHelper.getObjectIdentifier(thePreferredSite).getId()),
                        new int[]{idxFvVault});
            cqs.addComponent(fvQuerySpec);
        }

            if (getSDRowData)
                {
                logger.debug("i/p item not instance of MasteredOnReplicaItem - so can have StreamData");

                QuerySpec sdQuerySpec = new QuerySpec();
                int idxSDItem = sdQuerySpec.appendClassList(StreamData.class, false);
                sdQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.classname", idxSDItem, false);
                sdQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idxSDItem, false);
                // Stream data has no folder, so folder id is -1 and the sequence number is -1;
                // these constants keep the column layout. This part has no site condition.
                sdQuerySpec.appendSelect(new ConstantExpression(new Long(-1)), false);
                sdQuerySpec.appendSelect(new ConstantExpression((Object) "NA"), false);
                sdQuerySpec.appendSelect(new ConstantExpression(new Long(-1)), false);

                ClassAttribute sdClassAttribute = new ClassAttribute(StreamData.class, "streamId");
                sdQuerySpec.appendWhere( new SearchCondition(sdClassAttribute, "IN", new ArrayExpression(streamIdsList.toArray())),
                                                           new int[] {idxSDItem, -1});
                // The "NA" for the replication column is appended after the where clause but still
                // lands in position [5], before the stream id.
                sdQuerySpec.appendSelect(new ConstantExpression((Object) "NA"), false);
                sdQuerySpec.appendSelectAttribute("streamId", idxSDItem, false);
                cqs.addComponent(sdQuerySpec);
            }

            cqs.setAdvancedQueryEnabled(true);
            try
            {
                // UNION ALL keeps duplicate rows; the loop below resolves several rows for one
                // stream id.
                cqs.setSetOperator(SetOperator.UNION_ALL);
            }
            catch (WTPropertyVetoException ex)
            {
                logger.error("", ex);
                throw new WTException(ex);
            }

        if (logger.isDebugEnabled())
        {
            logger.debug("getItemsAtPreferredSite() qs:: " + cqs);
        }
            // No ORDER BY is added, so when one stream id has several usable rows, the one left in
            // the map is the last returned by the database.
            QueryResult qr = PersistenceServerHelper.manager.query(cqs);
        while(qr.hasMoreElements())  {
            Object[] returnArray = (Object[])qr.nextElement();
              if(logger.isDebugEnabled())
              if(returnArray != null) {
                logger.debug("obj:: " + Arrays.toString(returnArray));
              }
            // Stream ids come back as BigDecimal and are converted to Long keys.
            Long streamId = ((java.math.BigDecimal)returnArray[6]).longValue();
            // Every stream id seen gets a key, null until a usable row is stored.
            if (!streamIdToItemsArrMap.containsKey(streamId))
              streamIdToItemsArrMap.put(streamId, null);

            // A cleaned item is restored and deleted; if it no longer exists, or removal fails,
            // this is only logged and the next row is read.
            if(returnArray[5].equals(ReplicationStatus.CLEANED))
            {
                    logger.debug("Found cleaned item [" + returnArray[0] + ":" + returnArray[1] + "]");
                ObjectIdentifier replicatedItemId = new ObjectIdentifier(returnArray[0] + ":" + returnArray[1]);
                try
                {
                    ReplicatedItem replicatedItem = (ReplicatedItem) PersistenceServerHelper.manager.restore(replicatedItemId);
                    PersistenceServerHelper.manager.remove(replicatedItem);
                }
                catch (ObjectNoLongerExistsException onlee)
                {
                    logger.info(onlee.getMessage());
                    if (logger.isDebugEnabled())
                    logger.debug("", onlee);
                }
                catch (WTException wte)
                {
                    if (logger.isDebugEnabled())
                    logger.debug("", wte);
                }
            }
            else
            {
              String classname = (String)returnArray[3];
              long folderId = ((java.math.BigDecimal)returnArray[4]).longValue();
              // A folder id of -1 marks a stream data row, which is stored without a mount check.
              if (folderId == -1)
                    {
                        if (logger.isDebugEnabled())
                {
                            logger.debug("stream data retrieved at preferred site");
                            logger.debug("Adding in streamIdToFoundItemsArrMap for stream id : " + streamId + " value :: " + Arrays.toString(returnArray));
                        }
                        streamIdToItemsArrMap.put(streamId, returnArray);
                    }
              else
              {
                ObjectIdentifier folderOid = ObjectIdentifier.newObjectIdentifier(classname + ":" + folderId);
                // Checking if some mounts for the current parent folder are not valid
                if( (StandardFvService.isAnyMountNotValid( folderOid, false) )  )
                {
                              logger.debug("current item cannot be used - some mounts invalid");
                }
                else
                {
                        if (logger.isDebugEnabled())
                {
                          logger.debug("item found for preferred site. destination stored file = " + returnArray[0] + " folder id = " + folderId);
                            logger.debug("Adding in streamIdToFoundItemsArrMap for stream id : " + streamId + " value :: " + Arrays.toString(returnArray));
                        }
                        streamIdToItemsArrMap.put(streamId, returnArray);
                }
              }
            }
        }
            return streamIdToItemsArrMap;
        }

    private static Object[] getItemsAtPreferredSite_OldCode(Site thePreferredSite, long streamId, boolean getFVRowData, boolean getSDRowData, boolean getMORRowData)
    throws WTException
    {
      // Per-stream-id form of the query with six columns and no stream id column; it returns the
      // first usable row at once and null when there is none.
      CompoundQuerySpec cqs = new CompoundQuerySpec();
      QuerySpec qs = new QuerySpec();

      int idxReplicatedItem = qs.appendClassList(ReplicatedItem.class, false);
      int idxReplicaFolder = qs.appendClassList(ReplicaFolder.class, false);
      int idxReplicaVault = qs.appendClassList(ReplicaVault.class, false);

      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxReplicatedItem, false);
      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxReplicatedItem, false);
      qs.appendSelectAttribute( "uniqueSequenceNumber", idxReplicatedItem, false);
      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxReplicaFolder, false);
      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxReplicaFolder, false);
      qs.appendSelectAttribute( "replication", idxReplicatedItem, false);

      qs.appendWhere(  new SearchCondition( ReplicatedItem.class, "streamId", "=", streamId),
                       new int[] {idxReplicatedItem,-1});
      qs.appendAnd();

      qs.appendWhere(  new SearchCondition( ReplicatedItem.class, "folderReference.key.id",
                                            ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {idxReplicatedItem,idxReplicaFolder});
      qs.appendAnd();

      qs.appendWhere(  new SearchCondition( ReplicaFolder.class, "vaultReference.key.id",
                                            ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {idxReplicaFolder,idxReplicaVault});
      qs.appendAnd();

      qs.appendWhere( new SearchCondition( ReplicaVault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(thePreferredSite).getId()),
                      new int[] {idxReplicaVault});
      qs.appendAnd();

      qs.appendOpenParen();
      qs.appendWhere(  new SearchCondition( ReplicatedItem.class, "replication", "=", ReplicationStatus.REPLICATED),
                       new int[] {idxReplicatedItem, -1});
      qs.appendOr();
      qs.appendWhere(  new SearchCondition( ReplicatedItem.class, "replication", "=", ReplicationStatus.CLEANED),
                       new int[] {idxReplicatedItem, -1});
      qs.appendCloseParen();

      cqs.addComponent(qs);

      if (getMORRowData == true)
      {
        logger.debug("i/p item is a ReplicatedItem so it may have a MasteredOnReplicaItem for same stream id at preferred site");
        QuerySpec masterQuerySpec = new QuerySpec();
        int idxMasteredItem = masterQuerySpec.appendClassList(MasteredOnReplicaItem.class, false);
        int idxMasteredFolder = masterQuerySpec.appendClassList(ReplicaFolder.class, false);
        int idxMasteredVault = masterQuerySpec.appendClassList(ReplicaVault.class, false);
        masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxMasteredItem, false);
        masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxMasteredItem, false);
        masterQuerySpec.appendSelectAttribute( "uniqueSequenceNumber", idxMasteredItem, false);
        masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxMasteredFolder, false);
        masterQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxMasteredFolder, false);
        masterQuerySpec.appendSelect(new ConstantExpression((Object) "NA"), false);

        masterQuerySpec.appendWhere(  new SearchCondition( MasteredOnReplicaItem.class, "streamId", "=", streamId),
                                      new int[] {idxMasteredItem,-1});
        masterQuerySpec.appendAnd();

        masterQuerySpec.appendWhere( new SearchCondition( MasteredOnReplicaItem.class, "folderReference.key.id",
                                                          ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                                     new int[] {idxMasteredItem,idxMasteredFolder});
        masterQuerySpec.appendAnd();

        masterQuerySpec.appendWhere( new SearchCondition( ReplicaFolder.class, "vaultReference.key.id",
                                                          ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id"),
                                     new int[] {idxMasteredFolder,idxMasteredVault});
        masterQuerySpec.appendAnd();
        masterQuerySpec.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(thePreferredSite).getId()),
                                    new int[]{idxMasteredVault});
        cqs.addComponent(masterQuerySpec);
      }

      if (getFVRowData == true)
      {
        logger.debug("i/p not instance of MasteredOnReplicaItem - so can have FvItem");
        //append fvClassList to the bottom of the query
        QuerySpec fvQuerySpec = new QuerySpec();
        int idxFvItem = fvQuerySpec.appendClassList(FvItem.class, false);
        int idxFvFolder = fvQuerySpec.appendClassList(FvFolder.class, false);
        int idxFvVault = fvQuerySpec.appendClassList(FvVault.class, false);
        fvQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxFvItem, false);
        fvQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxFvItem, false);
        fvQuerySpec.appendSelectAttribute( "uniqueSequenceNumber", idxFvItem, false);
        fvQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", idxFvFolder, false);
        fvQuerySpec.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", idxFvFolder, false);
        fvQuerySpec.appendSelect(new ConstantExpression((Object) "NA"), false);

        fvQuerySpec.appendWhere(  new SearchCondition( FvItem.class, "streamId", "=", streamId),
                                  new int[] {idxFvItem, -1});
        fvQuerySpec.appendAnd();
        fvQuerySpec.appendWhere( new SearchCondition( FvItem.class, "folderReference.key.id",
                                                      FvFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                                 new int[] {idxFvItem,idxFvFolder});
        fvQuerySpec.appendAnd();
        fvQuerySpec.appendWhere( new SearchCondition( FvFolder.class, "vaultReference.key.id",
                                                      FvVault.class, "thePersistInfo.theObjectIdentifier.id"),
                                 new int[] {idxFvFolder,idxFvVault});
        fvQuerySpec.appendAnd();
        fvQuerySpec.appendWhere(new SearchCondition(FvVault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(thePreferredSite).getId()),
                                new int[]{idxFvVault});

        cqs.addComponent(fvQuerySpec);
      }

    if (getSDRowData == true)
      {
      logger.debug("i/p item not instance of MasteredOnReplicaItem - so can have StreamData");
        QuerySpec sdQuerySpec = new QuerySpec();
        int idxSDItem = sdQuerySpec.appendClassList(StreamData.class, false);
        sdQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.classname", idxSDItem, false);
        sdQuerySpec.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idxSDItem, false);
        sdQuerySpec.appendSelect(new ConstantExpression(new Long(-1)), false);
        sdQuerySpec.appendSelect(new ConstantExpression((Object) ""), false);
        sdQuerySpec.appendSelect(new ConstantExpression(new Long(-1)), false);

        sdQuerySpec.appendWhere(  new SearchCondition( FvItem.class, "streamId", "=", streamId),
                                  new int[] {idxSDItem, -1});
        sdQuerySpec.appendSelect(new ConstantExpression((Object) "NA"), false);

        cqs.addComponent(sdQuerySpec);
      }

      cqs.setAdvancedQueryEnabled(true);
      try
      {
        cqs.setSetOperator(SetOperator.UNION_ALL);
      }
      catch (WTPropertyVetoException ex)
      {
        logger.error("", ex);
        throw new WTException(ex);
      }

      QueryResult qr = PersistenceServerHelper.manager.query(cqs);
      while(qr.hasMoreElements())  {
        Object[] returnArray = (Object[])qr.nextElement();

        // Cleaned replicated items are deleted as they are met, then the loop moves on.
        if (returnArray[5].equals(ReplicationStatus.CLEANED))
        {
          logger.debug("Found cleaned item [" + returnArray[0] + ":" + returnArray[1] + "]");
          ObjectIdentifier replicatedItemId = new ObjectIdentifier(returnArray[0] + ":" + returnArray[1]);
          try
          {
            ReplicatedItem replicatedItem = (ReplicatedItem) PersistenceServerHelper.manager.restore(replicatedItemId);
            PersistenceServerHelper.manager.remove(replicatedItem);
          }
          catch (ObjectNoLongerExistsException onlee)
          {
            logger.info(onlee.getMessage());
        if (logger.isDebugEnabled())
        {
          logger.debug("", onlee);
        }
          }
          catch (WTException wte)
          {
            if (logger.isDebugEnabled())
            {
              logger.debug("", wte);
            }
          }
        }
        else
        {
          String classname = (String)returnArray[3];
        long folderId = ((java.math.BigDecimal)returnArray[4]).longValue();

        // A stream data row is returned right away, without a mount check.
        if (folderId == -1)
        {
          logger.debug("stream data retrieved at preferred site");
          return returnArray;
        }

        ObjectIdentifier folderOid = ObjectIdentifier.newObjectIdentifier(classname + ":" + folderId);
        // Checking if some mounts for the current parent folder are not valid
        if ( (StandardFvService.isAnyMountNotValid( folderOid, false) ) )
        {
          logger.debug("current item cannot be used - some mounts invalid");
        }
        else
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("item found for preferred site. destination stored file = " + returnArray[0] + " folder id = " + folderId);
          }
          // The first row in a folder with valid mounts ends the search; later rows are not read.
          return returnArray;
        }
      }
      }
      return null;
    }

  private static Object[] getAvailableSiteProximityData(ApplicationData appData, ContentHolder holder, Site site, boolean considerStreamDataRow)
      throws WTException
  {
    // Single-item form; the holder argument is not used.
    List<ApplicationData> appDataLst = new ArrayList<>();
    appDataLst.add(appData);
    Map<ApplicationData, Object[]> appDataToProxDataArrMap = getAvailableSiteProximityData(appDataLst, site, considerStreamDataRow);
    return appDataToProxDataArrMap.get(appData);
  }

    private static Map<ApplicationData, Object[]> getAvailableSiteProximityData(List<ApplicationData> appDataLst, Site prefSite, boolean considerStreamDataRow)
    throws WTException
  {
      // Each application data starts mapped to null. Only the nearest row returned by
      // getQueryForContentSites is examined for each one: it is kept if its site is monitored as
      // "OK" and not offline and, for a stored item, its folder mounts are valid, or, for a stream
      // data row, if considerStreamDataRow is set. A rejected row leaves null; no farther site is
      // tried.
      Map<ApplicationData, Object[]> appDataToProxDataArrMap = new HashMap<>();
      if (appDataLst == null || appDataLst.isEmpty()) {
        return appDataToProxDataArrMap;
      }
      
      for (ApplicationData appData : appDataLst) {
        appDataToProxDataArrMap.put(appData, null);
      }
      
      Map<ApplicationData, Object[]> appDataToProxDataMap = getQueryForContentSites(appDataLst, prefSite);
      for (Map.Entry<ApplicationData, Object[]> entry : appDataToProxDataMap.entrySet())
      {
        ApplicationData appData = entry.getKey();
        Object[] proximityDataArr = entry.getValue();
        
        Site proxSite = (Site) proximityDataArr[0];
        String proximityObjClassname = (String) proximityDataArr[1];
        java.math.BigDecimal proximityObjId = (java.math.BigDecimal) proximityDataArr[2];
        java.math.BigDecimal proximityObjSeq = (java.math.BigDecimal) proximityDataArr[3];
        String proximityObjFolderClassname = (String) proximityDataArr[4];
        java.math.BigDecimal proximityObjFolderId = (java.math.BigDecimal) proximityDataArr[5];
        java.math.BigDecimal proximityValue = (java.math.BigDecimal) proximityDataArr[6];
        
        if (logger.isDebugEnabled())
      {
          logger.debug("RedirectDownLoad : Site " + proxSite.getName());
          logger.debug("RedirectDownLoad : item class " + proximityObjClassname);
          logger.debug("RedirectDownLoad : item Id " + proximityObjId);
          logger.debug("RedirectDownLoad : Folder Id " + proximityObjFolderId);
          logger.debug("RedirectDownLoad : Seq no " + proximityObjSeq);
          logger.debug("RedirectDownLoad : Prox Vaule " + proximityValue);
        }
        
        try
      {
          String status = SiteMonitor.getInstance().getSiteStatus(proxSite.getUrl());
          if (status != null && status.equals("OK") && proxSite.getStatus() != Site.OFFLINE)
          {
          // Folder id -1 marks a stream data row, which has no folder to check.
          if (proximityObjFolderId.longValue() == -1)
          {
            logger.debug("proximity data is a streamdata object");
              if (considerStreamDataRow == true)
            {
              logger.debug("proximity stream data not used");
                appDataToProxDataArrMap.put(appData, proximityDataArr);
            }
          }
          else
          {
            ObjectIdentifier folderOid = ObjectIdentifier.newObjectIdentifier();
            folderOid.setClassname(proximityObjFolderClassname);
            folderOid.setId(proximityObjFolderId.longValue());
              if ( (StandardFvService.isAnyMountNotValid( folderOid, false) ) )
            {
              logger.debug("some mounts for fetched folder " + folderOid + " not valid. will try to find another site data");
            }
            else
            {
              logger.debug("site for download stream fine");
                appDataToProxDataArrMap.put(appData, proximityDataArr);
            }
          }
        }
        else
        {
            logger.debug("Site : " + proxSite.getName() + " seems to be down or not reachable site monitor status = " + (status == null ? "null" : status) + " site status = " + proxSite.getStatus());
        }
      }
          catch(Exception e) {
            logger.error("exception occured when processing data for site " + proxSite + " will continue with next site");
          }
      }
      
    return appDataToProxDataArrMap;
  }



  private static String getURLOfContentSite(ApplicationData appData, ContentHolder holder, Site site, String pipeUsed)
      throws WTException
  {
      // Builds a signed URL from which the preferred site can pull the content. The source is the
      // nearest site holding it, stream data rows included, or else the content's own object: a
      // local object is pulled from the local site by item id, a remote stored item from its own
      // site by folder and file name.
      Pipe pipe = PipeFactory.createPipe(pipeUsed);
      
      Site targetSite = null;
      Object[] proximityData = getAvailableSiteProximityData(appData, holder, site, true);
      
      long folderId = -1;
      long usn = -1;
      String itemId = null;
      if (proximityData != null)
      {
        logger.debug("proximity object found");
        targetSite = (Site) proximityData[0];
        String streamObjClassname = (String) proximityData[1];
        java.math.BigDecimal streamObjId = (java.math.BigDecimal) proximityData[2];
        // The item id is "classname:id", built from the proximity row.
        itemId = streamObjClassname + ":" + streamObjId;
        usn = ((java.math.BigDecimal) proximityData[3]).longValue();
        folderId = ((java.math.BigDecimal)proximityData[5]).longValue();
      }
      else
      {
        logger.debug("proximity object not found. Using i/p item itself to pull stream");
        Streamed streamedObj = (Streamed) appData.getStreamData().getObject();
        
        if (streamedObj.isLocal())
        {
          logger.debug("i/p object is local - so set parameters for pull url for master");
          targetSite = InterSvrComHelper.service.getLocalSite();
          
          itemId = PersistenceHelper.getObjectIdentifier(streamedObj).getStringValue();
        }
        else
        {
          // A remote item will always be a stored item as the pull content
          logger.debug("i/p object is remote - so always a stored item - set parameters for pull url for remote site");
          StoredItem storedObj = (StoredItem) streamedObj;
          targetSite = storedObj.getFolder().getVault().getSite();
          
          folderId = ((ObjectIdentifier)storedObj.getFolderReference().getKey()).getId();
          usn = storedObj.getUniqueSequenceNumber();
        }
      }
      // Get the URL of the site where the content exists.
      String URLForPullS = targetSite.getUrl() + "/" + pipe.getClass().getName();
      
      String URL2Pull = URLForPullS + ((HTTPPipeAdapter.RECONN_SUPPORTED) ? "/performPullWithResumption" 
                                                                           : "/performPullIS");
      
      // A master target is addressed by item id; any other by folder id, file name from the
      // sequence number, and the content length. Example: folder 42 with a 1000-byte file gives
      // "?folderid=42&filename=" + buildFileName(usn) + "&clen=1000", then "&mk=" and the pipe
      // class name.
      if(targetSite.isLocalMaster()) {
        URL2Pull += "?itemId=" + itemId;
      }
      else {
        URL2Pull += "?folderid=" + folderId + AND_SIGN + "filename" + EQUAL_SIGN + StoredItem.buildFileName(usn) +
                    "&clen=" + appData.getFileSize();
      }
      URL2Pull += AND_SIGN + "mk" + EQUAL_SIGN + pipe.getClass().getName();
      
      logger.debug("RedirectDownLoad : URL Of content Site : " + URL2Pull);
      
      // Signed with null site arguments on every call.
      return URLAuthenticator.sign(URL2Pull, (SiteSecurity) null, (Site) null); // always add signature
  }



  private static Map<ApplicationData, ReplicatedItem> getReplicatedItem(Map<ApplicationData, ReplicaVault> appDataVaultMap)
      throws WTException
      {
      // Creates one in-transit placeholder replicated item per application data with a vault, in
      // that vault's active folder, and saves them all in one call with access enforcement off;
      // enforcement is restored in the finally block. Entries with a null vault or without an
      // active folder map to null.
      WTCollection replicatedItemCollection = new WTArrayList();
      
      Map<ApplicationData, ReplicatedItem> appDataReplicatedItemMap = new HashMap<>();
      
        boolean oldFlagState = SessionServerHelper.manager.setAccessEnforced( false );
        try
        {
          Set entrySet = appDataVaultMap.entrySet();
          for (Object mapItem : entrySet)
          {
            Map.Entry mapEntry = (Map.Entry) mapItem;
            ApplicationData appData = (ApplicationData) mapEntry.getKey();
          ReplicaVault rvToCache = (ReplicaVault)mapEntry.getValue();

          if (rvToCache == null)
          {
            appDataReplicatedItemMap.put(appData, null);
            continue;
            }

          ReplicatedItem ri = ReplicatedItem.newReplicatedItem();
            ri.setStreamId(appData.getStreamId());
          // The sequence number is drawn before the active folder check, so an application data
          // whose vault has no active folder still uses one up.
          ri.setUniqueSequenceNumber(FileNameUSNPool.getNextUniqueSequenceNumber());
          ri.setReplication(ReplicationStatus.IN_TRANSIT);
          FileFolder activeFolder = StandardFvService.getActiveFolder(rvToCache);
          if (activeFolder == null)
            {
            logger.debug(" RedirectDownLoad : getReplicatedItem : There is no active folder for Vault [" + rvToCache.getName() + "]");
            appDataReplicatedItemMap.put(appData, null);
            continue;
          }

    		  if (logger.isDebugEnabled()){
            logger.debug(" RedirectDownLoad : getReplicatedItem : Active folder for Vault [" + rvToCache.getName() + "] found==> " + activeFolder.getName());
    		  }

          ri.setFolder(activeFolder);
            // The map keeps the item instances added to the collection, not the collection that
            // save returns.
            appDataReplicatedItemMap.put(appData, ri);
            replicatedItemCollection.add(ri);
          }
          
          // Persisting the newly created ReplicatedItems
          replicatedItemCollection = (WTCollection) PersistenceHelper.manager.save(replicatedItemCollection);
          if (logger.isDebugEnabled())
            {
            logger.debug(" RedirectDownLoad : getReplicatedItem : Created new ReplicatedItems :: " + replicatedItemCollection);
            }
        }
        catch (WTPropertyVetoException wtve)
        {
        logger.debug("", wtve);
        throw new WTException(wtve);
        }
        finally
        {
          SessionServerHelper.manager.setAccessEnforced(oldFlagState);
      }
      
      return appDataReplicatedItemMap;
    }
    
    
    private static ReplicatedItem getReplicatedItem(ReplicaVault vaultToBeCached, ApplicationData appData) throws WTException
    {
      // Single-item form; returns null when no placeholder could be created.
      ReplicatedItem replicatedItem = null;
      
      Map<ApplicationData, ReplicaVault> appDataVaultMap = new HashMap<>();
      appDataVaultMap.put(appData, vaultToBeCached);
      Map<ApplicationData, ReplicatedItem> appDataReplicatedItemMap = getReplicatedItem(appDataVaultMap);
      
      if (appDataReplicatedItemMap != null)
      {
        replicatedItem = appDataReplicatedItemMap.get(appData);
      }
      
      return replicatedItem;
    }
    

    private static Map<ApplicationData, Object[]> getQueryForContentSites(List<ApplicationData> appDataLst, Site prefSite)
        throws WTException
    {
      // Finds, for each application data, the site nearest to the preferred site that holds its
      // content, using SiteProximity rows from the preferred site (role A) to the holding site
      // (role B). Each row is the Site followed by item class, item id, sequence number, folder
      // class, folder id, proximity value and stream id.
      if (logger.isDebugEnabled())
      {
        logger.debug("getQueryForContentSites: appDataLst = " + appDataLst + ", prefSite = " + prefSite);
      }
      
      // The map which will contain the result set data obtained from the query
      Map<ApplicationData, Object[]> appDataToProxDataArrMap = new HashMap<>();
      
      Map<Long, ApplicationData> streamIdToAppDataMap = new HashMap<>();
      Map<Boolean, List<Long>> masteredToStreamIdLstForContent = new HashMap<>();
      List<Long> appDataStreamIdLst = new ArrayList<>();
    
      for (ApplicationData appData : appDataLst)
    {
        long streamId = appData.getStreamId();
        String streamObjClassname = ((ObjectIdentifier) appData.getStreamData().getKey()).getClassname();
        boolean mastered = false;
        if (streamObjClassname.equals(MasteredOnReplicaItem.class.getName()))
      {
          mastered = true;
      }
      
        // When two application data share a stream id, only the later one is kept and receives the
        // row.
        streamIdToAppDataMap.put(streamId, appData);
        
        List<Long> streamIdLstForContent = masteredToStreamIdLstForContent.get(mastered);
        if (streamIdLstForContent == null)
      {
          streamIdLstForContent = new ArrayList<>();
          masteredToStreamIdLstForContent.put(mastered, streamIdLstForContent);
        }
        streamIdLstForContent.add(streamId);
        appDataStreamIdLst.add(streamId);
      }
      
      long prefSiteId = PersistenceHelper.getObjectIdentifier(prefSite).getId();
      
      CompoundQuerySpec cqSpec = new CompoundQuerySpec();
      cqSpec.setAdvancedQueryEnabled(true);
      try
      {
        cqSpec.setSetOperator(SetOperator.UNION_ALL);
      }
      catch (WTPropertyVetoException ex)
    {
        throw new WTException(ex);
    }
    
      QuerySpec qs = new QuerySpec();
      
      // The Site object is selected whole, so it becomes column [0] and shifts every attribute by
      // one.
      int classIdx_Site = qs.appendClassList(Site.class, true);
      int classIdx_RI = qs.appendClassList(ReplicatedItem.class, false);
      int classIdx_ReplVault = qs.appendClassList(ReplicaVault.class, false);
      int classIdx_ReplFolder = qs.appendClassList(ReplicaFolder.class, false);
      int classIdx_SiteProx = qs.addClassList(SiteProximity.class, false);

      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", classIdx_RI, false);
      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", classIdx_RI, false);
      qs.appendSelectAttribute( "uniqueSequenceNumber", classIdx_RI, false);
      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", classIdx_ReplFolder, false);
      qs.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", classIdx_ReplFolder, false);
      qs.appendSelectAttribute( "proximityValue", classIdx_SiteProx, false);
      qs.appendSelectAttribute( "streamId", classIdx_RI, false);
      
      ClassAttribute riStreamIdCA = new ClassAttribute(ReplicatedItem.class, "streamId");
      // Replicated items are searched for every stream id, mastered or not.
      qs.appendWhere(  new SearchCondition( riStreamIdCA, "IN", new ArrayExpression(appDataStreamIdLst.toArray())),
                       new int[] {classIdx_RI,-1});
      qs.appendAnd();

      qs.appendWhere(  new SearchCondition( ReplicatedItem.class, "folderReference.key.id", 
                                                ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {classIdx_RI, classIdx_ReplFolder});
      qs.appendAnd();
      
      qs.appendWhere(  new SearchCondition( ReplicaFolder.class, "vaultReference.key.id", 
                                                ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {classIdx_ReplFolder, classIdx_ReplVault});
      qs.appendAnd();
      
      qs.appendWhere(  new SearchCondition( ReplicaVault.class, "siteReference.key.id", 
                                                Site.class, "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {classIdx_ReplVault, classIdx_Site});
      qs.appendAnd();
      
      qs.appendWhere(  new SearchCondition( SiteProximity.class, "roleBObjectRef.key.id",
                                                Site.class, "thePersistInfo.theObjectIdentifier.id"),
                       new int[] {classIdx_SiteProx, classIdx_Site});
      qs.appendAnd();
      
      qs.appendWhere(  new SearchCondition( SiteProximity.class, "roleAObjectRef.key.id", "=", prefSiteId),
                       new int[] {classIdx_SiteProx, -1});
      qs.appendAnd();
      
      // Only fully replicated items count here; in-transit and cleaned copies are ignored.
      qs.appendWhere(  new SearchCondition( ReplicatedItem.class, "replication", "=", ReplicationStatus.REPLICATED),
                       new int[] {classIdx_RI, -1});
      
      cqSpec.addComponent(qs);
      
      
      // Mastered-on-replica items are searched only for content whose stream object is one.
      List<Long> masteredStreamIdLst = masteredToStreamIdLstForContent.get(true);
      if(masteredStreamIdLst != null)
      {
        QuerySpec qs2 = new QuerySpec();

        int classIdx_Site2 = qs2.appendClassList(Site.class, true);
        int classIdx_RI2 = qs2.appendClassList(MasteredOnReplicaItem.class, false);
        int classIdx_ReplVault2 = qs2.appendClassList(ReplicaVault.class, false);
        int classIdx_ReplFolder2 = qs2.appendClassList(ReplicaFolder.class, false);
        int classIdx_SiteProx2 = qs2.addClassList(SiteProximity.class, false);

        qs2.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", classIdx_RI2, false);
        qs2.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", classIdx_RI2, false);
        qs2.appendSelectAttribute( "uniqueSequenceNumber", classIdx_RI2, false);
        qs2.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", classIdx_ReplFolder2, false);
        qs2.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", classIdx_ReplFolder2, false);
        qs2.appendSelectAttribute( "proximityValue", classIdx_SiteProx2, false);
        qs2.appendSelectAttribute( "streamId", classIdx_RI2, false);

        ClassAttribute morStreamIdCA = new ClassAttribute(MasteredOnReplicaItem.class, "streamId");
        qs2.appendWhere(  new SearchCondition( morStreamIdCA, "IN", new ArrayExpression(masteredStreamIdLst.toArray())),
                          new int[] {classIdx_RI2,-1});
        qs2.appendAnd();

        qs2.appendWhere(  new SearchCondition( MasteredOnReplicaItem.class, "folderReference.key.id", 
                                               ReplicaFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                          new int[] {classIdx_RI2, classIdx_ReplFolder2});
        qs2.appendAnd();
        
        qs2.appendWhere(  new SearchCondition( ReplicaFolder.class, "vaultReference.key.id", 
                                               ReplicaVault.class, "thePersistInfo.theObjectIdentifier.id"),
                          new int[] {classIdx_ReplFolder2, classIdx_ReplVault2});
        qs2.appendAnd();
        
        qs2.appendWhere(  new SearchCondition( ReplicaVault.class, "siteReference.key.id", 
                                               Site.class, "thePersistInfo.theObjectIdentifier.id"),
                          new int[] {classIdx_ReplVault2, classIdx_Site2});
        qs2.appendAnd();

        qs2.appendWhere(  new SearchCondition( SiteProximity.class, "roleBObjectRef.key.id",
                                               Site.class, "thePersistInfo.theObjectIdentifier.id"),
                          new int[] {classIdx_SiteProx2, classIdx_Site2});
        qs2.appendAnd();

        qs2.appendWhere(  new SearchCondition( SiteProximity.class, "roleAObjectRef.key.id", "=", prefSiteId),
                          new int[] {classIdx_SiteProx2, -1});
        
        cqSpec.addComponent(qs2);
      }
    
      // Vault items and local stream data are searched only for the remaining content.
      List<Long> fvItemStreamIdLst = masteredToStreamIdLstForContent.get(false);
      if(fvItemStreamIdLst != null) {
    	  QuerySpec qs3 = new QuerySpec();
		  qs3.setAdvancedQueryEnabled(true);

		  int classIdx_Site3 = qs3.appendClassList(Site.class, true);
		  int classIdx_RI3 = qs3.appendClassList(FvItem.class, false);
		  int classIdx_ReplVault3 = qs3.appendClassList(FvVault.class, false);
		  int classIdx_ReplFolder3 = qs3.appendClassList(FvFolder.class, false);
		  int classIdx_SiteProx3 = qs3.addClassList(SiteProximity.class, false);

		  qs3.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", classIdx_RI3, false);
		  qs3.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", classIdx_RI3, false);
		  qs3.appendSelectAttribute( "uniqueSequenceNumber", classIdx_RI3, false);
		  qs3.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", classIdx_ReplFolder3, false);
		  qs3.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", classIdx_ReplFolder3, false);
		  qs3.appendSelectAttribute( "proximityValue", classIdx_SiteProx3, false);
		  qs3.appendSelectAttribute( "streamId", classIdx_RI3, false);

		  ClassAttribute fvStreamIdCA = new ClassAttribute(FvItem.class, "streamId");
		  qs3.appendWhere(  new SearchCondition( fvStreamIdCA, "IN", new ArrayExpression(fvItemStreamIdLst.toArray())),
		                    new int[] {classIdx_RI3,-1});
		  qs3.appendAnd();

		  qs3.appendWhere(  new SearchCondition( FvItem.class, "folderReference.key.id", 
		                                         FvFolder.class, "thePersistInfo.theObjectIdentifier.id"),
		                    new int[] {classIdx_RI3, classIdx_ReplFolder3});
		  qs3.appendAnd();

		  qs3.appendWhere(  new SearchCondition( FvFolder.class, "vaultReference.key.id", 
		                                         FvVault.class, "thePersistInfo.theObjectIdentifier.id"),
		                    new int[] {classIdx_ReplFolder3, classIdx_ReplVault3});
		  qs3.appendAnd();

		  qs3.appendWhere(  new SearchCondition( FvVault.class, "siteReference.key.id", 
		                                         Site.class, "thePersistInfo.theObjectIdentifier.id"),
		                    new int[] {classIdx_ReplVault3, classIdx_Site3});
		  qs3.appendAnd();

		  qs3.appendWhere(  new SearchCondition( SiteProximity.class, "roleBObjectRef.key.id",
		                                         Site.class, "thePersistInfo.theObjectIdentifier.id"),
		                    new int[] {classIdx_SiteProx3, classIdx_Site3});
		  qs3.appendAnd();

		  qs3.appendWhere(  new SearchCondition( SiteProximity.class, "roleAObjectRef.key.id", "=", prefSiteId),
		                    new int[] {classIdx_SiteProx3, -1});

		  cqSpec.addComponent(qs3);

		  // Stream data on the local site, with the proximity of the local site
		  // relative to the preferred site.
		  QuerySpec qs4 = new QuerySpec();
		  qs4.setAdvancedQueryEnabled(true);

		  int classIdx_Site4 = qs4.appendClassList(Site.class, true);
		  int classIdx_SD4 = qs4.appendClassList(StreamData.class, false);
		  int classIdx_SiteProx4 = qs4.addClassList(SiteProximity.class, false);

		  qs4.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.classname", classIdx_SD4, false);
		  qs4.appendSelectAttribute( "thePersistInfo.theObjectIdentifier.id", classIdx_SD4, false);
                  // Stream data rows carry -1 as sequence number and folder id and "" as folder
                  // class, so the proximity code recognizes them by folder id -1.
                  qs4.appendSelect(new ConstantExpression(new Long( -1 )), false);
                  qs4.appendSelect(new ConstantExpression((Object) ""), false);
                  qs4.appendSelect(new ConstantExpression(new Long( -1 )), false);
        
		  qs4.appendSelectAttribute( "proximityValue", classIdx_SiteProx4, false);

		  qs4.appendSelectAttribute( "streamId", classIdx_SD4, false);

		  ClassAttribute sdStreamIdCA = new ClassAttribute(StreamData.class, "streamId");
		  qs4.appendWhere(  new SearchCondition( sdStreamIdCA, "IN", new ArrayExpression(fvItemStreamIdLst.toArray())),
		                    new int[] {classIdx_SD4,-1});
		  qs4.appendAnd();

		  // Stream data is tied to the local site, so its proximity is that of the local site from
		  // the preferred site.
		  qs4.appendWhere(  new SearchCondition( Site.class, "thePersistInfo.theObjectIdentifier.id", "=", PersistenceHelper.getObjectIdentifier(InterSvrComHelper.service.getLocalSite()).getId()),
		                    new int[] {classIdx_Site4,-1});
		  qs4.appendAnd();

		  qs4.appendWhere(  new SearchCondition( SiteProximity.class, "roleBObjectRef.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"),
		                    new int[] {classIdx_SiteProx4, classIdx_Site4});
		  qs4.appendAnd();

		  qs4.appendWhere(  new SearchCondition( SiteProximity.class, "roleAObjectRef.key.id", "=", prefSiteId),
		                    new int[] {classIdx_SiteProx4, -1});

		  cqSpec.addComponent(qs4);
      }
      
      ClassAttribute proxValueCA = new ClassAttribute(SiteProximity.class, "proximityValue");
      // Ascending proximity value across the whole union, so the smallest value comes first.
      cqSpec.appendOrderBy(new OrderBy(proxValueCA, false));

      if (logger.isDebugEnabled()) {
        logger.debug("qs = " + cqSpec);
      }
    
    // Execute the query, nearest sites first.
      QueryResult qr = PersistenceHelper.manager.find( cqSpec );
    
      // Only the first row per application data is kept; with the ordering above that is the row
      // with the smallest proximity value.
      while (qr.hasMoreElements()) {
        Object tempArray[] = (Object[]) qr.nextElement();
        ApplicationData appDataObj = streamIdToAppDataMap.get(((java.math.BigDecimal)tempArray[7]).longValue());
        if (!appDataToProxDataArrMap.containsKey(appDataObj)) {
          appDataToProxDataArrMap.put(appDataObj, tempArray);
        }
      }
      if (logger.isDebugEnabled()) {
        logger.debug("appDataToProxDataArrMap = " + appDataToProxDataArrMap);
      }
    
      return appDataToProxDataArrMap;
    }
    
  public static String getSiteURL(Site theSite)
      throws WTException
  {
      // The local master is addressed through the anonymous gateway URL with any trailing slash
      // removed, because the URL builders add their own "/"; other sites use their stored URL as
      // it is.
      if (theSite.isLocalMaster() == true)
        {
          String rootStr = wt.httpgw.GatewayURL.getAnonymousGateway(null).getURL(null).toString();
        if (rootStr.endsWith("/")) {
            rootStr = rootStr.substring(0, rootStr.length() - 1);
        }
       
        return rootStr;
    }
    return theSite.getUrl();
  }
  
  
  public static Map<ApplicationData, String> getPreviousContentData(Site prefSite, ApplicationData[] prevAppDataArr,
        ContentHolder[] prevHolders) throws WTException
      {
    // Builds, for each non-null previous application data, a "|"-separated description of where
    // its content is: the chapter delegate, then "local" with the location found at the preferred
    // site or "remote" with what is needed to fetch it. Null arrays return null; a null site
    // throws FvException with key "9". The holder array is read at the same index, so it must be
    // at least as long as the application data array.
    logger.debug("Executing getPreviousContentData " + Arrays.toString(prevAppDataArr) + ", prevHolders " + Arrays.toString(prevHolders));
    
    if (prevAppDataArr == null || prevHolders == null) {
        return null;
    }
  
    if (prefSite == null)
    {
          throw new FvException(RESOURCE, "9", new Object[0]);
        }
        logger.debug("The pref site is :"+prefSite.getName());
    
    Map<ApplicationData, String> appDataToPrevContentMap = new HashMap<>();
    
    for (int i = 0; i < prevAppDataArr.length; i++)
        {
          String contentLocation = "NA";
      
          ApplicationData prevAppData = prevAppDataArr[i];
          if (prevAppData != null)
          {
            // Every non-null entry must be chaptered and must carry a delegate name, otherwise the
            // whole call fails.
            if (!prevAppData.isIsChapteredContent())
            {
          throw new FvException(new WTException ("The previous application data " + prevAppData + " is not chaptered."));
            }
            if (prevAppData.getChapterDelegate() == null || prevAppData.getChapterDelegate().isEmpty())
            {
          throw new FvException(new WTException ("The previous application data " + prevAppData + " does not have a delegate name."));
            }
            long streamId = prevAppData.getStreamId();
            
            StringBuilder contentMetadata = new StringBuilder();

            String cd = "NA";
        // The checks above make this condition true, so cd takes the delegate name.
        if (prevAppData != null && prevAppData.getChapterDelegate() != null && !prevAppData.getChapterDelegate().isEmpty())
            {
              cd = prevAppData.getChapterDelegate();
            }
        contentMetadata.append(cd + "|");
            boolean getSDRowData = false;
            // Stream data is searched as well only when the preferred site is the local master.
            if (prefSite.isLocalMaster()) {
              getSDRowData = true;
            }
            
        // Searches replicated items, vault items and mastered-on-replica items at the preferred
        // site by stream id.
        Object[] prevContentIDArray = getItemsAtPreferredSite(prefSite, streamId, true, getSDRowData, true);
        logger.debug("Items at pref site are : "+Arrays.toString(prevContentIDArray));
            if (prevContentIDArray != null)
            {
              contentLocation = "local";
              contentMetadata.append(contentLocation);
              contentMetadata.append("|");
              populateLocalPrevContentData(contentMetadata, prevContentIDArray);
            }
            else
            {
              contentLocation = "remote";
              contentMetadata.append(contentLocation);
              contentMetadata.append("|");
              populateRemotePrevContentData(contentMetadata, prefSite, prevAppData, prevHolders[i]);
            }
        logger.debug("stream id " + streamId + " prevContentData :: " + contentMetadata.toString());
        // Null entries in the array get no map entry.
        appDataToPrevContentMap.put(prevAppData, contentMetadata.toString());
          }
        }
    
    return appDataToPrevContentMap;
  }
    
    private static void populateRemotePrevContentData(StringBuilder contentMetadata, Site site, ApplicationData appData, ContentHolder holder) throws WTException
  {
      if (site.isLocalMaster() == true)
        {
          // For a master preferred site the remote form is just the stream id.
          contentMetadata.append(appData.getStreamId());
        } 
        else
        {
          String pipe = "HttpPipe";
      if (StandardInterSvrComService.compressContentFor(site.getUrl()) == true) {
        pipe = "GZIPHttpPipe";
          }
            
          // The pull URL is encoded so it can sit inside the "|"-separated text.
          String pullURL = getURLOfContentSite(appData, holder, site, pipe);
          String encodedURL = new EncodingConverter().encode(pullURL);
      
      // Check the site principal's access on the site before
      // starting a file transfer
          boolean accessOk = StandardMasterService.checkSitePrincipalAccess(site, holder, false);
          // The site principal must be able to read the holder, otherwise FvException with key
          // ACCESS_DENIED_SITE_PRINCIPAL is thrown.
          if (!accessOk) {
            throw new FvException(RESOURCE, "ACCESS_DENIED_SITE_PRINCIPAL", new Object[0]);
          }
          
          boolean bAdHocCaching = false;
          long vaultId = -1L;
          long usn = -1;
          long riid = -1;
          // Ad hoc caching applies only with a positive flag and a file at or above the size
          // threshold.
          if( MasterProperties.ADHOC_CACHING_FLAG > 0 && (appData.getFileSize() >= FvProperties.FILE_SIZE_THRESHOLD)) {
            bAdHocCaching = true;
          }
          if( bAdHocCaching ){
        ReplicaVault replicaVault = StandardMasterService.getVaultForCaching( site, holder );
            
            // Without a caching vault the call fails with FvException key "10" rather than falling
            // back to an uncached pull.
            if ( replicaVault == null )
        {
          throw new FvException(RESOURCE, "10", new Object[0]);
        }
        vaultId = replicaVault.getPersistInfo().getObjectIdentifier().getId();
            
        logger.debug("pull url available so will create a placeholder replicated item for adhoc pull");
        ReplicatedItem ri = getReplicatedItem(replicaVault, appData);
        usn = ri.getUniqueSequenceNumber();
        riid = PersistenceHelper.getObjectIdentifier(ri).getId();
      }
      
        
          // Appends encoded URL, pipe, vault id, sequence number, caching flag and replicated item
          // id. Example without caching: "D|remote|<encoded URL>|HttpPipe|-1|-1|false|-1" for
          // delegate D.
          contentMetadata.append(encodedURL);
          contentMetadata.append("|");
          
          contentMetadata.append(pipe);
          contentMetadata.append("|");
          
          contentMetadata.append(vaultId);
          contentMetadata.append("|");
          
          contentMetadata.append(usn);
          contentMetadata.append("|");
          
          contentMetadata.append(bAdHocCaching);
          contentMetadata.append("|");

      contentMetadata.append(riid);
        }
  }
  
  
  private static void populateLocalPrevContentData(StringBuilder contentMetadata, Object[] prevContentIDArray) throws FvException
  {
      //If stream data item found at master
      String prefSiteStoredObjClassname = (String)prevContentIDArray[0];
      // A stream data row is described by its class name and id.
      if (prefSiteStoredObjClassname.equals(StreamData.class.getName()))
        {
          long streamDataId = ((java.math.BigDecimal)prevContentIDArray[1]).longValue();
        
          contentMetadata.append(prefSiteStoredObjClassname);
        contentMetadata.append("|");
          contentMetadata.append(streamDataId);
        }
        else
        {
          String prevContentStr = StoredItem.buildFileName(((java.math.BigDecimal)prevContentIDArray[2]).longValue());
          long prevFolderId = ((java.math.BigDecimal)prevContentIDArray[4]).longValue();
        String prevFvItemOrMORClassname = (String)prevContentIDArray[3];
        
          // A negative folder id or a missing name or class raises FvException
          // ERROR_IN_PREV_DATA_FETCH.
          if (prevContentStr != null && prevFolderId >= 0 && prevFvItemOrMORClassname != null)
          {
            contentMetadata.append(prevFvItemOrMORClassname);
            contentMetadata.append("|");
        contentMetadata.append(prevFolderId);
            contentMetadata.append("|");
        contentMetadata.append(prevContentStr);
          } else {
            throw new FvException(RESOURCE, "ERROR_IN_PREV_DATA_FETCH", new Object[0]);
          }
        }
  }
  
  
  private static int getUniqueCounterValue()
  {
    // Returns the current counter value and then increments it, all under the lock. Once the
    // counter has passed MAX_URL_CNTR it is reset before use, so the values run 0 to MAX_URL_CNTR
    // and repeat. Example: with a maximum of 3 the sequence is 0, 1, 2, 3, 0, 1.
    int uniqueCount = 0;
    synchronized (uniqueURLLock)
    {
      if (urlUniquenessCounter > MasterProperties.MAX_URL_CNTR)
      {
        // Reinitialize it back to zero
        urlUniquenessCounter = 0;
      }
      uniqueCount = urlUniquenessCounter++;
    }
    return uniqueCount;
  }

      
}
