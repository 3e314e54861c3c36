package wt.indexsearch;

import com.lcs.wc.db.FlexObject;
import com.lcs.wc.flextype.FlexType;
import com.lcs.wc.flextype.FlexTypeCache;
import com.lcs.wc.util.ACLHelper;
import com.lcs.wc.util.FormatHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.NotAuthorizedException;
import wt.access.PolicyAccessControlled;
import wt.admin.AdminDomainRef;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.index.CoreManager;
import wt.index.CoreManagerFactory;
import wt.index.FlexIndexHelper;
import wt.index.SolrIndexConstants;
import wt.index.SolrService;
import wt.index.SolrServiceLocator;
import wt.index.IndexPolicyHelper;
import wt.lifecycle.State;
import wt.org.WTUser;
import wt.pom.PersistenceException;
import wt.session.SessionHelper;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTRuntimeException;

/**
 * The flex object search delegate class allows to search for flex objects
 * indexed in the solr index.
 */
public class FlexSearchDelegate extends SolrSearchDelegate {
	
	private static final String CLASSNAME = FlexSearchDelegate.class.getName();
	private static final String RESOURCE = "wt.indexsearch.indexsearchResource";
	private static final String solrQueryTime = "Solr Query";
	private static Class performanceDataManager = null;
	private static Class track=null;
	private static Method recordEventStart = null;
  	private static Method recordEventEnd = null;
  	private static Method getTime=null;
	private static Method printTime=null;
	private WTUser currentUser;
	private static String flextyperef = "flextyperef_flex";
	private static String flextypename = "flextypename";
	private static final String[] sensitivewords = {":", "OR"};
	private static final String[] filterclass = {"com.lcs.wc.document.LCSImage"};
	private static final String TEASER_SPLITER = "......";
	
	
	static{
		// Resolved by reflection, so this class has no compile-time tie to these classes. A lookup
		// failure is only logged and leaves the later fields null.
		try {
			performanceDataManager = Class.forName("com.ptc.netmarkets.search.utils.PerformanceDataManager");
			recordEventStart = performanceDataManager.getMethod("recordEvent", new Class[] {String.class});
			// The two-argument recordEvent overload closes the event opened by the one-argument
			// form.
			recordEventEnd = performanceDataManager.getMethod("recordEvent", new Class[] {String.class, boolean.class});
			track=Class.forName("com.ptc.windchill.enterprise.search.common.Track");
			getTime=track.getMethod("getTime",new Class[] {});
			printTime=track.getMethod("printTime", new Class[] {String.class,long.class});
		} catch (ClassNotFoundException e) {
			indexLogger.error("class not found exception for performance logging classes");
		} catch (NoSuchMethodException e) {
			indexLogger.error("Method not found exception for performance logging classes");
		}
	}

	
	public FlexSearchDelegate() {
    }


	/**
	 * Method to allows to perform search for flex objects by the user.
	 * 
	 * @param flexTypes
	 * 
	 * @return
	 * @throws wt.util.WTException
	 *             if it fails to return results
	 */
	public Vector flexPerformSearch(String flexTypes) throws WTException {
		Vector result = new Vector();
		try {
			long trackingTime = System.currentTimeMillis();
			// Set before the query runs because the access checks and the ad hoc group lookup read
			// this field.
			currentUser = (WTUser) SessionHelper.manager.getPrincipal();
			SolrQuery iquery = setUpQuery(flexTypes);
			QueryResponse iqueryresult = executeQuery(iquery);
			indexLogger.debug("Executed executeQuery in "
					+ (System.currentTimeMillis() - trackingTime));
			trackingTime = System.currentTimeMillis();
			result = flexProcessQuery(iqueryresult);
			indexLogger.debug("Executed processQuery in "
					+ (System.currentTimeMillis() - trackingTime));
		} catch (Exception exception) {
			indexLogger.debug("Failed to query solr : " + exception);
			exception.printStackTrace();
			// Every failure surfaces as this one message. The cause is only logged at debug and
			// printed.
			throw new WTException(new WTMessage(RESOURCE, "3", null));
		}
		return result;
	}

