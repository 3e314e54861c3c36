/*
 * Runs a full text index search through FlexIndexSearch and groups the hits by business class
 * name, mapping each class to a list of numeric object ids. The constructor splits the input's
 * comma-separated business types into the class names to match. When flex types are given, query
 * expands each one, with its viewable children, into a comma-separated id list that filters the
 * search. When the searchByDocumentRefs property is set, objects that reference matched documents
 * are added under their own class names. Each query call builds a new map.
 */
package wt.indexsearch;

import com.lcs.wc.db.FlexObject;
import com.lcs.wc.document.LCSDocument;
import com.lcs.wc.document.LCSDocumentQuery;
import com.lcs.wc.flextype.FlexType;
import com.lcs.wc.util.FormatHelper;
import com.lcs.wc.util.LCSProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class FlexIndexSearchHelper
{
    /**
     * Read once at class load; when true, query extends the results with objects that reference
     * the matched documents.
     */
    public static final boolean SEARCH_BY_DOCUMENT = LCSProperties.getBoolean("com.lcs.wc.indexSearch.searchByDocumentRefs");
    /**
     * When true, objects that reference a document as described-by are added as well as those
     * holding it as a reference.
     */
    public static final boolean REVISE_DOCUMENT    = LCSProperties.getBoolean("com.lcs.wc.document.LCSDocument.revise");
    
    protected static final Logger logger = LogR.getLogger(FlexIndexSearchHelper.class.getName());
    
    private IndexSearchInput searchInput;
    /**
     * Null means no type filter: query then passes a null types string to the search.
     */
    private Collection<FlexType> flexTypes;
    private Collection<String> objectClasses;
    
    public FlexIndexSearchHelper( IndexSearchInput searchInput )
    {
        this(searchInput, null);
    }
    
    public FlexIndexSearchHelper( IndexSearchInput searchInput, Collection<FlexType> flexTypes )
    {
        this.searchInput = searchInput;
        this.flexTypes = flexTypes;
        objectClasses = new ArrayList<String>();
        // getBusinessTypes must not return null, or the tokenizer throws a NullPointerException;
        // for example "a.B,c.D" yields two class names, and empty tokens such as those in ",," are
        // skipped.
        StringTokenizer st = new StringTokenizer(searchInput.getBusinessTypes(), ",");
        while(st.hasMoreElements())
        {
            objectClasses.add(st.nextToken());
        }
    }
    
    public Map<String, Collection<String>> query() throws WTException
    {
        HashMap<String, Collection<String>> map = new HashMap<String, Collection<String>>();
        FlexIndexSearch fis = new FlexIndexSearch();
        String flexTypesString = null;
        if(flexTypes!=null)
        {
            StringBuffer flexTypesStringBuffer = new StringBuffer();
            for(FlexType type : flexTypes)
            {
                getTypes(type, flexTypesStringBuffer);
            }
            flexTypesString=flexTypesStringBuffer.toString();
        }
        logger.debug("flexTypesString: " + flexTypesString);
        Vector<FlexObject> ISdata = fis.doSearch(searchInput, flexTypesString);
        Collection<String> objectIds = new ArrayList<String>();
        for(FlexObject fo : ISdata)
        {
            for(String objectType : objectClasses)
            {
                // Matches on the substring "class:", so a UFID containing
                // "com.lcs.wc.document.LCSDocument:" is filed under that class by its numeric id,
                // and a hit may be filed under more than one class if several names match.
                if(fo.getString("UFID").indexOf(objectType +":")>-1)
                {
                    // Lists are created lazily, so a class with no hits is absent from the map
                    // rather than mapped to an empty list.
                    if(map.get(objectType)==null)map.put(objectType, new ArrayList<String>());
                    map.get(objectType).add(FormatHelper.getNumericFromOid(fo.getString("UFID")));
                }
            }
            objectIds.add(fo.getString("UFID"));
        }
            
        // Runs after every hit is grouped, because it reads the document ids collected above.
        if(SEARCH_BY_DOCUMENT) addItemsForDocuments(map);
        
        return map;
    }
    
    private void getTypes(FlexType type, StringBuffer flexTypes) throws WTException
    {
        // The comma separates one type's ids from the previous type's ids; two types with children
        // give, for example, "A,A1,A2,B,B1".
        if(flexTypes.length()>0) flexTypes.append(",");
        Iterator<FlexType> viewableChildren = type.getAllViewableChildren().iterator();
        FlexType childType = null;
        flexTypes.append(FormatHelper.getObjectId(type));
        while(viewableChildren.hasNext())
        {
            childType = viewableChildren.next();
            flexTypes.append("," + FormatHelper.getObjectId(childType));
            
        }
    }

    private void addItemsForDocuments(HashMap<String, Collection<String>> map) throws WTException
    {
        if(map.get("com.lcs.wc.document.LCSDocument")!=null)
        {
            LCSDocumentQuery q = new LCSDocumentQuery();

            // Iterates over a copy, so documents that extractReferencingObjs adds to this same
            // list do not disturb the loop and are not expanded in turn.
            for(String docId : new ArrayList<String>(map.get("com.lcs.wc.document.LCSDocument")))
            {
                try
                {
                    // The numeric id is turned back into a version reference to load the document.
                    LCSDocument doc = (LCSDocument)LCSDocumentQuery.findObjectById("VR:com.lcs.wc.document.LCSDocument:" + docId);
                    Collection<WTObject> referencingObjects = q.getObjectsReferencingDocAsReference(doc);
                    logger.debug("referencingObjects: " + referencingObjects);
                    extractReferencingObjs(map, referencingObjects);
                    if(REVISE_DOCUMENT)
                    {
                        Collection<WTObject> referencingDescObjects = q.getObjectsReferencingDocAsDescribedBy(doc);
                        logger.debug("referencingDescObjects: " + referencingDescObjects);
                        extractReferencingObjs(map, referencingDescObjects);
                        logger.debug("resulting map: " + map);
                    }
                }
                catch(WTRuntimeException e)
                {
                    // A document that cannot be retrieved is logged and skipped while the
                    // remaining documents are still processed; a WTException from the queries
                    // still propagates.
                    logger.debug("Error retrieving document: ", e);
                }
            }
        }
    }

    private void extractReferencingObjs(HashMap<String, Collection<String>> map, Collection<WTObject> referencingObjects)
    {
        for(WTObject obj : referencingObjects)
        {
            String objId;
            // Revision-controlled objects are identified by version id and others by object id,
            // and both are reduced to the numeric part.
            if(obj instanceof RevisionControlled)
            {
                objId = FormatHelper.getVersionId((RevisionControlled)obj);
            }
            else
            {
                objId = FormatHelper.getObjectId(obj);
            }
            // Keyed by the runtime class name, so classes that are not among the requested
            // business types can appear in the map.
            String className = obj.getClass().getCanonicalName();
            String oid=FormatHelper.getNumericFromOid(objId);
            
            if(map.get(className)==null) map.put(className, new ArrayList<String>());
            
            // Skips ids already listed, so an object that references several documents is added
            // once.
            if(!map.get(className).contains(FormatHelper.getNumericFromOid(oid)))
            {
                map.get(className).add(FormatHelper.getNumericFromOid(oid));
            }
        }
    }
}
