package wt.indexsearch;

import com.infoengine.procunit.IELocaleFinder;
import com.ptc.core.command.common.CommandException;
import com.ptc.core.command.common.bean.entity.PrepareEntityCommand;
import com.ptc.core.command.server.delegate.ServerCommandDelegateUtility;
import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.FloatingPoint;
import com.ptc.core.meta.common.Hyperlink;
import com.ptc.core.meta.common.IdentifierFactory;
import com.ptc.core.meta.common.IllegalFormatException;
import com.ptc.core.meta.common.InstanceIdentifier;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.common.impl.AbstractAssociationTypeIdentifier;
import com.ptc.core.meta.common.impl.AbstractAttributeTypeIdentifier;
import com.ptc.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier;
import com.ptc.core.meta.common.impl.LogicalAttributeFormatException;
import com.ptc.core.meta.common.impl.QueryBasedAssociationTypeIdentifier;
import com.ptc.core.meta.common.impl.WCIteratedInstanceIdentifier;
import com.ptc.core.meta.common.impl.WCPersistableInstanceIdentifier;
import com.ptc.core.meta.common.impl.WCTypeInstanceIdentifier;
import com.ptc.core.meta.container.common.AttributeContainerSpec;
import com.ptc.core.meta.descriptor.common.AttributeTypeDescriptor;
import com.ptc.core.meta.descriptor.common.DefinitionDescriptorFactory;
import com.ptc.core.meta.server.IBAModel;
import com.ptc.core.meta.type.command.typemodel.common.GetHardSchemaAttributesCommand;
import com.ptc.core.meta.type.common.TypeInstance;
import com.ptc.core.query.common.MultivaluedAllNegatedArgument;
import com.ptc.core.richtext.HTMLText;
import com.ptc.windchill.enterprise.prefs.server.processors.SearchPreferences;

import java.beans.PropertyDescriptor;
import java.net.ConnectException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import wt.facade.classification.ClassificationFacade;
import wt.fc.EnumeratedType;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.index.IndexConstants;
import wt.index.SolrService;
import wt.index.SolrServiceLocator;
import wt.log4j.LogR;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.units.FloatingPointWithUnits;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * Utility class for various operations with indexing
 */

public class IndexSearchUtils {
    private final static Logger logger = LogR
            .getLogger(IndexSearchUtils.class.getName());

    // Resource bundle
    private static final String RESOURCE = "wt.indexsearch.indexsearchResource";

    // Supported types mapping
    public static final String INTEGER = "integer";

    public static final String LONG = "long";

    public static final String FLOAT = "float";

    public static final String DOUBLE = "double";

    public static final String STRING = "string";

    public static final String BOOLEAN = "boolean";

    public static final String TIMESTAMP = "timestamp";

    // For Metric Unit Types
    public static final String UNIT = "unit";

    // For Hyperlink types.
    public static final String URL = "url";

    // Regular expression matching runs of whitespace
    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s+", Pattern.UNICODE_CHARACTER_CLASS);

    // Patterns to match/fix up leading wildcard processing - consumes one or more leading wildcard[* ?] characters at start of term
    private static final String LEADING_WILDCARD = "^[\\*\\?]+";

    private static final IdentifierFactory IDENTIFIER_FACTORY = (IdentifierFactory)DefaultServiceProvider.getService(
            IdentifierFactory.class, "logical");

    /**
     * FOR advanced search, use indices mapping
     */

    private static final Map<String,String> solrAttributesMapping;

    static {
        // Keys are attribute names and values are index field names. Several keys share a field;
        // both persist-info stamps alias the timestamp fields.
        solrAttributesMapping = new HashMap<String,String>();
        solrAttributesMapping.put("ufid",                   "ufid");
        solrAttributesMapping.put("name",                   "name");
        solrAttributesMapping.put("number",                 "number");
        solrAttributesMapping.put("fileName",               "fileName");
        solrAttributesMapping.put("containerReference",     "containerReference");
        solrAttributesMapping.put("organizationReference",  "organizationReference");
        solrAttributesMapping.put("createTimestamp",        "createTimestamp");
        solrAttributesMapping.put("modifyTimestamp",        "modifyTimestamp");
        solrAttributesMapping.put("businessType",           "businessType");
        solrAttributesMapping.put("creator",                "creator");
        solrAttributesMapping.put("modifier",               "modifier");
        solrAttributesMapping.put("isContent",              "isContent");
        solrAttributesMapping.put("lifeCycleState",         "lifeCycleState");
        solrAttributesMapping.put("domainRef",              "domainRef");
        solrAttributesMapping.put("thePersistInfo.createStamp",  "createTimestamp");
        solrAttributesMapping.put("thePersistInfo.modifyStamp",  "modifyTimestamp");
        solrAttributesMapping.put("masterReference.key.id", "masterReference");
        solrAttributesMapping.put("oemPreferenceData","sourcingStatus");
    }

    public static boolean isMappedAttribute(String key) {
       return solrAttributesMapping.containsKey(key);
    }

    public static String getMappedAttribute(String key) {
        return solrAttributesMapping.get(key);
    }

    private static final Map<String, String> solrSortAttributesMapping;

    static {
        solrSortAttributesMapping = new HashMap<String, String>();
        // Name and number sort on separate fields, so "name" gives "nameString"; any other key
        // returns null.
        solrSortAttributesMapping.put("name",   "nameString");
        solrSortAttributesMapping.put("number", "numberString");
    }