	/**
	 * sets up solr query, restricted to the given flex types if any.
	 * 
	 * @return query
	 * @throws wt.util.WTException
	 *             if it fails to setup query with the value selected.
	 */
	
	private SolrQuery setUpQuery(String flexTypes) throws WTException {
		SolrQueryHelper queryHelper = new SolrQueryHelper(getSearchInput());
		SolrQuery[] tempQuery = queryHelper.setUpQuery();
		// Only the first query built by SolrQueryHelper is used.
		SolrQuery finalQuery = tempQuery[0];
		if(flexTypes !=null && flexTypes.trim().length() > 0){
			// Escapes ":" and "OR" so they are not read as query syntax. Commas are not escaped
			// and still separate the types.
			flexTypes = processFlextype(flexTypes);

			String[] btArr = flexTypes.split(",");
			// "a:1,b" becomes flextyperef_flex:(a\:1 OR b).
			StringBuilder typeFilter = new StringBuilder("flextyperef_flex:(");
			for (int i = 0; i < btArr.length; i++) {
				
				if (i > 0) {
					typeFilter.append(" OR ");
				}
				typeFilter.append(btArr[i]);
			}
			typeFilter.append(')');
			finalQuery
					.addFilterQuery(new String[]{ typeFilter.toString() });
			
		}
		return finalQuery;
	}

	/**
	 * method to execute solr query and return response
	 * @return
	 * @throws Exception
	 *             if it fails to execute solr query
	 */
	
