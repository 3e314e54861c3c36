/*
 * Runs an index search against the default Solr core and turns the replies into a Group of
 * Elements. performSearch asks SolrQueryHelper for one or more queries built from the search input
 * and runs each one in order. It then either copies raw fetch fields for every hit (when the
 * business type is exactly wt.index.Indexable) or builds ranked result Elements together with
 * SpellCheck, STATISTICS and RETURNTYPES elements. When several queries run, only entries whose
 * ufid occurs in every reply are kept. Reading documents advances the current offset held on the
 * shared search input.
 */
package wt.indexsearch;

import com.infoengine.object.factory.Att;
import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SpellCheckResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.index.IndexingException;
import wt.index.SolrIndexConstants;
import wt.index.SolrService;
import wt.index.SolrServiceLocator;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.VersionForeignKey;
import wt.vc.VersionReference;

/**
 * The Solr search delegate provides an implementation of the {@link IndexSearchDelegate} using <a href=
 * "http://lucene.apache.org/solr/">Solr</a> as the search engine.
 */
public class SolrSearchDelegate extends AbstractIndexSearchDelegate implements IndexSearchDelegate, Externalizable {

    /** The name of the resource file. */
    private static final String RESOURCE = "wt.indexsearch.indexsearchResource";

    /** The name of the class. */
    private static final String CLASSNAME = SolrSearchDelegate.class.getName();

    static final long serialVersionUID = 1l;

    /**
     * This is the signature used when externalizing and internalizing this class.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -7501896192143612156L;

    /**
     * Writes the contents of instances of this class to the specified stream.
     * <p>
     * The version number is written first, followed by the data of the super class.
     *
     * @param output The stream to write the data to.
     * @exception IOException Indicates a problem occurred while writing to the specified stream.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version goes first so that readExternal can reject a stream from another layout
        // before it reads any superclass data; both methods must keep the same order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);

        // now write out all the instance variables of super class....
        super.writeExternal(output);
    }

    /**
     * Reads the contents of this class from the specified stream. Sets the values of this classs instance variables.
     *
     * @param input The stream to read the data from.
     * @exception IOException Indicates a problem occurred while reading from the specified stream.
     * @exception ClassNotFoundException Indicates a problem occurred reading an instance variable.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Read in the version number.
        long version = input.readLong();

        // Any other version is refused with InvalidClassException rather than read with a possibly
        // different field layout.
        if (version == EXTERNALIZATION_VERSION_UID) {
            // read all instance variables from super class if exists.
            super.readExternal(input);
        } else {
            // unknown version.
            throw (new InvalidClassException(CLASSNAME,
                    "Local class not compatible: stream classdesc externalizationVersionUID=" + version
                            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID));
        }
    }

    /**
     * A new helper is built on every call, so the queries always reflect the search input as it
     * stands at that moment.
     */
    private SolrQuery[] setUpQuery() throws WTException {
        return new SolrQueryHelper(getSearchInput()).setUpQuery();
    }

    /**
     * The service is looked up again on every query rather than kept in a field, so this delegate
     * stores no connection state of its own.
     */
    private SolrService getSolrService() throws WTException {
        return SolrServiceLocator.getSolrService(SolrIndexConstants.DEFAULT_CORE, false);
    }

    /**
     * The reply array lines up with the query array by index; responses[0] belongs to sqs[0], and
     * the fetch-attributes branch of performSearch depends on this.
     */
    private QueryResponse[] executeQueryList(SolrQuery[] sqs) throws Exception {
        QueryResponse[] response = new QueryResponse[sqs.length];

        int loop = 0;
        // Queries run one after another, and the first exception stops the loop and propagates to
        // performSearch.
        for (SolrQuery sq : sqs) {
            response[loop++] = executeQuery(sq);
        }

        return response;
    }