    public static String getSolrSortAttributesMapping(String key) {
        return solrSortAttributesMapping.get(key);
    }

    /**
     * Given keyword search criteria such as <code>number=123*</code> and the query term <code>name</code>,
     * return a solr query term built from the value after the last '=', for example <code>name:(123* OR 123)</code>.
     *
     * @param criteria
     * @param queryTerm
     * @return
     */
    public static String getSolrCriteriaFromKeyword(String criteria, String queryTerm) {
        StringBuilder querySb = new StringBuilder();
        querySb.append(queryTerm);
        querySb.append(":");
        // Only the text after the last '=' is used, so "number=123*" with queryTerm "name" gives
        // "name:(123* OR 123)". Without any '=', lastIndexOf yields -1 and the whole criteria
        // string is used.
        criteria = criteria.substring(criteria.lastIndexOf('=')+1).trim();
        // Leading or trailing wildcards add an alternative without them
        querySb.append('(');
        querySb.append(getLeadingTrailingWildcardQuery(criteria));
        querySb.append(')');
        return querySb.toString();
    }

    /**
     * Given an array of typeinstance identifiers TI (sources) and an attribute container AC (filter),
     * get the values of the attributes in the attribute container AC for the set of typeinstance identifiers TI (i.e.,
     * values of all attributes of AC in an instance of TI).
     *
     * @param tiids Input - TypeInstanceIdentifier array
     * @param atts Input - filter
     * @return TypeInstance array
     * @throws IllegalFormatException
     * @throws WTException
     */
    public static TypeInstance[] getTypeInstances(TypeInstanceIdentifier[] tiids, AttributeContainerSpec atts)
    throws IllegalFormatException, WTException {
        PrepareEntityCommand cmd = new PrepareEntityCommand();
        try {
            cmd.setSources(tiids);
            cmd.setFilter(atts);
            // Results are prepared in the locale of the current context.
            cmd.setLocale(WTContext.getContext().getLocale());
        } catch (WTPropertyVetoException wtpve) {
            // A vetoed setter value surfaces as WTException.
            throw new WTException(wtpve);
        }
        cmd = (PrepareEntityCommand)cmd.execute();
        return cmd.getResults();
    }

    /**
     * Determine the type of the query - search by name or by number.
     *
     * <PRE>The format of the query is:</PRE>
     *
     * <LI>Search by name = <code>name=TEST*</code></LI>
     * <LI>Search by number = <code>number=234*</code></LI>
     *
     * @param queryTerm
     * @return "name", "number" or null
     */
    public static String determineQueryType(String queryTerm) {

        String queryType = null;

        // Always make sure to set the Locale so you get the user's locale
        // not the server's locale.
        Locale locale = IELocaleFinder.getLocale();

        // queryTerm must contain '='; otherwise indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String criteriaName = queryTerm.substring(0, queryTerm.indexOf('=')).trim();

        String searchByName = WTMessage.getLocalizedMessage(RESOURCE, "KEYWORD_SEARCH_NAME", null, locale);
        String searchByNumber = WTMessage.getLocalizedMessage(RESOURCE, "KEYWORD_SEARCH_NUMBER", null, locale);

        // The part before '=' is matched case-insensitively against the keywords localized for the
        // user's locale, and anything else yields null.
        if (criteriaName.equalsIgnoreCase(searchByName)) {
            queryType = "name";
        } else if (criteriaName.equalsIgnoreCase(searchByNumber)) {
            queryType = "number";
        }

        return queryType;
    }

    /**
     * Escape all Lucene special characters
     */
    private static final String LUCENE_ESCAPE_CHARS = "[;\\\\+\\-\\!\\(\\)\\:\\^\\[\\]\\{\\}\\~\\#\\&\\%\\@\\$\\_\\/\"]";

    private static final Pattern LUCENE_ESCAPE_PATTERN = Pattern.compile(LUCENE_ESCAPE_CHARS);

    private static final String REPLACEMENT_STRING = "\\\\$0";

    private static final String  WILDCARD_CHARACTERS = "*?";                 // wildcard characters

    public static String escapeLuceneChars(String str) {
        // Each listed character gets one backslash in front through $0, so "a:b" becomes "a\:b".
        // '*', '?' and spaces are not in the set, so wildcards and word breaks survive.
        Matcher match = LUCENE_ESCAPE_PATTERN.matcher(str);
        return match.replaceAll(REPLACEMENT_STRING);
    }

    public static int countMatches(String str, String sub) {
        if (isEmpty(str) || isEmpty(sub))
            return 0;

        int count = 0;
        int idx = 0;
        // Counts non-overlapping occurrences, so "aaaa" and "aa" give 2. Null or empty input gives
        // 0.
        while ((idx = str.indexOf(sub, idx)) != -1) {
            count++;
            idx += sub.length();
        }
        return count;
    }

    public static boolean isEmpty(String str) {
        return ((str == null) || (str.length() == 0));
    }

    /**
     * Get the index attribute suffix (datatype) for the corresponding input type
     *
     * @param ibaType
     * @return String
     */
    public static String getIbaTypeFromDataType (String ibaType) {
        try {
            Class<?> c = Class.forName(ibaType);
            ibaType = translateSolrType(c);
        } catch ( ClassNotFoundException cne ) {
            // A class name that cannot be loaded gives "string".
            ibaType = "string"; // set as string type by default
        }
        return ibaType;
    }

