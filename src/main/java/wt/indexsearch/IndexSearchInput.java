/*
 * Holds the parameters of one index search request and turns some of them into query pieces:
 * getCoreNames maps each collection to a shard name, and getSortParam pairs sort fields with sort
 * orders into one sort string. The static block reads the result limit into MAX_DOCUMENTS once per
 * class load, and every new instance copies that value into maxDocs. Externalization writes a
 * version number and then a fixed subset of fields, which readExternal reads back in the same
 * order. Fields outside that subset, such as start, currentOffset, sortAti, facetFilter and
 * includeShared, are not transmitted and keep their initializer values on the receiving side.
 */
package wt.indexsearch;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.windchill.enterprise.search.facet.SearchFacetFilter;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.index.SolrServiceLocator;
import wt.inf.container.WTContainerRef;
import wt.introspection.PropertyDisplayName;
import wt.log4j.LogR;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class IndexSearchInput implements Externalizable {
    private static final String CLASSNAME = IndexSearchInput.class.getName();

    private String searchString;

    private ArrayList<String> collections;

    private String searchFields;

    private List<String> fetchFieldsList;

    private String businessTypes;

    private ArrayList sortFields;

    private ArrayList sortOrder;

    private String organizationReference;

    private List<String> containerReference;

    private boolean includeShared = false;

    private boolean spellCheck = false;

    private int queryType;

    private int maxDocs = 4000;

    private String queryLanguage = "en_US";

    private int minHits = 1;

    static final long serialVersionUID = 1L;

    /**
     * Written first by writeExternal; readExternal compares the stream value against the same
     * number, so both places must change together or every stream written before the change will
     * be rejected.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -5423120995073943302L;

    private static String NEWLINE = System.getProperty("line.separator");

    /**
     * Public and non-final, so assigning it elsewhere changes maxDocs only for instances
     * constructed after the assignment.
     */
    public static int MAX_DOCUMENTS;

    public String andOrOperator = "OR";

    private Object rankBoostingStrings;

    private static final Logger indexLogger = LogR.getLogger(CLASSNAME);

    private int start = 0;

    private List<AttributeTypeIdentifier> sortAti;

    private boolean commonWhereClauseExists;

    private String commonWhereClause;

    private boolean latestVersion;

    /**
     * Paging position that runs ahead of start: setStart resets it to start and
     * incrementCurrentOffset advances it by one page at a time.
     */
    private int currentOffset = 0;

    boolean queryForMaxDoc = false;

    private boolean dbQueryRequired;

    private SearchFacetFilter facetFilter;

    /**
     * Created lazily, so this never returns null; after setFacetFilter(null) the next call creates
     * a fresh, empty filter.
     */
    public SearchFacetFilter getFacetFilter() {
        if (facetFilter == null) {
            facetFilter = new SearchFacetFilter();
        }
        return facetFilter;
    }

    public void setFacetFilter(SearchFacetFilter facetFilter) {
        this.facetFilter = facetFilter;
    }

    /**
     * Replaces the 4000 field initializer with the configured MAX_DOCUMENTS, which the static
     * block has already set. If the properties file could not be read, that value is 4000.
     */
    public IndexSearchInput() {
        maxDocs = MAX_DOCUMENTS;
        searchString = "";
        collections = new ArrayList();
        sortFields = new ArrayList();
        sortOrder = new ArrayList();
    }

    /**
     * The write order here is the protocol, and readExternal must read the same types in exactly
     * this sequence; adding a field means adding it at the same position in both methods.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        out.writeObject(businessTypes);
        out.writeObject(collections);
        out.writeObject(containerReference);
        out.writeObject(fetchFieldsList);
        out.writeInt(maxDocs);
        out.writeInt(minHits);
        out.writeObject(organizationReference);
        out.writeObject(queryLanguage);
        out.writeInt(queryType);
        out.writeObject(searchFields);
        out.writeObject(searchString);
        out.writeObject(sortFields);
        out.writeObject(sortOrder);
        out.writeBoolean(spellCheck);
    }

    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The version is checked before any field is read, so a mismatched stream fails with
        // InvalidClassException and leaves every field untouched.
        long localExternalizationVersionUID = in.readLong();

        if (localExternalizationVersionUID != -5423120995073943302L) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + localExternalizationVersionUID + " local class externalizationVersionUID=" + -5423120995073943302L);
        }

        businessTypes = ((String) in.readObject());
        collections = ((ArrayList) in.readObject());
        containerReference = ((List) in.readObject());
        fetchFieldsList = ((List) in.readObject());
        maxDocs = in.readInt();
        minHits = in.readInt();
        organizationReference = ((String) in.readObject());
        queryLanguage = ((String) in.readObject());
        queryType = in.readInt();
        searchFields = ((String) in.readObject());
        searchString = ((String) in.readObject());
        sortFields = ((ArrayList) in.readObject());
        sortOrder = ((ArrayList) in.readObject());
        spellCheck = in.readBoolean();
    }

    public boolean isDbQueryRequired() {
        return dbQueryRequired;
    }

    public void setDbQueryRequired(boolean dbQueryRequired) {
        this.dbQueryRequired = dbQueryRequired;
    }

    /**
     * Joins the shard name of each collection with commas and no spaces; for collections [a, b]
     * the result is getShard(a) + "," + getShard(b), and a null or empty list gives an empty
     * string.
     */
    public String getCoreNames() {
        StringBuilder collectionFieldValue = new StringBuilder();
        if (this.collections != null) {
            for (String localCollection : this.collections) {
                if (collectionFieldValue.length() > 0) {
                    collectionFieldValue.append(",");
                }
                collectionFieldValue.append(SolrServiceLocator.getShard(localCollection));
            }
        }
        indexLogger.debug("shards/cores on which the query is fired = " + collectionFieldValue);
        return collectionFieldValue.toString();
    }

    public String getSearchString() {
        return this.searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public ArrayList getCollections() {
        return this.collections;
    }

    public void setCollections(ArrayList collections) {
        this.collections = collections;
    }

    public String getSearchFields() {
        return this.searchFields;
    }

    public void setSearchFields(String searchFields) {
        this.searchFields = searchFields;
    }

    public List<String> getFetchFieldsList() {
        return this.fetchFieldsList;
    }

    public void setFetchFieldsList(List<String> fetchFieldsList) {
        this.fetchFieldsList = fetchFieldsList;
    }

    public String getBusinessTypes() {
        return this.businessTypes;
    }

    public void setBusinessTypes(String businessTypes) {
        this.businessTypes = businessTypes;
    }

    public ArrayList getSortFields() {
        return this.sortFields;
    }

    public void setSortFields(ArrayList sortFields) throws WTPropertyVetoException {
        this.sortFields = sortFields;
    }

    public ArrayList getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(ArrayList sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getOrganizationReference() {
        return this.organizationReference;
    }

    public void setOrganizationReference(String organizationReference) throws WTPropertyVetoException {
        this.organizationReference = organizationReference;
    }

    public List<String> getContainerReference() {
        return this.containerReference;
    }

    public void setContainerReference(List<String> containerReference) {
        this.containerReference = containerReference;
    }

    public boolean isSpellCheck() {
        return this.spellCheck;
    }

    public void setSpellCheck(boolean spellCheck) throws WTPropertyVetoException {
        this.spellCheck = spellCheck;
    }

    public int getQueryType() {
        return this.queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getMaxDocs() {
        return this.maxDocs;
    }

    public void setMaxDocs(int maxDocs) {
        this.maxDocs = maxDocs;
    }

    public String getQueryLanguage() {
        return this.queryLanguage;
    }

    public void setQueryLanguage(String queryLanguage) throws WTPropertyVetoException {
        queryLanguageValidate(queryLanguage);
        this.queryLanguage = queryLanguage;
    }

    private void queryLanguageValidate(String queryLanguage) throws WTPropertyVetoException {
        // A null language passes. Because validation runs before the assignment, a rejected value
        // leaves the old language in place, and the event carries both the old and the new value.
        if ((queryLanguage != null) && (queryLanguage.length() > 200)) {
            Object[] values = { new PropertyDisplayName(CLASSNAME, "queryLanguage"), "200" };

            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", values, new PropertyChangeEvent(this, "queryLanguage", this.queryLanguage, queryLanguage));
        }
    }

    public int getMinHits() {
        return this.minHits;
    }

    public void setMinHits(int minHits) throws WTPropertyVetoException {
        this.minHits = minHits;
    }

    /**
     * Builds a space-separated sort string in which each field is prefixed with + for ascending or
     * - for descending, and the case of the order is ignored; the result begins with a space
     * whenever it is not empty.
     */
    public String getSortParam() throws WTException {
        StringBuilder sortParameters = new StringBuilder();

        // Same-length lists are paired by index; fields [name, number] with orders [asc, DESC]
        // give " +name -number". An empty order skips its field, and any other order text throws.
        if (this.sortFields.size() == this.sortOrder.size()) {
            for (int i = 0; i < this.sortFields.size(); i++) {
                String field = (String) this.sortFields.get(i);
                String order = (String) this.sortOrder.get(i);

                if (!order.equals("")) {
                    if (order.toLowerCase().equals("asc")) {
                        sortParameters.append(" +");
                        sortParameters.append(field);
                    } else if (order.toLowerCase().equals("desc")) {
                        sortParameters.append(" -");
                        sortParameters.append(field);
                    } else {
                        throw new WTException("InstreamSearchDelegate: setUpQuery - invalid sorted type.  Must be asc or desc");
                    }
                }
            }

        } else if (this.sortOrder.size() == 1) {
            // A single order applies to every field; fields [a, b] with orders [desc] give " -a
            // -b". Equal sizes of one are handled by the branch above.
            String order = (String) this.sortOrder.get(0);
            for (int i = 0; i < this.sortFields.size(); i++) {
                String field = (String) this.sortFields.get(i);

                if (!order.equals("")) {
                    if (order.toLowerCase().equals("asc")) {
                        sortParameters.append(" +");
                        sortParameters.append(field);
                    } else if (order.toLowerCase().equals("desc")) {
                        sortParameters.append(" -");
                        sortParameters.append(field);
                    } else {
                        throw new WTException("InstreamSearchDelegate: setUpQuery - invalid sorted type.  Must be asc or desc");
                    }
                }
            }
        } else {
            // Any other mismatch, for example two fields with three orders, is rejected here.
            throw new WTException("InstreamSearchDelegate: setUpQuery - search lists are invalid");
        }

        return sortParameters.toString();
    }

    /**
     * Splits on commas and strips the whitespace around each comma, so "a , b" gives [a, b];
     * whitespace at the very start or end of the whole string is kept, and a trailing comma adds
     * no empty entry because split drops trailing empty strings.
     */
    public void setCollections(String collectionsStr) {
        List<String> collectionList = new ArrayList(Arrays.asList(collectionsStr.split("\\s*,\\s*")));
        setCollections(new ArrayList(collectionList));
    }

    /**
     * Both strings are split in the same way, so "name, number" with "asc" gives two fields and
     * one order, which getSortParam then applies to both fields.
     */
    public void setSortFields(String sortFieldsStr, String sortOrderStr) throws WTPropertyVetoException {
        List<String> sortFieldList = new ArrayList(Arrays.asList(sortFieldsStr.split("\\s*,\\s*")));
        setSortFields(new ArrayList(sortFieldList));

        List<String> sortOrderList = new ArrayList(Arrays.asList(sortOrderStr.split("\\s*,\\s*")));
        setSortOrder(new ArrayList(sortOrderList));
    }

    /**
     * Prints only some fields, one per line: searchFields is labelled as the where clause, start
     * as the page offset and maxDocs as the end.
     */
    public String toString() {
        StringBuilder mBuffer = new StringBuilder();

        mBuffer.append("The searchString is " + this.searchString + NEWLINE);
        mBuffer.append("The businessTypes are " + this.businessTypes + NEWLINE);

        if (this.collections != null)
            mBuffer.append("The collections are " + this.collections.toString() + NEWLINE);
        else {
            mBuffer.append("The collections is null" + NEWLINE);
        }
        mBuffer.append("The whereClause is " + this.searchFields + NEWLINE);

        if (this.sortFields != null)
            mBuffer.append("The sortFields is " + this.sortFields.toString() + NEWLINE);
        else {
            mBuffer.append("The sortFields is null" + NEWLINE);
        }
        if (this.sortOrder != null)
            mBuffer.append("The sortOrder is " + this.sortOrder.toString() + NEWLINE);
        else {
            mBuffer.append("The sortOrder is null" + NEWLINE);
        }

        if (this.sortAti != null)
            mBuffer.append("The sortAti is " + this.sortAti.toString() + NEWLINE);
        else {
            mBuffer.append("The sortAti is null" + NEWLINE);
        }

        mBuffer.append("The pageOffset Start is " + this.start + NEWLINE);
        mBuffer.append("The maxDocs End is " + this.maxDocs + NEWLINE);
        mBuffer.append("The commonWhereClauseExists is " + this.commonWhereClauseExists + NEWLINE);

        return mBuffer.toString();
    }

    public void setBusinessTypes(StringBuffer busTypes) {
        // Every '|' is removed rather than turned into a separator, so "A|B" becomes "AB".
        this.businessTypes = busTypes.toString().replaceAll("\\|", "");
        indexLogger.debug("busTypes:" + busTypes + ", businessTypes:" + this.businessTypes);
    }

    /**
     * Stores the string form of each reference's key, cast to ObjectIdentifier; a null array gives
     * an empty list rather than null.
     */
    public void setContainerReference(WTContainerRef[] wtContainerRefs) {
        List containers = new ArrayList();
        if (wtContainerRefs != null) {
            for (int i = 0; i < wtContainerRefs.length; i++) {
                containers.add(((ObjectIdentifier) wtContainerRefs[i].getKey()).toString());
            }
        }

        this.containerReference = containers;
    }

    public Object getRankBoostingStrings() {
        return this.rankBoostingStrings;
    }

    public void setRankBoostingStrings(Object rankBoostingStrings) {
        this.rankBoostingStrings = rankBoostingStrings;
    }

    public String getAndOrOperator() {
        return this.andOrOperator;
    }

    public int getStart() {
        return this.start;
    }

    /**
     * Also resets currentOffset, so calling this after incrementCurrentOffset restarts paging from
     * the new start.
     */
    public void setStart(int start) {
        this.start = start;
        this.currentOffset = start;
    }

    public int getCurrentOffset() {
        return this.currentOffset;
    }

    public void setCurrentOffset(int currentOffset) {
        this.currentOffset = currentOffset;
    }

    public void incrementCurrentOffset(int maxResultsOnApi) {
        // With start 0 and a page of 100, two calls leave the offset at 200.
        this.currentOffset += maxResultsOnApi;
    }

    public List<AttributeTypeIdentifier> getSortAti() {
        return this.sortAti;
    }

    public void setSortAti(List<AttributeTypeIdentifier> sortAti) {
        this.sortAti = sortAti;
    }

    public boolean isCommonWhereClauseExists() {
        return this.commonWhereClauseExists;
    }

    public void setCommonWhereClauseExists(boolean commonWhereClauseExists) {
        this.commonWhereClauseExists = commonWhereClauseExists;
    }

    public boolean isLatestVersion() {
        return this.latestVersion;
    }

    public void setLatestVersion(boolean latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getCommonWhereClause() {
        return this.commonWhereClause;
    }

    public void setCommonWhereClause(String commonWhereClause) {
        this.commonWhereClause = commonWhereClause;
    }

    public boolean isQueryForMaxDoc() {
        return this.queryForMaxDoc;
    }

    public void setQueryForMaxDoc(boolean queryForMaxDoc) {
        this.queryForMaxDoc = queryForMaxDoc;
    }

    public boolean isIncludeShared() {
        return this.includeShared;
    }

    public void setIncludeShared(boolean includeShared) {
        this.includeShared = includeShared;
    }

    static {
        // Runs once per class load. A missing or non-numeric maxResults falls back to 4000. An
        // IOException or a missing file also gives 4000.
        try {
            Properties mProperties = new Properties();
            InputStream in = WTContext.getContext().getResourceAsStream("/wt/indexsearch/search.properties");
            if (in != null) {
                try {
                    mProperties.load(in);
                } finally {
                    // Closing in finally releases the stream even when load throws; that
                    // IOException then reaches the outer catch.
                    in.close();
                }
            }
            WTProperties wtProperties = new WTProperties(mProperties);
            String wp = wtProperties.getProperty("wt.indexsearch.maxResults");
            try {
                // When the file is absent the properties are empty and wp is null, so this throws
                // and the catch supplies 4000.
                MAX_DOCUMENTS = Integer.valueOf(wp).intValue();
            } catch (Exception e) {
                MAX_DOCUMENTS = 4000;
                indexLogger.error("MAX_DOCUMENTS not defined correctly, using default value " + MAX_DOCUMENTS);
            }
            // The guard skips building the message when debug logging is off.
            if (indexLogger.isDebugEnabled()) {
                indexLogger.debug("MAX_DOCUMENTS is set to " + MAX_DOCUMENTS);
            }
        } catch (IOException e) {
            // Only the read failure is logged. MAX_DOCUMENTS falls back to 4000 on this path.
            MAX_DOCUMENTS = 4000;
            indexLogger.error("Using empty search properties because failed to read properties file. Exception: ", e);
        }
    }
}