    /**
     * Runs a single query and returns the service's reply unchanged.
     */
    private QueryResponse executeQuery(SolrQuery sq) throws Exception {
        QueryResponse response = null;

        // The query string is URL-encoded, so it is decoded only to make the debug log readable;
        // Java always supports UTF-8, so the catch below is never reached in practice.
        if (indexLogger.isDebugEnabled()) {
            try {
                indexLogger.debug(URLDecoder.decode(sq.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Don't care
            }
        }

        // Exceptions from the service are not caught here; performSearch logs and wraps them.
        response = getSolrService().query(sq);

        return response;
    }

    /**
     * Merges the replies into one Group: a single reply is written straight into the caller's
     * group, while several replies are intersected on ufid.
     */
    private Group processQueryList(QueryResponse[] responses, Group result) throws WTException {
        Group retVal = result;

        // With one reply the caller's group is passed in, so the spellcheck, statistics and result
        // elements are appended to it directly.
        if (responses.length == 1) {
            retVal = (Group) processQuery(responses[0], retVal)[1];
        } else {
            // Each reply below is first processed into its own fresh Group, and only the filtered
            // outcome is copied into retVal.
            if (retVal == null) {
                retVal = new Group();
            }

            Set<String> mergedTypes = null;
            Group eleAll = null;
            Element eleSpellCheck = null;
            boolean maxReached = false;

            // Intersects All Elements
            boolean mergeInit = true;
            // mergeRes[0] holds the set of ufids kept from that reply, despite the variable's
            // name, and mergeRes[1] holds its Group. Example: ufids {A,B,C} from the first reply
            // and {B,C,D} from the second leave {B,C}.
            for (QueryResponse response : responses) {
                Object[] mergeRes = processQuery(response, null);
                Set<String> eleTypes = (Set) mergeRes[0];
                // Only the first reply supplies the spellcheck element, the maxDocsReached flag
                // and the Elements that are finally copied out; later replies only narrow the ufid
                // set.
                if (mergeInit) {
                    mergeInit = false;
                    mergedTypes = eleTypes;
                    eleAll = (Group) mergeRes[1];
                    // Only a SpellCheck element marked SpellCheck=true, meaning the query text was
                    // really changed, is carried over.
                    eleSpellCheck = eleAll.getElementWithMetaValue("SpellCheck", "true");
                    if (eleAll.getElementWithMetaValue("maxDocsReached", "true") != null) {
                        maxReached = true;
                    }
                } else {
                    // retainAll narrows the first reply's set in place, so after the loop it holds
                    // only the ufids present in every reply.
                    mergedTypes.retainAll(eleTypes);
                }
            }

            // AtLeast we have 1 result set... eleAll != null
            if (eleSpellCheck != null) {
                retVal.addElement(eleSpellCheck);
            }

            // Add Statistics
            Element ele = new Element("STATISTICS");
            ele.addMeta("maxDocsReached", String.valueOf(maxReached));
            // The count reported here is the size of the intersection, not the number of documents
            // Solr read.
            ele.addMeta("indexEngineResultCount", mergedTypes.size());
            retVal.addElement(ele);

            // Elements come from the first reply's group, so their attributes, including rank, are
            // the values from the first query.
            Enumeration eliminatedElements = eleAll.getElements();
            while (eliminatedElements.hasMoreElements()) {
                Element tempEle = (Element) eliminatedElements.nextElement();
                String tempEleUfid = tempEle.getUfid();
                // Each element of the first reply is kept only if its ufid is in the intersected
                // set.
                if (mergedTypes.contains(tempEleUfid)) {
                    retVal.addElement(tempEle);
                }
            }
        }

        return retVal;
    }

    /**
     * Turns one reply into Elements and returns a two-item array: the set of kept ufids, then the
     * Group. A null reply gives an empty set and a group holding only what the caller passed in.
     */
    private Object[] processQuery(QueryResponse response, Group result) throws WTException {
        Group response_element = result;
        if (response_element == null) {
            response_element = new Group();
        }

        if (response == null) {
            return new Object[] { new HashSet(), response_element };
        }

        SolrDocumentList solrDocs = response.getResults();

        long resultSetLength = solrDocs.getNumFound();
        indexLogger.debug("Number of hits : " + resultSetLength + " documents.");

        Set entryTypes = new HashSet();

        // Check for spelling suggestions
        String queryTerm = getSearchInput().getSearchString();
        // Spelling suggestions are skipped for search strings that start with "xml:".
        String queryType = queryTerm.startsWith("xml:") ? "xml" : "std";
        if (!"xml".equals(queryType)) {
            SpellCheckResponse sResponse = response.getSpellCheckResponse();

            if (sResponse != null) {
                // we do have some
                indexLogger.debug("\nChecking Spelling suggestions :");
                // Each misspelled token is replaced in a copy of the search string, and the
                // changes build up across tokens.
                List<SpellCheckResponse.Suggestion> suggestions = sResponse.getSuggestions();
                Element suggest_element = new Element("SpellCheck");
                int suggestionsAdded = 0;

                // loop through the suggestions to try to clean up the query based on spellcheck
                // for each term found which is not also in the dictionary
                // we will replace it with the suggestion.
                String suggest = queryTerm;
                indexLogger.debug("queryTerm " + queryTerm + "\n");
                for (SpellCheckResponse.Suggestion suggestion : suggestions) {
                    List<String> alternatives = suggestion.getAlternatives();
                    // Tokens that have no alternatives leave the suggestion text unchanged.
                    if (alternatives != null && alternatives.size() > 0) {
                        for (String alternative : alternatives) {
                            String toReplace = suggestion.getToken();
                            indexLogger.debug("toReplace : " + toReplace + "  Added suggestion " + alternative);
                            // wildcards need to be escaped for String.replaceAll
                            if (toReplace.charAt(0) == '*') {
                                toReplace = "\\" + toReplace;
                            }
                            // The (?i) prefix makes the replacement case-insensitive. Example:
                            // query "Colr wheel", token "colr", alternative "color" gives "color
                            // wheel".
                            suggest = suggest.replaceAll("(?i)" + toReplace, alternative);
                            indexLogger.debug("After replacement " + suggest);
                            // Quick validation that something has actually changed
                            if (!queryTerm.equalsIgnoreCase(suggest)) {
                                suggestionsAdded++;
                            }
                        }
                    }
                }

                // The suggest attribute and SpellCheck=true are set only when the text really
                // changed.
                if (suggestionsAdded > 0) {
                    suggest_element.addAtt(new Att("suggest", suggest));
                    suggest_element.addMeta("SpellCheck", "true");
                }
                // suggestions=true is set whenever Solr returned a spellcheck section, even if
                // nothing was replaced.
                suggest_element.addMeta("suggestions", "true");
                response_element.addElement(suggest_element);
                indexLogger.debug("Added  " + suggestionsAdded + " spelling suggestions.");
            }
        }

        // Add Search Statistics
        Element ele = new Element("STATISTICS");
        // The flag compares Solr's total hit count, not the number of documents read here, with
        // the MAX_DOCUMENTS limit.
        if (resultSetLength >= IndexSearchInput.MAX_DOCUMENTS) {
            ele.addMeta("maxDocsReached", "true");
        } else {
            ele.addMeta("maxDocsReached", "false");
        }
        response_element.addElement(ele);

        Iterator<SolrDocument> resultsIterator = solrDocs.iterator();
        ReferenceFactory rf = new ReferenceFactory();

        // The initial capacity is only a sizing hint; the set starts empty.
        Set addedUfids = new HashSet(response_element.getElementCount());

        // docCount counts every document read, count only the ones kept in the result
        int docCount = 0;
        int count = 0;

        // count stops the loop once getMaxDocs entries are kept or updated, while docCount counts
        // every document read; the offset on the search input is then moved forward by docCount,
        // so the next page starts after them.
        while (count < getSearchInput().getMaxDocs() && resultsIterator.hasNext()) {
            final SolrDocument doc = resultsIterator.next();
            docCount++;

            // Entity: ufid
            String ufid = getField("ufid", doc);
            indexLogger.debug("Processing result document " + count + ": ufid " + ufid);
            // The referenced class name goes into RETURNTYPES for every document read, including
            // duplicates.
            Class entityClass = rf.getReference(ufid).getReferencedClass();
            entryTypes.add(entityClass.getName());

            // A repeated ufid is not added twice: its existing Element is rebuilt with the higher
            // rank and put back under the same ufid.
            if (addedUfids.contains(ufid)) {
                Element origEmt = response_element.getElementByUfid(ufid);
                Element newEmt = updateExistingEntry(origEmt, doc, response);
                response_element.addElementByUfid(newEmt);
                count++;
            } else {
                indexLogger.debug("Processing new entry for ufid " + ufid);
                Element newUfid = addNewEntry(ufid, doc, (Object) response);
                if (newUfid != null) {
                    response_element.addElement(newUfid);
                    addedUfids.add(ufid);
                    count++;
                }
            }
        }
        // Store current document offset result.
        getSearchInput().incrementCurrentOffset(docCount);
        // indexEngineResultCount reports documents read, which can exceed the Elements added when
        // ufids repeat.
        ele.addMeta("indexEngineResultCount", docCount);

        // Types now
        Element typesElement = new Element("RETURNTYPES");

        // RETURNTYPES is always added, but it gets the Types meta and result attribute only when
        // at least one document was read.
        if ((entryTypes != null) && (entryTypes.size() > 0)) {
            typesElement.addMeta("Types", "true");

            Iterator typesIterator = entryTypes.iterator();
            int count2 = 0;
            StringBuffer returnedTypes = new StringBuffer();

            while (typesIterator.hasNext()) {
                // A comma goes before every name except the first. Example: two classes give
                // "ClassA,ClassB", in HashSet order.
                if (count2++ > 0) {
                    returnedTypes.append(',');
                }
                returnedTypes.append(typesIterator.next().toString());
            }

            typesElement.addAtt(new Att("result", returnedTypes.toString()));
        }

        response_element.addElement(typesElement);

        // The first item is the set of kept ufids, which processQueryList intersects across
        // replies.
        return new Object[] { addedUfids, response_element };
    }

    /**
     * Groups hits by referenced class name into arrays of numeric ids, reading at most getMaxDocs
     * documents and moving the offset forward by one for each.
     */
    private HashMap processQuery(QueryResponse response) throws WTException {
        HashMap books = new HashMap();

        SolrDocumentList solrDocs = response.getResults();
        long resultSetLength = solrDocs.getNumFound();

        indexLogger.debug("Result set contains " + resultSetLength + " documents.");

        Iterator<SolrDocument> resultsIterator = solrDocs.iterator();
        resultsIterator = solrDocs.iterator();

        int count = 0;
        Map books_types = new HashMap();
        ReferenceFactory rf = new ReferenceFactory();

        while (count < getSearchInput().getMaxDocs() && resultsIterator.hasNext()) {
            final SolrDocument doc = resultsIterator.next();
            getSearchInput().incrementCurrentOffset(1);

            String ufid = getField("ufid", doc);
            indexLogger.debug("Processing result document " + count + ": ufid " + ufid);

            WTReference objRef = rf.getReference(ufid);
            Class entityClass = objRef.getReferencedClass();
            String entryType = entityClass.getName();

            LinkedList sameTypeReferences;

            // Both branches add the reference to the list for its class name, creating that list
            // the first time the name appears.
            if (books_types.containsKey(entryType)) {
                sameTypeReferences = (LinkedList) books_types.get(entryType);
                sameTypeReferences.add(objRef);
                books_types.put(entryType, sameTypeReferences);
            } else {
                sameTypeReferences = new LinkedList();
                sameTypeReferences.add(objRef);
                books_types.put(entryType, sameTypeReferences);
            }
            count++;
        }

        Iterator iter = books_types.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            String entryType = (String) entry.getKey();
            LinkedList entrySet = (LinkedList) entry.getValue();

            WTReference[] references = (WTReference[]) entrySet
                    .toArray(new WTReference[entrySet.size()]);
            long[] refIds = new long[references.length];

            // Each array keeps the order in which Solr returned the documents of that class.
            for (int i = 0; i < references.length; i++) {
                long refId = 0L;
                WTReference cRef = references[i];

                // Object references give their object id and version references give their branch
                // id; any other reference type stays 0.
                if (cRef instanceof ObjectReference) {
                    refId = ((ObjectIdentifier) cRef.getKey()).getId();
                } else if (cRef instanceof VersionReference) {
                    refId = ((VersionForeignKey) cRef.getKey()).getBranchId();
                }

                refIds[i] = refId;

                indexLogger.debug("Adding oid " + refId + " for entryType " + entryType);
            }

            // The map's keys are class names, each paired with the ids found for that class.
            books.put(entryType, refIds);
        }

        return books;
    }

    /**
     * Builds a result Element keyed by ufid, with obid, class, rank and each requested fetch
     * field; missing fields become empty strings through getField.
     */
    private Element addNewEntry(String ufid, SolrDocument doc, Object resp) throws WTException {
        Element element = new Element();
        element.addAtt(new Att("obid", ufid));
        element.setUfid(ufid);
        // The class attribute comes from the document's businessType field, not from the class
        // resolved from the ufid.
        element.addAtt(new Att("class", getField("businessType", doc)));
        element.addAtt(new Att("rank", getField("score", doc)));

        // When no fetch fields were requested, the Element carries only obid, class and rank.
        List fetchFieldList = getSearchInput().getFetchFieldsList();

        if (fetchFieldList != null) {

            Iterator<String> resultsIterator = fetchFieldList.iterator();

            while (resultsIterator.hasNext()) {
                final String fieldName = resultsIterator.next();
                try {
                    String fieldValue = getField(fieldName, doc);
                    indexLogger.debug("fieldValue for " + fieldName + " is " + fieldValue);
                    element.addAtt(new Att(fieldName, fieldValue));
                } catch (Exception e) {
                    // A field that fails is logged and skipped, so the other fields are still
                    // added.
                    indexLogger.error("Error: Unable to fetch field '", e);
                }
            }
        }

        return element;
    }

    /**
     * Copies every attribute of an existing entry into a new Element, raising rank to this
     * document's score when that score is higher.
     */
    private Element updateExistingEntry(Element element, SolrDocument doc, Object resp) throws WTException {
        Element newElement = new Element();

        Enumeration attNames = element.getAtts();

        while (attNames.hasMoreElements()) {
            Att oldAtt = (Att) attNames.nextElement();
            if (oldAtt.getName().equals("rank")) {
                String maxRankStr = oldAtt.getValue().toString();
                // A rank or score that cannot be parsed counts as 0, so a valid positive score
                // replaces an unparseable rank.
                float maxRank = 0;
                try {
                    maxRank = Float.parseFloat(maxRankStr);
                } catch (NumberFormatException e) {
                } // ignore

                String curRankStr = getField("score", doc);
                float docRank = 0;
                try {
                    docRank = Float.parseFloat(curRankStr);
                } catch (NumberFormatException e) {
                } // ignore

                indexLogger.debug("updateExitingEntry docRank " + docRank + " maxRank " + maxRank);
                // Only a strictly higher score wins. Example: stored rank "0.8" and score "1.2"
                // give rank "1.2"; with equal scores the old text is kept.
                if (docRank > maxRank) {
                    oldAtt.setValue(curRankStr);
                }
                // The Att object taken from the original element is reused, so setValue above also
                // changes it there.
                newElement.addAtt(oldAtt);
            } else {
                newElement.addAtt(oldAtt);
            }
        }
        newElement.setUfid(element.getUfid());
        return newElement;

    }

    /**
     * Get the field value and if it's null, returns an empty string instead to protect any null fields from crashing
     * processing.
     * 
     * @param fieldName The Name of the Field to retrieve.
     * @param doc The Solr document to retrieve the value of the field from.
     * @return The field value.
     */
    private String getField(String fieldName, SolrDocument doc) {
        // SolrDocument returns null for an absent field, which would make toString fail.
        Object fieldValue = doc.getFieldValue(fieldName);
        if (null == fieldValue) {
            fieldValue = "";
        }
        return fieldValue.toString();
    }

    /**
     * Perform the actual search and set the results in the group for further processing.
     * 
     * @param group is the Group object to add results into.
     */
    @Override
    protected Group performSearch(Group group) throws WTException {

        // result stays the caller's group until a branch below replaces it, so the boolean-clause
        // handler appends to that group.
        Group result = group;
        try {
            long t1 = System.currentTimeMillis();

            // Build the Queries
            SolrQuery[] sqs = setUpQuery();

            // Get the results for the queries.
            if (indexLogger.isDebugEnabled()) {
                indexLogger.debug("Solr Query : ");
                for (SolrQuery sq : sqs) {
                    indexLogger.debug(sq);
                }
            }
            // The search input's offset is not changed by running the queries, only by processing
            // their replies.
            QueryResponse[] responses = executeQueryList(sqs);

            indexLogger.debug("Executed executeQuery in " + (System.currentTimeMillis() - t1));

            long t2 = System.currentTimeMillis();

            // process the query object into the result group
            // The result contains a single indexable with a set of attributesnames to return

            if (getSearchInput().getBusinessTypes().equals("wt.index.Indexable")) {
                // Only the first reply is used in this branch, even when several queries were
                // built.
                result = processResultForFetchAttributes(responses[0]);

            } else {
                // The caller's group is passed on so that a single reply is merged into it.
                result = processQueryList(responses, group);
            }

            indexLogger.debug("Executed processQuery in " + (System.currentTimeMillis() - t2));
        } catch (IndexingException ie) {
            // Caught first so it propagates as it is, rather than being wrapped by the handlers
            // below.
            throw ie;
        } catch (WTException e) {
            // With the name-attribute enum constraint on, a too-many-boolean-clauses failure gives
            // a result marked overMaxBooleanClauses instead of an error.
            if (SolrQueryHelper.enableNameAttributeEnumConstraint()) {
                if (SolrQueryHelper.isTooManySorlBooleanClausesMsg(e.getMessage())) {
                    // Return an empty result
                    if (result == null) {
                        result = new Group();
                    }

                    Element statisticsElement = new Element("STATISTICS");
                    statisticsElement.addMeta("overMaxBooleanClauses", "true");
                    result.addElement(statisticsElement);
                    return result;
                }
            }
            indexLogger.error("Failed to query Solr: ", e);
            // Every other failure is logged and rethrown with resource message "3", keeping the
            // original as the cause.
            throw new WTException(e, new WTMessage(RESOURCE, "3", null));
        } catch (Exception e) {
            indexLogger.error("Failed to query Solr: ", e);
            throw new WTException(e, new WTMessage(RESOURCE, "3", null));
        }

        return result;
    }

    /**
     * Builds one Element per Solr document, containing only the requested fetch fields with their
     * raw values.
     */
    private Group processResultForFetchAttributes(QueryResponse response) throws WTException {
        Group response_element = new Group();

        // A null reply gives an empty group and leaves the offset unchanged.
        if (response == null) {
            return response_element;
        }

        SolrDocumentList solrDocs = response.getResults();

        long resultSetLength = solrDocs.getNumFound();

        indexLogger.debug("Result set contains " + resultSetLength + " documents.");

        Iterator<SolrDocument> resultsIterator = solrDocs.iterator();

        List fetchFieldList = getSearchInput().getFetchFieldsList();

        // Without a fetch list no documents are read, so the result is empty and the offset does
        // not move.
        if (fetchFieldList != null) {

            while (resultsIterator.hasNext()) {

                final SolrDocument doc = resultsIterator.next();
                // Unlike processQuery, this loop has no getMaxDocs limit: every returned document
                // is read and counted in the offset.
                getSearchInput().incrementCurrentOffset(1);

                Element element = new Element();

                Iterator<String> fetchFieldsListIterator = fetchFieldList.iterator();

                while (fetchFieldsListIterator.hasNext()) {
                    final String fieldName = fetchFieldsListIterator.next();
                    try {
                        // The raw value is used without getField, so an absent field is added with
                        // a null value rather than an empty string.
                        Object fieldValue = doc.getFieldValue(fieldName);
                        indexLogger.debug("fieldValue for " + fieldName + " is " + fieldValue);
                        element.addAtt(new Att(fieldName, fieldValue));
                    } catch (Exception e) {
                        indexLogger.error("Error: Unable to fetch field '", e);
                    }
                }

                response_element.addElement(element);

            }

        }

        return response_element;
    }

}