	@SuppressWarnings("unchecked")
	private QueryResponse executeQuery(SolrQuery iquery) throws Exception {
		// Decoding only makes the logged query readable and is skipped unless debug is on.
		if (indexLogger.isDebugEnabled()) {
			try {
				indexLogger.debug(URLDecoder.decode(iquery.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
		}
		// Stays null when no indexer is enabled, and that null is returned.
		QueryResponse result = null;

		// performance tracking.
		// The performance classes may be absent; their methods are then left null and not called.
		long queryTime = getTime != null ? (Long) getTime.invoke(null, new Object[] {}) : 0L;
		if (recordEventStart != null) recordEventStart.invoke(null, new Object[] { solrQueryTime });

		String coreName = null;

		Enumeration indexers = IndexPolicyHelper.manager.allIndexers();

		while (indexers != null && indexers.hasMoreElements()) {
			coreName = indexers.nextElement().toString();
			CoreManager coreManager = CoreManagerFactory
					.getCoreManager(coreName);

			if (coreManager.isIndexEnabled(coreName)) {
				indexLogger.debug("Searching objects from core: " + coreName);
				// The query always goes to the default core from getSolrService. coreName only
				// shows that some indexer is enabled, and the loop stops at the first enabled one.
				result = getSolrService().query(iquery);
				break;
			}
		}

		// end performance tracking
		if (printTime != null) printTime.invoke(null, new Object[] { "@@@ solrQueryTime",
				new Long(queryTime) });
		if (recordEventEnd != null) recordEventEnd.invoke(null, new Object[] { solrQueryTime, true });
		return result;
	}

	/**
	 * Processes the result set received back from Solr, formats it as a
	 * Vector of FlexObjects and applies permissions.
	 * @param result
	 * @return
	 */
	
	
	private Vector flexProcessQuery(QueryResponse result) throws WTException {
		Vector results = new Vector();
		SolrDocumentList sdl = result.getResults();
		int resultDocCount = sdl.size();
		indexLogger.debug("Result set contains " + resultDocCount
				+ " documents.");
		Iterator<SolrDocument> docs = sdl.iterator();
		HashMap groupToViewTypeMap = new HashMap();

		// The maxDocs cap counts every document read, including those skipped by filterClass or
		// denied access. Fewer than maxDocs results can come back even when more matches exist.
		for (int i = 0; i < getSearchInput().getMaxDocs() && docs.hasNext(); i++) {
			SolrDocument docSummary = docs.next();
			String ufid = getField("ufid", docSummary);
			String id = getField("id", docSummary);

			indexLogger
					.debug("::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
			indexLogger.debug("Processing result document " + i + ": "
					+ getField("id", docSummary) + " ufid " + ufid);

			// Filter classes listed in filterclass out of the search
			if (filterClass(id, ufid))
				continue;

			// If there is an ACL check failure, don't return the doc any
			// further
			// If flextype permissions should be tested
			boolean performFlexTypeAccessCheck = true;

			if (filterAccessControl(ufid, getField("domainref", docSummary),
					getField("lifecyclestate", docSummary), getField(
							"businesstype", docSummary), getField("adhocprincipals", docSummary),
					getField(flextyperef, docSummary),
					performFlexTypeAccessCheck)) {

				FlexObject fo = new FlexObject();

				//check highlighter for teaser
				String teaser = getTeaser(result, id);
				// There is no teaser when the response has no highlighting for this id. A present
				// but empty highlight entry yields "".
				if(teaser != null)
					fo.put("body", modifyTeaser(teaser));

				
				Collection cAllFields = docSummary.getFieldNames();
				Iterator allFields = cAllFields.iterator();

				// These fields are copied after the teaser, so a stored field named "body"
				// replaces the highlighted teaser. Every value goes through getField, so it is a
				// string and never null.
				while (allFields.hasNext()) {
					String fieldName = (String) allFields.next();
					fo.put(fieldName, getField(fieldName, docSummary));
				}
				
				
				// put localized display name also
				if (FormatHelper.hasContent(getField(flextyperef, docSummary)) && !"none".equals(getField(flextyperef, docSummary))) {
					FlexType type = FlexTypeCache.getFlexType(getField(
							flextyperef, docSummary));
					String flextypeName = type.getFullNameDisplay(true);
					String businessTypeName = FlexIndexHelper.getBusinessTypeName(ufid);
					// The display name and business type name are joined with no separator.
					fo.put(flextypename, flextypeName+businessTypeName);
				}
							
				results.add(fo);
			}

			indexLogger
					.debug("::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		}
		return results;
	}

	
	private SolrService getSolrService() throws WTException {
		return SolrServiceLocator.getSolrService(
				SolrIndexConstants.DEFAULT_CORE, false);
	}

	/**
	 * method to return string value of field.
	 * @param String
	 * @return String object
	 */
	
	
	private String getField(String fieldName, SolrDocument docSummary) {
		Object value = null;
		try {
			value = docSummary.getFieldValue(fieldName);
		} catch (Exception e) {
			value = "";
		}
		// Missing fields and lookup failures both become "", so callers never see null.
		if (value == null) {
			value = "";
		}
		return value.toString();
	}

	/**
	 * Method to obtain the list of solr core names (shards) for the
	 * collections in the search input. For each collection we obtain its
	 * corresponding core name from SolrServiceLocator.
	 * 
	 * @return a string containing collection names to query on
	 */
	
	private String getCoreNames() {
		ArrayList collections = getSearchInput().getCollections();
		StringBuffer shards = new StringBuffer();
		if (collections != null && collections.size() > 0) {
			Iterator it = collections.iterator();
			int i = 0;
			while (it.hasNext()) {
				String tok = it.next().toString();
				indexLogger.debug("Adding collection " + tok);
				// Builds a comma-separated shard list: collections a and b give
				// getShard(a)+","+getShard(b). No collections gives "".
				if (i++ > 0) {
					shards.append(",");
				}
				shards.append(SolrServiceLocator.getShard(tok));
			}
		}
		indexLogger.debug("shards/cores on which the query is fired = "
				+ shards);
		return shards.toString();
	}


	private String getTeaser(QueryResponse result, String id) throws WTException{
		String teaser = null;
		
		Map<String, Map<String,List<String>>> teasersMap = null;
		if(result.getHighlighting() != null){
			teasersMap = result.getHighlighting();
		}
		StringBuffer buffer = new StringBuffer();
		if(teasersMap != null && !teasersMap.isEmpty() && teasersMap.containsKey(id)){
			Map<String, List<String>> teasers = teasersMap.get(id);
			// Only the snippets of the first highlighted field are used, in the map's iteration
			// order.
			List<String> teaserList = (teasers == null || teasers.isEmpty()) ? null : teasers.values().iterator().next();
			if(teaserList != null && !teaserList.isEmpty()){
				for(String highlight : teaserList){
					if(buffer.length() > 0){
						// Snippets "x" and "y" join as "x......y".
						buffer.append(TEASER_SPLITER);
					}
					buffer.append(highlight);
				}
			}
			teaser = buffer.toString();
		}
		
		return teaser;
	}


  private String modifyTeaser(String teaser){
		if(teaser!= null){
			// Each tab, newline, vertical tab, form feed or carriage return becomes one space;
			// runs are not collapsed.
			return teaser.replaceAll("[\\t\\n\\x0B\\f\\r]", " ");
		}else{
			return null;
		}
	}	

	/**
	 * The replacement "\\\\"+words puts a literal backslash before the word. "OR" is escaped
	 * wherever it occurs, even inside a longer token: "CORE" becomes "C\ORE".
	 */
	public String processFlextype(String types){
		for (String words : sensitivewords) {
			if (types.indexOf(words) != -1) {
				types = types.replaceAll(words, "\\\\"+words);
		    }
		}
	return types;	
	}
	
	public boolean filterClass(String id, String ufid){
		for (String words : filterclass) {
		    // Matches a substring of id or ufid; both come from getField and are never null.
		    if (id.indexOf(words) != -1 || ufid.indexOf(words)!= -1) {
		    	return true ;
		    }
		}
		return false;
	}
	
	
	 
	/**
	 * A more centralized access control check to ensure that both the generic WC AND the flextype level (if applicable) are setup with permission to the object. 
	 * The flextype view access acts as a 'restriction' to the WC ACL: the object is only visible if both checks grant access.
	 * 
	 * @param ufid
	 * @param domainRef
	 * @param lifecyclestate
	 * @param businesstype
	 * @param adhocprincipals
	 * @param flextypereference - this is the unique identifying string attached to the objects indexed information, flextyperef_flex (ex:   e7647582-dc29-4c0e-be72-b3146a15e1a3)
	 * @param checkFlexTypePermissions - this boolean must be set correctly for the indexing mechanism that obtained the target object during index time
	 * @return
	 * @throws WTException
	 */
	protected boolean filterAccessControl(String ufid, String domainRef,
			String lifecyclestate, String businesstype, String adhocprincipals, String flextypereference, boolean checkFlexTypePermissions) throws WTException{
		
		// This always runs first, even when the flextype check later denies, so its cache entry is
		// filled either way.
		boolean wcAccessGranted = filterWCAccessControl(ufid, domainRef, lifecyclestate, businesstype, adhocprincipals);
		indexLogger.debug("flex acl check: wcAccessGranted?=" + wcAccessGranted);
		
		// "none" marks objects with no flextype reference, and they get only the Windchill ACL
		// result. Otherwise both checks must grant access.
		if (checkFlexTypePermissions && !"none".equals(flextypereference)) {	
			boolean flexAccessGranted = false;
			
			// check flextype ACL as well
			try {
				flexAccessGranted = ACLHelper.hasViewAccess(FlexTypeCache.getFlexType(flextypereference));
				indexLogger.debug("flex acl check: flexAccessGranted?=" + flexAccessGranted);
			} catch(WTRuntimeException wrte) {
				// Any runtime failure in the flextype lookup or check denies view access; only the
				// log message differs by nested cause.
				Exception wrteNestedEx = ((Exception)wrte.getNestedThrowable());
				
				if (wrteNestedEx instanceof ObjectNoLongerExistsException){
					flexAccessGranted = false;
					indexLogger.debug("flex acl check: ObjectNoLongerExistsException thrown?=" + flexAccessGranted);
				} else if (wrteNestedEx instanceof NotAuthorizedException) {
					flexAccessGranted = false;
					indexLogger.debug("flex acl check: NotAuthorizedException thrown?=" + flexAccessGranted);
				} else {
					flexAccessGranted = false;
					indexLogger.debug("flex acl check: Some Exception thrown?=" + flexAccessGranted);
					(wrteNestedEx != null ? wrteNestedEx : wrte).printStackTrace();
					}}

			if (flexAccessGranted) {
				if (wcAccessGranted) {
					indexLogger.debug("Ufid " + ufid + " access granted via flextype ACL check");
					return true;
				} else {
					indexLogger.debug("Ufid " + ufid + " flextype access overridden via wc ACL check");
					return false;
				}
			} else {
				indexLogger.debug("Ufid " + ufid + " access denied via flextype ACL check");
				return false;
			}

		} else {
			return wcAccessGranted;
		}
		
	}
	
	
	/**
	 * Returns true if the user in context is permitted to view this object
	 * 
	 * First check the cache, if found, the cached result is used. Otherwise
	 * check the user's read access to the object type in its domain and
	 * lifecycle state. When access is denied, the ad hoc principals are checked.
	 * 
	 * @return boolean
	 * @throws WTException
	 * 
	 */
	protected boolean filterWCAccessControl(String ufid, String domainRef,
			String lifecyclestate, String businesstype, String adhocprincipals) throws WTException {
		indexLogger.debug("checking ufid " + ufid + " for access with user " + currentUser
				+ " and domain " + domainRef + " and lifecycle " + lifecyclestate
				+ " and of type " + businesstype);
		// The parts are joined with no separator: "D1", "INWORK" and "T" give "D1INWORKT". The
		// cache holds only the type, domain and state result as "true" or "false". Ad hoc
		// principals are checked again for each object.
		String key = domainRef + lifecyclestate + businesstype;
		try {

			Object inCache = getAccessMap().get(key);
			/*
			 * lifecyclestate value will not be present for non LCSObject
			 * objects.
			 */
			State objectState = null;
			// getField turns a missing state into "", so objects without a lifecycle are checked
			// with a null State.
			if(lifecyclestate != null && lifecyclestate.trim().length() > 0){
				objectState = State.toState(lifecyclestate);
			}
			if (inCache != null) {
				indexLogger
						.debug("Found the item in the cache, and the value is "
								+ inCache);
				if (inCache.equals("false")) {
					indexLogger.debug("Ufid " + ufid + " does not have access, checking adhocs");	
					if (checkAdhocs(adhocprincipals)) {
						indexLogger.debug("Ufid " + ufid + " has adhooc access");	
						return true;
					} else {
						indexLogger.debug("Ufid " + ufid + " does not have adhooc access");	
						return false;		
					}
				} else {
					return true;
				}
			} else {
				if (checkAccess(businesstype, domainRef, objectState)) {
					indexLogger.debug("Ufid " + ufid + " has access");
					getAccessMap().put(key, "true");
					return true;
				} else {
					getAccessMap().put(key, "false");
					indexLogger.debug("Ufid " + ufid + " does not have access, checking adhocs");
					if (checkAdhocs(adhocprincipals)) {
						indexLogger.debug("Ufid " + ufid + " has adhooc access");	
						return true;
					} else {
						indexLogger.debug("Ufid " + ufid + " does not have adhooc access");	
						return false;		
					}		
				}
			}
		} catch (PersistenceException pe) {
			// A persistence failure is cached as a denial for this key. Other WTExceptions deny
			// without caching.
			getAccessMap().put(key, "false");
			indexLogger
					.debug("Ufid " + ufid + " threw Persistence exception in filterAccessControl");
			return false;
		} catch (WTException we) {
			we.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Splits on commas and drops whitespace around them, so "g1 , g2" gives g1 and g2. Access
	 * needs one of the user's parent groups whose toString equals an entry exactly.
	 */
	private boolean checkAdhocs(String adhocprincipals) throws WTException {
		if (adhocprincipals != null && adhocprincipals.trim().length() > 0) {
			ArrayList adhocs = new ArrayList(Arrays.asList(adhocprincipals.split("\\s*,\\s*")));
			Enumeration groups = currentUser.parentGroups();
			while (groups.hasMoreElements()) {
				if (adhocs.contains(groups.nextElement().toString())) {
					return true;		
				}
			}
		}
		return false;
	}
	
	/**
	 * Converts given object type to a valid type that can be used for permissions checking. This function works with sub-types as well i.e. wt.part.WTPart|wt.pdmlink.PDMLinkProduct.
	 * @param businessType
	 * @return
	 * @throws WTException 
	 */
	private String convertToValidType(String businessType) throws WTException {
		indexLogger.debug("Original businessType: " + businessType);
		// Captures the trailing run of digits, used both to recognise and to split off a numeric
		// suffix.
		String regEx ="((\\d)+)$"; //["WTPart1".matches("^[\\S]+((\\d)+)$")]
		String matcherRegEx = "^[\\S]+" + regEx;
		String validObjectType = businessType;
		if(businessType != null) {
			String singleBusinessType = businessType;
			// Only the text before the first space is used; a space at index 0 is not cut.
			if(singleBusinessType.indexOf(" ") > 0)
				singleBusinessType = singleBusinessType.substring(0, singleBusinessType.indexOf(" "));
			validObjectType = singleBusinessType;

			// A suffixed name that TypedUtility already resolves is returned unchanged.
			if(singleBusinessType.matches(matcherRegEx)) {
				 String external_type_id = TypedUtility.getExternalTypeIdentifier(singleBusinessType);
				 if(external_type_id != null) {
					 indexLogger.debug("Original businessType is valid and it's external form is: " + external_type_id + " , hence returning this as converted type");
					 return singleBusinessType;
				 }
			}

			String strArr[] = singleBusinessType.split(regEx);
			boolean validFormat = true;
			if(strArr.length > 1)
				validFormat = false;

			// a trailing number is separated from the type as "type|number"
			if(validFormat) {
				String objectType = strArr[0];
				String subString = singleBusinessType.substring(objectType.length());
				if(subString.trim().length() > 0) {
					// "WTPart1" becomes "WTPart|1". Without trailing digits the text before
					// the first space is returned.
					validObjectType = objectType + "|" + subString;
				}
			}
		}
		indexLogger.debug("Converted valid business type: " + validObjectType);
		return validObjectType;
	}
	
	/**
	 * Returns true if the given valid object/business type can be policy controlled
	 * @param objectType
	 * @return
	 * @throws WTException
	 */
	private boolean isObjectTypePolicyControlled(String objectType) throws WTException {
		return TypedUtility.isInstanceOf(objectType, PolicyAccessControlled.class.getName());
	}
	
	/**
	 * Takes out the part up to and including the first ":" from the domain reference.
	 * @param domainRef_orig
	 * @return
	 */
	private String sanitizeDomainRef(String domainRef_orig) {
		String domainRef_return = domainRef_orig;
		if(domainRef_orig.contains(":")) {
			// "A:42" becomes "42". Only the first colon counts, so "A:B:42" becomes "B:42".
			domainRef_return = domainRef_orig.substring(domainRef_orig.indexOf(":") + 1);
			indexLogger.debug("Original domain ref (" + domainRef_orig + ") sanitized to " + domainRef_return); 
		}
		return domainRef_return;
	}
	
	private boolean checkAccess(String businesstype, String domainRef, State objectState) throws WTException {
		indexLogger.debug("FlexSearchDelegate.checkAccess: ");
		 String convertedObjectType = convertToValidType(businesstype);
		 // Types outside PolicyAccessControlled are granted without a domain or state check.
		 if(!isObjectTypePolicyControlled(convertedObjectType)) {
			 indexLogger.debug("businesstype: " + businesstype + " is not PolicyAccessControlled, returning true");
			 return true;
		 }
		//at this point, we know that object is policy controlled, so it's safe for us to not use exceptions/NPEs and unnecessarily assume objects doesnt have domains
		domainRef = sanitizeDomainRef(domainRef); 
		// READ access for the session user captured in flexPerformSearch; objectState may be null.
		return AccessControlHelper.manager.hasAccess(currentUser, convertedObjectType, AdminDomainRef.newAdminDomainRef(ObjectIdentifier.newObjectIdentifier(domainRef)), objectState, AccessPermission.READ);
	}
}
