package wt.indexsearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.util.ClientUtils;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Builds the Solr queries of an index search: the search string against the search fields (the
 * keyword fields when none are given), the business types as a filter, the page from the search's
 * current offset, the fields to fetch and the sort.
 */
public class SolrQueryHelper {
    /** Fields a keyword is looked for in when the search names none. */
    private static final String[] KEYWORD_FIELDS = { "name", "number", "keywords" };

    private final IndexSearchInput searchInput;

    public SolrQueryHelper(IndexSearchInput searchInput) {
        this.searchInput = searchInput;
    }

    public SolrQuery[] setUpQuery() throws WTException {
        SolrQuery query = new SolrQuery(buildQueryString());

        String types = searchInput.getBusinessTypes();
        if (types != null && types.trim().length() > 0 && !types.equals("wt.index.Indexable")) {
            StringBuilder fq = new StringBuilder();
            for (String type : types.split(",")) {
                if (type.trim().length() > 0) {
                    fq.append(fq.length() == 0 ? "" : " OR ").append("businessType:").append(ClientUtils.escapeQueryChars(type.trim()));
                }
            }
            query.addFilterQuery(fq.toString());
        }

        query.setStart(searchInput.getCurrentOffset());
        query.setRows(searchInput.getMaxDocs());

        List<String> fields = new ArrayList<String>();
        if (searchInput.getFetchFieldsList() != null) {
            fields.addAll(searchInput.getFetchFieldsList());
        }
        for (String always : new String[] { "ufid", "businessType", "score" }) {
            if (!fields.contains(always)) {
                fields.add(always);
            }
        }
        query.setFields(fields.toArray(new String[fields.size()]));

        for (String sort : searchInput.getSortParam().trim().split("\\s+")) {
            if (sort.length() > 1) {
                query.addSort(sort.substring(1), sort.charAt(0) == '-' ? SolrQuery.ORDER.desc : SolrQuery.ORDER.asc);
            }
        }
        if (searchInput.isSpellCheck()) {
            query.set("spellcheck", true);
        }
        return new SolrQuery[] { query };
    }

    /**
     * A search string that names fields ("name:pump") is used as it is. Otherwise each word must
     * (AND) or may (OR, the search's operator) be found in one of the search fields; "*" and "?"
     * stay wildcards. An empty search string finds everything.
     */
    private String buildQueryString() {
        String search = searchInput.getSearchString();
        if (search == null || search.trim().length() == 0 || search.trim().equals("*")) {
            return "*:*";
        }
        if (search.indexOf(':') > 0) {
            return search;
        }
        String[] fields = KEYWORD_FIELDS;
        if (searchInput.getSearchFields() != null && searchInput.getSearchFields().trim().length() > 0) {
            fields = searchInput.getSearchFields().trim().split("\\s*,\\s*");
        }
        String operator = "AND".equalsIgnoreCase(searchInput.getAndOrOperator()) ? " AND " : " OR ";
        StringBuilder q = new StringBuilder();
        for (String word : search.trim().split("\\s+")) {
            String term = escapeKeepingWildcards(word);
            StringBuilder any = new StringBuilder("(");
            for (int i = 0; i < fields.length; i++) {
                any.append(i == 0 ? "" : " OR ").append(fields[i]).append(':').append(term);
            }
            any.append(')');
            q.append(q.length() == 0 ? "" : operator).append(any);
        }
        return q.toString();
    }

    private static String escapeKeepingWildcards(String word) {
        StringBuilder b = new StringBuilder();
        for (char c : word.toCharArray()) {
            b.append(c == '*' || c == '?' ? String.valueOf(c) : ClientUtils.escapeQueryChars(String.valueOf(c)));
        }
        return b.toString();
    }

    /** Whether name attributes of enumerated types are constrained in queries (wt.index.enableNameAttributeEnumConstraint). */
    public static boolean enableNameAttributeEnumConstraint() {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.index.enableNameAttributeEnumConstraint", false);
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the Solr error says the query has more boolean clauses than Solr allows. */
    public static boolean isTooManySorlBooleanClausesMsg(String message) {
        if (message == null) {
            return false;
        }
        String m = message.toLowerCase(Locale.ROOT);
        return m.contains("too many boolean clauses") || m.contains("maxclausecount");
    }
}