    /**
     * Get the corresponding dynamic field name suffix based on the dataType
     *
     * @param dataType
     *          the SOLR schema dataType
     * @return dynamic field name suffix
     */
    public static String getSolrDynamicFieldIndexSuffix(String dataType) {
        // Unknown types, "unit" and "string" all fall back to "_t", and "boolean" maps to "_t" as
        // well. dataType must be non-null.
        String dynamicFieldSuffix = "_t"; // string by default
        if ( dataType.equals(INTEGER)) {
            dynamicFieldSuffix = "_i";
        } else if ( dataType.equals(LONG)) {
            dynamicFieldSuffix = "_l";
        } else if ( dataType.equals(DOUBLE)) {
            dynamicFieldSuffix = "_d";
        } else if ( dataType.equals(TIMESTAMP)) {
            dynamicFieldSuffix = "_dt";
        } else if ( dataType.equals(FLOAT)) {
            dynamicFieldSuffix = "_f";
        } else if ( dataType.equals(BOOLEAN)) {
            dynamicFieldSuffix = "_t";
        } else if ( dataType.equals(URL)) {
            dynamicFieldSuffix = "_hl";
        }
        return dynamicFieldSuffix;
    }

    /**
     * Get the corresponding facet field name suffix based on the dataType
     *
     * @param dataType
     *          the SOLR schema dataType
     * @return facet field name suffix
     */
    public static String getSolrFacetFieldIndexSuffix(String dataType) {
        // Numeric and timestamp types keep their dynamic suffix, so "long" gives "_l" and
        // "timestamp" gives "_dt".
        String facetFieldSuffix = getSolrDynamicFieldIndexSuffix(dataType);
        // All string, boolean and hyperlink types should mapped to same index_facet field
        if ( facetFieldSuffix.equals("_t") || facetFieldSuffix.equals("_hl")) {
            facetFieldSuffix = "_facet";
        }
        return facetFieldSuffix;
    }

    /**
     * Get the IBA name from the specified definition object
     *
     * @param definition
     *          the soft attribute definition
     * @return value of the internal name pattern
     */
    public static String getIbaName(AbstractAttributeDefinition definition) {
        // For example, definition id 12345 gives "IBA12345".
        return "IBA" + new Long(definition.getPersistInfo().getObjectIdentifier().getId()).toString();
    }

    protected static final Map<AttributeTypeIdentifier, PropertyDescriptor> PROPERTY_DESCRIPTOR_CACHE = Collections.synchronizedMap(new HashMap<AttributeTypeIdentifier, PropertyDescriptor>(23));
    private static DefinitionDescriptorFactory DESCRIPTOR_FACTORY;

    /**
     * Return the class for the <code>AttributeTypeIdentifier</code>
     *
     * @param ati
     *          Input - AttributeType identifier
     * @return output - the class for the <code>AttributeTypeIdentifier</code>
     *
     * @throws WTException
     */
    public static Class getClassForAttributeType ( AttributeTypeIdentifier ati ) throws WTException {
        Class pd = null;
        try {
            PropertyDescriptor desc =
                    PROPERTY_DESCRIPTOR_CACHE.get(ati);

            // Descriptors are cached lazily per identifier and never evicted.
            if (desc == null) {
                // create and cache
                desc = ServerCommandDelegateUtility.getPropertyDescriptor(ati);
                PROPERTY_DESCRIPTOR_CACHE.put(ati, desc);
            }
            pd = desc.getPropertyType();
        } catch (CommandException e) { // fall back to the type from DefinitionDescriptorFactory
            // If the descriptor lookup throws CommandException, the class comes from the data type
            // name in the descriptor factory. Null is returned when there is no descriptor or data
            // type, and an unknown class name is wrapped in WTException.
            AttributeTypeDescriptor atd = (AttributeTypeDescriptor) getDescriptorFactory().get(ati);
            if (atd != null && atd.getDataType() != null) {
                try {
                    pd = Class.forName(atd.getDataType());
                } catch (ClassNotFoundException ce) {
                    throw new WTException(ce);
                }
            }
        }
        return pd;
    }

    private static DefinitionDescriptorFactory getDescriptorFactory() {
        // The factory is looked up on first use and reused afterwards.
        if (DESCRIPTOR_FACTORY == null) {
            DESCRIPTOR_FACTORY = (DefinitionDescriptorFactory) DefaultServiceProvider.getService(DefinitionDescriptorFactory.class, "default");
        }
        return DESCRIPTOR_FACTORY;
    }

    /**
     * returns the indexed attribute name.
     *
     * @param att
     * @return String
     *
     */
    public static String getIndexedAttributeName(Object att, Class attClass)
            throws WTException {
        if ( (att instanceof AttributeTypeIdentifier)
                && checkIfClfBindingAttribute((AttributeTypeIdentifier)att) ) {

            // Classification binding attributes use the suffix-free name plus "_pathFacet", for
            // example "IBA123_pathFacet". Every other attribute goes through the old naming
            // convention.
            String facetFiledName = getIndexedAttributeName(att, attClass, false);
            return facetFiledName  + "_pathFacet";
        }

        return getIndexedAttributeName(att, attClass, true);
    }

    static public boolean checkIfClfBindingAttribute(AttributeTypeIdentifier att) throws WTException {
        final ClassificationFacade facade = ClassificationFacade.getInstance();
        // Without a classification facade, nothing counts as a binding attribute.
        if (facade != null) {
            final Set<AttributeTypeIdentifier> clfAttributes =  facade.getClassificationConstraintAttributes(att.getContext());
            if ( clfAttributes.contains(att) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * returns the indexed attribute name based on mapping. If no mapping
     * exists, return non-mapped anme.
     *
     * @param att
     * @return String
     *
     */
    public static String getIndexedFacetFieldName(Object att, Class attClass)
            throws WTException {
        // att must be an AttributeTypeIdentifier or the cast throws ClassCastException. Mapped
        // names are returned as they are, with no facet suffix.
        AttributeTypeIdentifier attTypeIdentifier = (AttributeTypeIdentifier)att;
        String facetFieldName =  getMappedAttribute(attTypeIdentifier.getAttributeName());
        if ( facetFieldName != null) { // mapped attributes
            return facetFieldName;
        } else {
            String name = getIndexedAttributeName(att, attClass, false);
            String facetType = null;
            String solrType;

            // Reference-valued attributes are indexed as doubles, so they facet on "_d". attClass
            // must be non-null here or isAssignableFrom throws NullPointerException.
            if (TypeInstanceIdentifier.class.isAssignableFrom(attClass) ) {
                solrType = DOUBLE;
            } else {
                solrType = translateSolrType(attClass);
            }
            facetType =  getSolrFacetFieldIndexSuffix(solrType);
            if ( logger.isTraceEnabled() ) {
                logger.trace("Facet field name for " + att + " : " + name + facetType);
            }
            // For example, a String attribute "foo" gives "foo_facet" and a Long one gives
            // "foo_l".
            return name + facetType;
        }
    }

    /**
     * returns the indexed attribute name. We will always try to get the mapped
     * name but if there is no mapped name, return front-end name.
     *
     * @param att
     * @return String
     *
     */
    public static String getIndexedAttributeName(Object att, Class attClass, boolean isOldNamingConvention)
            throws WTException {
        StringBuilder sb = new StringBuilder();

        String attributeName = null;
        boolean isQBA = false;

        // Negated multivalued arguments are unwrapped first so they resolve to the same field name
        // as the attribute they wrap.
        if (att instanceof MultivaluedAllNegatedArgument) {
            att = ((MultivaluedAllNegatedArgument) att).getActualArgument();
        }

        if ( att instanceof AbstractAttributeTypeIdentifier ) {
            TypeIdentifier context =  ((AbstractAttributeTypeIdentifier)att).getContext();

            if ( context instanceof QueryBasedAssociationTypeIdentifier) { // for QBA
                isQBA = true;
                attributeName = getIndexedAttributeNameFromQBAFilter(
                             ((QueryBasedAssociationTypeIdentifier)context).getAttributeName(),
                             ((QueryBasedAssociationTypeIdentifier)context).getRootContext(),attClass);

                sb.append(attributeName);
            } else {
                AbstractAttributeTypeIdentifier abstractAtt = (AbstractAttributeTypeIdentifier) att;
                attributeName = abstractAtt.getAttributeName();
                // Soft attributes are indexed under "IBA" plus their definition's object id, not
                // under their own name.
                if (abstractAtt instanceof InstanceBasedAttributeTypeIdentifier ) {
                    sb.append(getIbaName(IBAModel.getIBADefinitionByHid(abstractAtt.getAttributeName())));
                } else {
                    sb.append(attributeName);
                }
            }
        } else if (att instanceof AbstractAssociationTypeIdentifier) {
            attributeName = ((AbstractAssociationTypeIdentifier) att).getAttributeName();
            sb.append(attributeName);
        }

        // Under the old convention a mapped name replaces the whole builder and gets no suffix, so
        // "thePersistInfo.createStamp" becomes "createTimestamp". Otherwise a type suffix is
        // appended, so "IBA123" with a Long class becomes "IBA123_l". QBA names never get either.
        // If att was of neither handled type, attributeName stays null, the mapping misses and the
        // result is just the suffix, such as "_t".
        if ( isOldNamingConvention && !isQBA ) {
            String indexName = getMappedAttribute(attributeName);
            if (indexName == null) {
                appendAttNameSuffix(sb, attClass);
            } else {
                sb = new StringBuilder(indexName);
            }
        }
        return sb.toString();
    }

    private static String getIndexedAttributeNameFromQBAFilter(String qbaFilter, TypeIdentifier context, Class attClass)
            throws WTException {
        AttributeTypeIdentifier ari = null;
        String attName = parseQBACriteria(qbaFilter, "masterText");

        String targetLanguage = getTargetLanaguage(qbaFilter);

        String qbaAtt = attName;
        // get attribute identifier
        ari = (AttributeTypeIdentifier)IDENTIFIER_FACTORY.get(attName,  context);
        if ( ari != null ) {
            qbaAtt = getIndexedAttributeName(ari, attClass, false);
        }
        // The result is the suffix-free indexed name of the attribute parsed from the filter, then
        // "_" and the target language, so "name" and 'fr' give "name_fr". If the factory returns
        // no identifier, the raw parsed name is used instead.
        attName = qbaAtt + "_" + targetLanguage;
        if ( logger.isDebugEnabled() ) {
            logger.debug(attName);
        }
        return attName;
    }

    private static String getTargetLanaguage(String qbaFilter) {
        String tarLan = parseQBACriteria(qbaFilter, "targetLanguage");
        if ( tarLan != null ) {
            // Single quotes around the language value are removed, so 'de' becomes de.
            tarLan = tarLan.replaceAll("\'", "");
        }
        return tarLan;
    }

    private static String parseQBACriteria (String qbaFilter, String lookup) {
        String toRet = null;
        // Group 1 is the text after a '(' and before "=" plus lookup, which must be followed by at
        // least one more character. Both ".+" are greedy, so among several candidates the last '('
        // and last "=lookup" that still allow a match win. No match returns null. lookup is placed
        // into the regex unescaped.
        Pattern p = Pattern.compile(".+\\((.+)="+lookup+".+");
        Matcher m = p.matcher(qbaFilter);
        if ( m.matches() && m.groupCount() > 0 ) {
            toRet = m.group(1);
        }
        return toRet;
    }

    private static void appendAttNameSuffix(StringBuilder sb, Class attClass) {
        String attNameSuffix = "_t"; // by defaut String
        // A null class gives the default "_t".
        if (attClass != null) {
            attNameSuffix = getSolrDynamicFieldIndexSuffix(translateSolrType(attClass));
        }
        sb.append(attNameSuffix);
    }

    /**
     * Get the value of the object as it is represented in the solr index
     *
     * @param att
     * @return String
     */
    public static String translateToSolrValue(Object att) {

        // Null input gives null. Unlisted types, Double among them, fall through to toString().
        String returnAtt = null;

        if (att != null) {

            if (att instanceof WCTypeInstanceIdentifier) {
                // Value is a reference to a persistable moving back up the
                // chain.
                InstanceIdentifier tiid = ((WCTypeInstanceIdentifier) att)
                        .getInstanceIdentifier();

                // Persistable references index their object id. Iterated ones index the branch id,
                // so all iterations of one branch share a value. Any other identifier kind gives
                // null.
                if (tiid instanceof WCPersistableInstanceIdentifier) {
                    long id = ((WCPersistableInstanceIdentifier) tiid).getOid();
                    returnAtt = String.valueOf(id);
                } else if (tiid instanceof WCIteratedInstanceIdentifier) {
                    long id = ((WCIteratedInstanceIdentifier) tiid)
                            .getBranchIdentifier();
                    returnAtt = String.valueOf(id);
                }
            } else if (att instanceof String) {
                returnAtt = (String) att;
            } else if (att instanceof Timestamp) {
                Timestamp ts = (Timestamp) att;
                // precision in seconds
                String tsStr = ts.toString();
                // the format of the Timestamp is different in Windchill than
                // in SOLR, so we need to do the conversion
                tsStr = tsStr.replaceFirst(" ", "T");
                // Timestamp.toString always contains a '.' before the fraction, so indexOf finds
                // it. The fraction is dropped and "Z" appended, giving "yyyy-mm-ddThh:mm:ssZ" in
                // whole seconds.
                String seconds = tsStr.substring(0, tsStr.indexOf("."));
                returnAtt = seconds + "Z";
            } else if (att instanceof wt.fc.EnumeratedType) {
                returnAtt = ((wt.fc.EnumeratedType) att).toString();
            } else if (att instanceof Byte) {
                returnAtt = Byte.toString(((Byte) att).byteValue());
            } else if (att instanceof Short) {
                returnAtt = Short.toString(((Short) att).shortValue());
            } else if (att instanceof Integer) {
                returnAtt = Integer.toString(((Integer) att).intValue());
            } else if (att instanceof Long) {
                returnAtt = Long.toString(((Long) att).longValue());
            } else if (att instanceof Float) {
                returnAtt = Float.toString(((Float) att).floatValue());
            } else if (att instanceof FloatingPoint) {
                double temp = ((FloatingPoint) att)
                        .getValue();
                returnAtt = Double.toString(temp);
            } else if (att instanceof FloatingPointWithUnits) {
                double temp = ((FloatingPointWithUnits) att)
                        .getValue();
                returnAtt = Double.toString(temp);
            } else if (att instanceof HTMLText) {
                try {
                    returnAtt = ((HTMLText) att).getPlainText();
                } catch (WTException wte) {
                    // An HTML value whose plain text cannot be extracted yields null, the same as
                    // a null input.
                    returnAtt = null;
                }
            } else if (att instanceof Boolean) {
                // Store booleans as 0 or 1.
                if ( ((Boolean) att).booleanValue() ) {
                   returnAtt = "1";
                } else {
                 returnAtt = "0";
                }
            } else if (att instanceof Hyperlink) {
                Hyperlink hl = (Hyperlink) att;
                // A link whose label equals the link is stored once; otherwise link and label are
                // joined by a single space.
                if (hl.getLink().equals(hl.getLabel())) {
                    returnAtt = hl.getLink();
                } else {
                    returnAtt = hl.getLink() + " " + hl.getLabel();
                }
            } else {
                returnAtt = att.toString();
            }
        }
        return returnAtt;
    }

    /**
    * Convert the class to solr type
    *
    * @return String
    *
    */
    public static String translateSolrType(Class attClass) {
        String attClassReturn = "string";
        if (attClass != null) {
            // isAssignableFrom also matches subclasses. References become DOUBLE, matching the
            // numeric ids written by translateToSolrValue.
            if (WCTypeInstanceIdentifier.class.isAssignableFrom(attClass)) {
                attClassReturn = DOUBLE;
            } else if (String.class.isAssignableFrom(attClass)) {
                attClassReturn = STRING;
            } else if (Timestamp.class.isAssignableFrom(attClass)) {
                attClassReturn = TIMESTAMP;
            } else if (EnumeratedType.class.isAssignableFrom(attClass)) {
                attClassReturn = STRING;
            } else if (Long.class.isAssignableFrom(attClass)
                    || Integer.class.isAssignableFrom(attClass)
                    || Short.class.isAssignableFrom(attClass)
                    || Byte.class.isAssignableFrom(attClass)) {
                // Integer, Short and Byte all widen to LONG, so this method never returns INTEGER
                // and such fields get "_l".
                attClassReturn = LONG;
            } else if (Float.class.isAssignableFrom(attClass)) {
                attClassReturn = FLOAT;
            } else if (FloatingPoint.class.isAssignableFrom(attClass)) {
                attClassReturn = DOUBLE;
            } else if (wt.units.FloatingPointWithUnits.class.isAssignableFrom(attClass)) {
                attClassReturn = DOUBLE;
            } else if (Double.class.isAssignableFrom(attClass)) {
                attClassReturn = DOUBLE;
            } else if (Boolean.class.isAssignableFrom(attClass)) {
                // Booleans are indexed as STRING and hold the "1" or "0" written by
                // translateToSolrValue. A null or unmatched class gives "string".
                attClassReturn = STRING;
            } else if (Hyperlink.class.isAssignableFrom(attClass)) {
               attClassReturn = URL;
            }
        }
        return attClassReturn;
    }

    /**
     * Add the attribute to the attribute container or, if there is none, to the set,
     * unless it is in the exclude list.
     *
     * @param att
     */
    private static void putInContainer(AttributeContainerSpec att, Set<AttributeTypeIdentifier> set,
            AttributeTypeIdentifier atId, String attName, TypeIdentifier TI)
            throws IllegalFormatException {

        if (atId != null) {
            // An identifier given directly wins over attName, and its name is the one used for the
            // exclusion check.
            attName = atId.getAttributeName();
        } else {
            try {
                atId = (AttributeTypeIdentifier)IDENTIFIER_FACTORY.get(attName, TI);
            } catch (LogicalAttributeFormatException ne) {
                 if (logger.isDebugEnabled()) {
                    logger.debug("Exception while getting " + attName + " for the type = " + TI);
                }
            }
        }

        // Exclusion is by attribute name. The container wins over the set when both are given;
        // with neither, nothing is stored.
        if (!IndexConstants.EXCLUDE_ATTRIBUTES.contains(attName) && atId != null) {
            if (att != null) {
                att.putEntry(atId);
            } else if (set != null) {
                set.add(atId);
            }
        }
    }

    /**
     * put the attribute into the set or attribute container.
     *
     * @param att
     */
    public static void putIndexedAttributes(Object att, TypeIdentifier TI) throws CommandException, IllegalFormatException {

        AttributeContainerSpec container = null;
        Set<AttributeTypeIdentifier> resultSet = null;
        // If att is neither a container nor a set, the command still runs but nothing is
        // collected.
        if ( att instanceof  AttributeContainerSpec ) {
            container = (AttributeContainerSpec) att;
        } else if ( att instanceof  Set ) {
            resultSet = (Set<AttributeTypeIdentifier>) att;
        }

        GetHardSchemaAttributesCommand cmd = new GetHardSchemaAttributesCommand();

        cmd.setType_id(TI);
        cmd = (GetHardSchemaAttributesCommand) cmd.execute();
        Set<AttributeTypeIdentifier> subresultSet = (Set<AttributeTypeIdentifier>) cmd.getAttributes();
        for (Iterator<AttributeTypeIdentifier> i = subresultSet.iterator(); i.hasNext();) {
            AttributeTypeIdentifier elem = i.next();
            putInContainer(container,  resultSet, elem, null, TI);
        }
        // add "organizationReference"
        putInContainer(container,  resultSet, null, "organizationReference", TI);
        // add all folders
        putInContainer(container,  resultSet, null, "folder.id", TI);
        putInContainer(container,  resultSet, null, "objectSharedFolder.id", TI);
        putInContainer(container,  resultSet, null, "versionSharedFolder.id", TI);

        putInContainer(container,  resultSet, null, "iopState", TI);
    }

    /**
     * Returns true if it is a scoped search
     *
     * @param query
     * @return boolean
     */
    public static boolean isScopedSearch(String query) {
        String searchType = new String(query);
        // The prefix test is case-insensitive, so "XML:..." counts as scoped too. query must be
        // non-null.
        boolean isScopedSearch = searchType.toLowerCase().startsWith(IndexSearchUtils.XML_QUERY_TOKEN);
        return isScopedSearch;
    }

    /**
     * Remove leading trailing wild card '?' or *' character.
     *
     * @param value
     * @return String
     */
    public static String removeLeadingTralingWildCard(String value) {
        // At most one wildcard character is stripped from each end, so "**abc" becomes "*abc".
        // Null and empty input come back unchanged. A one-character wildcard term would leave an
        // empty string before the trailing check, so callers keep such terms away from here.
        String result = value;

        if (result != null && !result.isEmpty()) {
            final char leadingChar = result.charAt(0);
            final char trailingChar = result.charAt(result.length() - 1);
            // Checks for only *,? and not W*
            String or = "";
            boolean removesLeadingWWildcard = false;

            if (WILDCARD_CHARACTERS.indexOf(leadingChar) != -1) {
                result = result.substring(1);
                or = " OR ";
                removesLeadingWWildcard = true;
            }
            if (WILDCARD_CHARACTERS.indexOf(trailingChar) != -1) {
                String orWrapper = "";
                if (removesLeadingWWildcard) {
                    orWrapper = result;
                }
                // When both ends held a wildcard, the term with only its leading one stripped is
                // kept as an alternative, so "*abc*" becomes "abc* OR abc". With only a trailing
                // wildcard "abc*" becomes "abc", and with only a leading one "*abc" becomes "abc".
                result = orWrapper + or + result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    /**
     * Remove leading '?' or '*'' character.
     *
     * @param value
     * @return String
     */
    public static String removeLeadingWildcard(String value) {
        // Every leading '*' or '?' is removed, so "**?ab" becomes "ab" and an all-wildcard term
        // becomes empty.
        return value.replaceFirst(LEADING_WILDCARD, "");
    }

    /**
     * Remove spreadsheet oriented (or loose wildcard) wildcard term(s) from provided criteria (<code>value</code>)
     * Return sanitized search value.
     *
     * @param value raw search criteria containing wildcard term(s)
     * @return sanitized query string without the wildcard term(s)
     */
    public static String removeLooseWildcard(String value) {
        StringBuilder result = new StringBuilder();

        // Split on single whitespace characters
        String[] terms = value.split("\\s");

        for (String term : terms) {
            // Terms made only of '*' and '?' are dropped, and others are kept unchanged with their
            // wildcards, so "abc * ?? d*" gives "abc d*". Splitting on single whitespace yields
            // empty strings for runs of whitespace; these are dropped too, so the result is joined
            // by single spaces.
            if (!removeLeadingWildcard(term).isEmpty()) {
                if (result.length() > 0) {
                    result.append(' ');
                }
                result.append(term);
            }
        }

        return result.toString();
    }

    /**
     * Return ID value for newly constructed <code>IndexRequest</code> object.
     *
     * @return identifier (number) based on system time
     */
    public static long getNextIndexRequestId() {
        // This is a millisecond clock value, so requests created in the same millisecond share an
        // id.
        return new Long(System.currentTimeMillis()).longValue();
    }

    /**
     * Replace every run of whitespace in <code>value</code> with <code>facet</code>.
     *
     * @param value search criteria
     * @param facet replacement for each run of whitespace
     * @return resulting query term
     */
    public static String buildQueryTerm(String value, String facet) {
        // Each run of whitespace, Unicode spaces included, is replaced once, so "a b  c" with "
        // AND " gives "a AND b AND c". facet is a replaceAll replacement, so '$' and '\' in it are
        // read as group references and escapes.
        return SPACE_PATTERN.matcher(value).replaceAll(facet);
    }

    /**
     * Return the search term with leading and trailing wildcard characters.
     *
     * <p>Build a search term with consideration for leading and trailing wildcards. Specifically,
     * check for leading and trailing wildcard characters and append original term. Note that
     * term cannot consist of a single wildcard symbol. </p>
     *
     * @param term original search term unsuitable as-is for search criteria because it consumes only terminal wildcard characters
     * @return query string that supports the provided scenario
     */
    public static String getLeadingTrailingWildcardQuery(String term) {
        // A one-character term is returned as is, which also keeps it out of
        // removeLeadingTralingWildCard.
        if (term.length() == 1) { // Disallow query for wildcard only
            return term;
        }

        String trimmedTerm = removeLeadingTralingWildCard(term);

        // Any stripped wildcard shortens the term, so the length comparison detects it. The
        // original stays first, so "123*" gives "123* OR 123" and "*abc*" gives "*abc* OR abc* OR
        // abc".
        if (trimmedTerm.length() != term.length()) { // supported leading trailing wildcard scenario
            term = term + " OR " + trimmedTerm;
        }

        return term;
    }

    /**
     * Return whether or not the Index Server is unavailable.
     *
     * @param e exception to check against for possibility Index Server is down
     * @return true if Index Server is down, false otherwise
     */
    public static boolean isIndexServerDown(Exception e) {
        boolean result = false;

        if (e != null) {
            // The check starts at the cause of e, not at e itself, so a ConnectException passed in
            // directly returns false. The whole cause chain is searched.
            Throwable causedByThrowable = e.getCause();

            while (causedByThrowable != null) {
                if ((causedByThrowable instanceof ConnectException) || (causedByThrowable instanceof TimeoutException)) {
                    result = true;
                    break;
                }
                causedByThrowable = causedByThrowable.getCause();
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Is Index Server Down? : " + result);
        }
        return result;
    }

    /**
     * Build a query term given the query text provided in <code>phrase</code>,
     * query facet for <code>phrase</code>, and operator string. Return the
     * resulting <code>String</code>.
     *
     * @param phrase query text to search on
     * @param queryTield solr facet name for query search
     * @param operator operator to use for criteria/search
     * @return query term for the current phrase, query facet and operator values
     */
    public static String getQueryTerm(String phrase, String queryTield, String operator) {
        String fieldName = null;
        StringBuilder str = new StringBuilder();

        // Build the Query
        boolean firstSearchString = true;
        if (!firstSearchString) {
            str.append(operator);
        } else {
            firstSearchString = false;
        }

        // de-accent wildcard criteria for ASCII folding
        if (phrase.contains("*") || phrase.contains("?")) {
            phrase = IndexKeywordASCIIFolder.deAccent(phrase);
        }

        // The operator is compared including its spaces. With any other operator, a phrase holding
        // " OR " is wrapped so it groups as one unit: "abc* OR abc" with " AND " and field "name"
        // gives "name:((abc* OR abc))". The phrase must be non-empty here or charAt(0) throws.
        if (!operator.equals(" OR ")) {
            if ((phrase.charAt(0) != '(') && (phrase.indexOf(" OR ") != -1)) {
                phrase = "(" + phrase + ")";
            }
        }
        str.append(phrase);
        str.append(")");

        fieldName = queryTield + ":(" + str.toString();

        return fieldName;
    }

    /**
     * Return search term for attribute/field.
     *
     * @param phrase given search criteria term to consume in search
     * @param queryTerm the attribute/field name for search use
     * @return search term for the provided term (<code>phrase</code>) to be used on, whether it be attribute and/or field
     */
    public static String getQueryTerm(String phrase, String queryTerm) {
        return queryTerm +":" + "(" + phrase + ")";
    }

    /**
     * Return whether or not Solr is up. If not, log the error.
     *
     * @return true - is solr running and accepting indexing and search
     *         requests; false - otherwise
     * @throws WTException
     */
    public static boolean isSolrUp() throws WTException {
        SolrService solrService = SolrServiceLocator.getSolrService(false);
        try {
            // Any exception from the ping, not only a connection failure, is logged and reported
            // as down.
            solrService.pingSolr();
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
        if (logger.isDebugEnabled()){
            logger.debug(" Returning TRUE from IndexSearchUtils#isSolrUp. ");
        }

        return true;
    }

    /**
     * Constants for different types of search.
     */
    static public final int SEARCH_SIMPLE = 1;
    static public final int SEARCH_ADVANCED = 2;
    static public final int PARAMETRIC_KEYWORD = 3;
    /**
     * The preference values reuse 1 to 3 from the search types, and
     * DEFAULT_KEYWORD_BEHAVIOUR_PREFERENCE equals XML_QUERY, so compare these only within their
     * own group.
     */
    static public final int NAME_PREFERENCE = 1;
    static public final int NUMBER_PREFERENCE = 2;
    static public final int NAME_NUMBER_PREFERENCE = 3;
    static public final int DEFAULT_KEYWORD_BEHAVIOUR_PREFERENCE = 4;
    static public final int XML_QUERY = 4;
    static public final String XML_QUERY_TOKEN = "xml:";

    /**
     * Inner static class to store information about the request to index or
     * remove document from index. objectOid = entity OID indexRequestId =
     * timestamp
     *
     */
    public static class IndexRequest implements Comparable {
        private long objectOid;

        private long indexRequestId;

        private String ufid;

        /**
         * Construct new IndexRequest
         *
         * @param objectOid
         *            object OID - reference number (OID of an entity)
         * @param indexRequestId
         *            ID of this IndexRequest object (system time in milli
         *            sec...)
         * @param ufid
         *            UFID document (main content)
         */
        public IndexRequest(long objectOid, long indexRequestId, String ufid) {
            this.objectOid = objectOid;
            this.indexRequestId = indexRequestId;
            this.ufid = ufid;
        }

        /**
         * Get the object id.
         *
         * @return object OID - reference number (OID of an entity)
         */
        public long getObjectOid() {
            return objectOid;
        }

        /**
         * Set the object id.
         */
        public void setObjectOid(long objectOid) {
            this.objectOid = objectOid;
        }

        /**
         * Get the index request id.
         *
         * @return long, the index request id
         */
        public long getIndexRequestId() {
            return indexRequestId;
        }

        /**
         * Set the index request id.
         */
        public void setIndexRequestId(long indexRequestId) {
            this.indexRequestId = indexRequestId;
        }

        /**
         * Set the UFID document for this index request.
         */
        public void setUfid(String ufid) {
            this.ufid = ufid;
        }

        /**
         * Get the UFID document for this index request.
         */
        public String getUfid() {
            return this.ufid;
        }

        /**
         * Equality looks only at objectOid, so two requests for the same object are equal whatever
         * their request id or ufid.
         */
        public boolean equals(Object obj) {
            boolean result = false;
            if ((obj != null) && (obj instanceof IndexRequest)) {
                IndexRequest ir = (IndexRequest) obj;
                result = (ir.getObjectOid() == this.getObjectOid());
            }
            return result;
        }

        /**
         * Hash code based on objectOid, consistent with equals.
         */
        public int hashCode() {
            return (int) (objectOid ^ (objectOid >>> 32));
        }

        /**
         * Compare Index Request object
         *
         * @param obj
         *            the object to be compared
         */
        public int compareTo(Object obj) {
            int result = -1;
            if ((obj != null) && (obj instanceof IndexRequest)) {
                IndexRequest ir = (IndexRequest) obj;
                // Orders ascending by objectOid, consistent with equals. A null or
                // non-IndexRequest argument gives -1.
                if (ir.getObjectOid() == this.getObjectOid()) {
                    result = 0;
                } else if (ir.getObjectOid() < this.getObjectOid()) {
                    result = 1;
                }
            }
            return result;
        }
    }

    /**
     * Read the keyword search behavior preference.
     * @return
     */
    public static int getKeywordBehaviorPreference() {
        int behaviorPreference = IndexSearchUtils.DEFAULT_KEYWORD_BEHAVIOUR_PREFERENCE;
        String behaviorPreferenceString = SearchPreferences.getPreferenceValue("/com/ptc/windchill/enterprise/search", "controlKeywordSearchBehaviour");
        // A missing or empty preference falls back to 4; a non-numeric value throws
        // NumberFormatException.
        if (behaviorPreferenceString != null && !behaviorPreferenceString.isEmpty()) {
            behaviorPreference = Integer.parseInt(behaviorPreferenceString);
        }
        return behaviorPreference;
    }
}
