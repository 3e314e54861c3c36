/*
 * Loads the extended-mapping configuration once, while the class initializes, from an XML file
 * under the codebase registry, and serves it through a lazily created singleton. The static
 * initializer builds the file path and parses the file. The root element may name an
 * ExtendedMappingDataProvider class that replaces the default preference-based one. Each Mapping
 * element becomes a Mapping, and the Tag elements inside it are attached to that Mapping through
 * addTag. All parsed state sits in static fields shared by every caller: getMappingList filters
 * the mappings by IX application context, and getExtendedMappingDataProvider returns the chosen
 * provider.
 */
package wt.ixb.publicforapps.extendedmapping.mappingdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import wt.ixb.publicforapps.extendedmapping.ExtendedMappingImpl;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTProperties;

public class MappingConfiguration {


    private static final Logger logger = LogR.getLogger(MappingConfiguration.class.getName());

    public static final String MAPPING_FILE_NAME = "IXMappingConfiguration.xml";

    /**
     * Full path of the configuration file, assigned once in the static block from
     * wt.codebase.location.
     */
    public static final String MAPPING_FILE;
    private static final String MAPPING_DATA_PROVIDER = "mappingDataProvider";
    /**
     * Created on the first getConfiguration call; it holds no state of its own, since everything
     * parsed is static.
     */
    private static MappingConfiguration configuration = null;

    /*
     * List of All the mappings
     */
    private static List<Mapping> mappings = new ArrayList<Mapping>();

    /*
     * Mapping Data Provider
     */
    private static ExtendedMappingDataProvider mappingDataProvider = new MVPreferenceInstanceMappingDataProvider();

    static {
        // The static fields above are declared before this block on purpose. Static initializers
        // run in text order, so mappings and mappingDataProvider must already be set before
        // initializeMappingConfiguration fills or replaces them; placed after it, their
        // initializers would run later and discard the parsed data.
        try {
            Properties properties = WTProperties.getLocalProperties();
            // If the property is absent, getProperty returns null and the path starts with the
            // literal text null.
            String base = properties.getProperty("wt.codebase.location");
            // With base /opt/wt/codebase on a Unix host this yields
            // /opt/wt/codebase/registry/ixb/mapping/IXMappingConfiguration.xml.
            MAPPING_FILE = base + File.separator + "registry" + File.separator + "ixb" + File.separator + "mapping" + File.separator + MAPPING_FILE_NAME;
            logger.info("Using mapping information from " + MAPPING_FILE);
            initializeMappingConfiguration();
        } catch (Throwable e) {
            // Uses MAPPING_FILE_NAME because the blank final MAPPING_FILE may not be definitely
            // assigned when the failure happens, so the compiler does not allow reading it here.
            System.out.println("Error initializing from " + MAPPING_FILE_NAME);
            e.printStackTrace(System.err);
            // Any failure, including a parse warning or a provider class of the wrong type, stops
            // the class from initializing. Every later use of MappingConfiguration in the same
            // class loader then throws NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Lazy singleton guarded by the class lock; parsing already happened in the static
     * initializer, so this only creates the holder object.
     */
    public static synchronized MappingConfiguration getConfiguration() throws WTException {
        if (null == configuration) {
            configuration = new MappingConfiguration();
        }
        return configuration;
    }

    /**
     * Builds a new list on each call holding the mappings, in file order, whose isApplicable
     * accepts the context; the Mapping objects themselves are shared with the static list.
     */
    public List<Mapping> getMappingList(String IXAppicationContext) {
        List<Mapping> applicableMappings = new ArrayList<Mapping>();
        for (Mapping mapping : mappings) {
            if (mapping.isApplicable(IXAppicationContext))
                applicableMappings.add(mapping);
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Mapping information for application context = " + IXAppicationContext + " is as below \n"
                    + applicableMappings);
        }
        return applicableMappings;
    }

    /**
     * Private, so instances come only from getConfiguration.
     */
    private MappingConfiguration() throws WTException {
    }

    /*
     * Read Mapping data from IXMappingConfiguration.xml, if present.
     * Errors reported by the parser are logged and rethrown; a Mapping or Tag
     * element that cannot be read is logged and skipped.
     */
    private static void initializeMappingConfiguration() throws WTException {

        FileInputStream fis = null;
        File f = new File(MAPPING_FILE);
        if (f.exists()) { // File does exist so read from it
            try {
                fis = new FileInputStream(f);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // Every handler method rethrows, so even a warning stops parsing; the exception is
                // wrapped in a WTException below and then fails class initialization.
                db.setErrorHandler(new ErrorHandler() {

                    public void error(SAXParseException e) throws SAXException {
                        logger.error(MAPPING_FILE + " contains error.");
                        logger.error("Error at " + e.getLineNumber() + " line");
                        logger.error(e.getMessage());
                        throw e;
                    }

                    public void fatalError(SAXParseException e) throws SAXException {
                        logger.error(MAPPING_FILE + " contains fatal error.");
                        logger.error("Error at " + e.getLineNumber() + " line");
                        logger.error(e.getMessage());
                        throw e;
                    }

                    public void warning(SAXParseException e) throws SAXException {
                        logger.warn(MAPPING_FILE + " contains warning.");
                        logger.warn("Warning at " + e.getLineNumber() + " line");
                        logger.warn(e.getMessage());
                        throw e;
                    }
                });
                Document doc = db.parse(fis);
                if (null != doc) {

                    /*
                     * Class for mappingDataprovider
                     */
                    String dataProvider = doc.getDocumentElement().getAttribute(MAPPING_DATA_PROVIDER);
                    // getAttribute returns the empty string for an absent attribute, so only a
                    // non-empty class name replaces the default provider. The class needs an
                    // accessible no-argument constructor. A class that does not implement
                    // ExtendedMappingDataProvider fails the cast with ClassCastException, which
                    // only the static block catches.
                    if (null != dataProvider && !"".equals(dataProvider)) {
                        mappingDataProvider = (ExtendedMappingDataProvider) Class.forName(dataProvider).newInstance();
                    }
                    if (logger.isTraceEnabled()) {
                        logger.trace("ExtendedMappingDataPrvider instance = "
                                + mappingDataProvider.getClass().getName());
                    }

                    // getElementsByTagName matches Mapping elements at any depth below the root,
                    // in document order, and that order becomes the order of the mappings list and
                    // of getMappingList results.
                    NodeList nodeMappingList = doc.getDocumentElement().getElementsByTagName(Mapping.MAPPING);
                    if (null != nodeMappingList) {
                        for (int i = 0; i < nodeMappingList.getLength(); i++) {
                            Node node = nodeMappingList.item(i);
                            if (node instanceof Element) {
                                Mapping mapping = Mapping.processMappingNode((Element) node);
                                // processMappingNode returns null only when preferenceDefinition
                                // or mappingProcessor is missing; a mapping whose processor class
                                // cannot be loaded is still added, with a null processor.
                                if (null == mapping) {
                                    // mapping could not be generated ( or
                                    // populated )
                                    logger.error("Could not get Mapping. There is error in Mapping Configuration file "
                                            + MAPPING_FILE);
                                } else {
                                    mappings.add(mapping);
                                    // Tags are searched at any depth inside this Mapping element,
                                    // so if one Mapping element sat inside another, the outer
                                    // mapping would also collect the inner one's tags.
                                    NodeList tagNodeList = ((Element) node).getElementsByTagName(Tag.TAG);
                                    if (null != tagNodeList) {
                                        for (int k = 0; k < tagNodeList.getLength(); k++) {
                                            Node tagNode = tagNodeList.item(k);
                                            if (tagNode instanceof Element) {
                                                // processTagNode adds the tag to the mapping itself,
                                                // and the return value is used only for this null
                                                // check. A duplicate dropped inside addTag still
                                                // comes back non-null, so it is not reported here.
                                                Tag tag = Tag.processTagNode((Element) tagNode, mapping);
                                                if (null == tag) {
                                                    logger.error(mapping.getPreferenceDefinition()
                                                            + ": Could not get All Mapping TAG configuration. There is error in Mapping Configuration file "
                                                            + MAPPING_FILE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (SAXException e) {
                // Each checked failure is wrapped in WTException and then turned into
                // ExceptionInInitializerError by the static block.
                throw new WTException(e);
            } catch (IOException e) {
                throw new WTException(e);
            } catch (ParserConfigurationException e) {
                throw new WTException(e);
            } catch (InstantiationException e) {
                throw new WTException(e);
            } catch (IllegalAccessException e) {
                throw new WTException(e);
            } catch (ClassNotFoundException e) {
                throw new WTException(e);
            } finally {
                // fis stays null when opening the file failed, so only a stream that was opened
                // gets closed; a close failure is only logged and does not hide an earlier
                // exception.
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        logger.warn("Could not close " + MAPPING_FILE + ": " + e.getMessage());
                    }
                }
            }
        } else {
            logger.info(MAPPING_FILE + " does not exist. No Mapping configuration file defined for extended Mapping");
        }
    }

    /*
     * Individual Mapping
     */
    public static class Mapping {
        static final String MAPPING = "Mapping";
        private static final String PREFERENCE_DEFINITION_ATTR = "preferenceDefinition";
        private static final String SEPARATOR_ATTR = "separator";
        private static final String MAPPING_PROCESSOR_ATTR = "mappingProcessor";
        private static final String APPLICABLE_IXAPPLICATIONS_ATTR = "applicableIXApplications";
        /**
         * The applicableIXApplications value is split on commas with no trimming, so "a, b" yields
         * the names a and " b", and the context b would not match the second one.
         */
        private static final String APPLICATION_SEPARATOR = ",";

        /*
         * attributeMappping describes the complexity of conditions which are
         * suitable for mapping.
         */
        public static final int VALUE = 1; // True, if tag is not condition and
        // is not regular expression tag
        public static final int VALUE_REGEX = 2; // True, if tag is not condition tag,
        // but regular expression
        public static final int CONDITION = 4; // True, if tag is condition
        public static final int CONDITION_REGEX = 8; // True, if tag is condition and regular expression.
        public static final int CONDITION_MULTIVALUE = 16; // True, if tag is condition for multi-valued field.


        /*
         * 1) AttributeMapping constitutes preference definition and mapping Processor. 2) separator (if any) defines string which is used
         * to separate different versions of mappable tag 3) List all Tags. 4) All TAGs are categorized either for condition or value.
         */
        private String preferenceDefinition = null;
        private String separator = null;
        /**
         * Null when the named class is not found or is not assignable to ExtendedMappingImpl.
         */
        private Class<ExtendedMappingImpl> mappingProcessor = null;
        /**
         * Empty means the mapping applies to every application context.
         */
        private Set<String> applicableIxApplications = new HashSet<String>();
        /**
         * Starts with the VALUE bit and only gains bits in addTag, so it is never below 1. A
         * mapping with one mappable regex tag and one multi-valued condition tag ends at 1|2|4|16
         * = 23.
         */
        private int mappingCase = 1; //1:1 mapping

        /**
         * allTags holds every accepted tag, and each one is also in exactly one of conditionTags
         * or mappableTags, chosen by its condition flag.
         */
        private List<Tag> allTags = new ArrayList<Tag>();
        private List<Tag> conditionTags = new ArrayList<Tag>();
        private List<Tag> mappableTags = new ArrayList<Tag>();


        /**
         * These getters return the internal lists, so changes made by callers alter this mapping
         * directly.
         */
        public List<Tag> getAllTags() {
            return allTags;
        }

        public List<Tag> getMappableTags() {
            return mappableTags;
        }

        public List<Tag> getConditionTags() {
            return conditionTags;
        }


        /*
         * PROCESS_MAPPING_NODE mappingProcessor and preferenceDefinition are
         * manadatory to be specified in xml file. It is case sensitive. separator is optional. It is searched separately with case
         * sensitivity.
         */
        private static Mapping processMappingNode(Element mappingElement) {

            Mapping mapping = null;
            // 1) get mandatory attributes;
            NamedNodeMap mainAttrs = mappingElement.getAttributes();
            // Only presence is checked, so an empty preferenceDefinition or mappingProcessor value
            // passes and is handled by the constructor.
            if (null == mainAttrs.getNamedItem(PREFERENCE_DEFINITION_ATTR)
                    || null == mainAttrs.getNamedItem(MAPPING_PROCESSOR_ATTR)) {
                logger.error(PREFERENCE_DEFINITION_ATTR + " and " + MAPPING_PROCESSOR_ATTR + " are required");
                return null;
            }
            // 2) check for optional attributes

            // a) separator
            String separator = null;
            // Stays null when the attribute is absent; it is only stored and returned by
            // getSeparator.
            if (null != mainAttrs.getNamedItem(SEPARATOR_ATTR)) {
                separator = mainAttrs.getNamedItem(SEPARATOR_ATTR).getNodeValue();
            }

            // b) applicable IX applications
            String applications = null;
            if (null != mainAttrs.getNamedItem(APPLICABLE_IXAPPLICATIONS_ATTR)) {
                applications = mainAttrs.getNamedItem(APPLICABLE_IXAPPLICATIONS_ATTR).getNodeValue();
            }
            // Loading the processor class and splitting the application list both happen in the
            // constructor.
            mapping = new Mapping(mainAttrs.getNamedItem(PREFERENCE_DEFINITION_ATTR).getNodeValue(), separator,
                    mainAttrs.getNamedItem(MAPPING_PROCESSOR_ATTR).getNodeValue(), applications);

            return mapping;
        }


        /**
         * With applicableIXApplications="a,b" the context b matches and c does not; with no
         * attribute every context matches, including null.
         */
        public boolean isApplicable(String applicationContext) {
            if (applicableIxApplications.isEmpty())
                return true;
            return applicableIxApplications.contains(applicationContext);
        }

        public Class<ExtendedMappingImpl> getMappingProcessor() {
            return mappingProcessor;
        }

        public String getPreferenceDefinition() {
            return preferenceDefinition;
        }

        /**
         * Failures are logged, not thrown: a processor class that cannot be found or does not fit
         * leaves mappingProcessor null, yet the mapping is still built.
         */
        public Mapping(String mapColumnName, String separator, String mappingProcessor, String applications) {
            this.preferenceDefinition = mapColumnName;
            this.separator = separator;
            if (null != mappingProcessor) {
                Class<?> mapClass;
                try {
                    mapClass = Class.forName(mappingProcessor);
                    if (!ExtendedMappingImpl.class.isAssignableFrom(mapClass)) {
                        logger.error(mappingProcessor
                                + ": mappingProcessor class should implement ExtendedMappingImpl class");
                        this.mappingProcessor = null;
                    } else {
                        // Unchecked cast, backed by the isAssignableFrom check just above.
                        this.mappingProcessor = (Class<ExtendedMappingImpl>) mapClass;
                    }
                } catch (ClassNotFoundException e) {
                    logger.error(mappingProcessor + ": mappingProcessor class is not valid");
                }
            }
            if (null != applications) {
                String[] names = applications.split(APPLICATION_SEPARATOR);
                Collections.addAll(this.applicableIxApplications, names);
            }
        }


        /**
         * Duplicates, meaning the same value and the same condition flag under Tag.equals, are
         * logged and dropped, so the first one in the file wins. A value used once as a condition
         * and once as mappable is kept twice.
         */
        public void addTag(Tag tag) throws WTException {
            if (allTags.contains(tag)) {
                logger.error(preferenceDefinition + ": " + tag.getValue()
                        + ": Duplicate tag defined for the same Mapping. Ignoring this duplicate tag.");
                return;
            }
            allTags.add(tag);
            // Mappable tags can add only VALUE_REGEX; condition tags always add CONDITION and may
            // also add CONDITION_REGEX and CONDITION_MULTIVALUE.
            if (tag.isMappable()) {
                mappableTags.add(tag);
                if(tag.isRegularExpression())
                    mappingCase |= VALUE_REGEX;
            } else {
                conditionTags.add(tag);
                mappingCase |= CONDITION;
                if(tag.isRegularExpression())
                    mappingCase |= CONDITION_REGEX;
                if(tag.isMultiValue())
                    mappingCase |= CONDITION_MULTIVALUE;
            }
        }


        public String getSeparator() {
            return separator;
        }

        public int getMappingCase() {
            return mappingCase;
        }

        @Override
        public String toString() {
            return "(" + preferenceDefinition + ", " + (null == mappingProcessor ? null : mappingProcessor.getName()) + ")";
        }

    }


    /*
     * List of TAGS that are covered for each mapping.
     */
    public static class Tag {

        static final String TAG = "Tag";

        private static final String VALUE_ATTR = "value";
        private static final String CONDITION_ATTR = "condition";
        private static final String REGEX_ATTR = "regex";
        private static final String REPLACE_FULL_ATTR = "replaceFull";
        private static final String MULTI_VALUE_ATTR = "multiValue";

        String value = null;
        boolean condition = false;
        boolean regex = false;
        boolean replaceFull = false;
        boolean multiValue = false;
        Mapping mapping = null;

        /**
         * Boolean.valueOf gives true only for the text true in any letter case, so values such as
         * yes or 1 read as false. multiValue counts only when condition is true, and replaceFull
         * only when regex is true; otherwise both stay false.
         */
        public Tag(String value, String condition, String regex, String replaceFull, String multiValue, Mapping mapping) {
            this.value = value;

            if (null != condition) {
                this.condition = Boolean.valueOf(condition).booleanValue();
                if (this.condition && null != multiValue) {
                    this.multiValue = Boolean.valueOf(multiValue).booleanValue();
                }
            }
            if (null != regex) {
                this.regex = Boolean.valueOf(regex).booleanValue();
                if (this.regex && null != replaceFull) {
                    this.replaceFull = Boolean.valueOf(replaceFull).booleanValue();
                }
            }
            this.mapping = mapping;
            if (logger.isTraceEnabled())
                logger.trace("Tag = " + value + ", condition = " + this.condition + ", multiValue = "
                        + this.multiValue + ", regex = " + this.regex + ", replaceFull = " + this.replaceFull);
        }

        /*
         * PROCESS_TAG_NODE - value is mandatory. rest of the attribute is
         * optional
         */
        public static Tag processTagNode(Element tagElement, Mapping mapping) throws WTException {

            Tag tag = null;
            // get optional attributes
            NamedNodeMap tagAttrs = tagElement.getAttributes();

            // a) check for mandatory
            if (null == tagAttrs.getNamedItem(VALUE_ATTR) || null == tagAttrs.getNamedItem(VALUE_ATTR).getNodeValue()) {
                // A Tag without a value attribute is logged against its mapping and is not added
                // to it.
                logger.error(mapping.getPreferenceDefinition() + ": " + VALUE_ATTR + " must be defined for TAG");
                return null;
            }

            // check for optional attributes
            String condition = null;
            String regex = null;
            String replaceFull = null;
            String multiValue = null;

            if (null != tagAttrs.getNamedItem(CONDITION_ATTR)) {
                condition = tagAttrs.getNamedItem(CONDITION_ATTR).getNodeValue();
            }
            if (null != tagAttrs.getNamedItem(REGEX_ATTR)) {
                regex = tagAttrs.getNamedItem(REGEX_ATTR).getNodeValue();
            }
            if (null != tagAttrs.getNamedItem(REPLACE_FULL_ATTR)) {
                replaceFull = tagAttrs.getNamedItem(REPLACE_FULL_ATTR).getNodeValue();
            }
            if (null != tagAttrs.getNamedItem(MULTI_VALUE_ATTR)) {
                multiValue = tagAttrs.getNamedItem(MULTI_VALUE_ATTR).getNodeValue();
            }

            // Optional attributes left null fall back to false in the constructor.
            tag = new Tag(tagAttrs.getNamedItem(VALUE_ATTR).getNodeValue(), condition, regex,
                    replaceFull, multiValue, mapping);
            // Registering here means callers need not add the tag themselves.
            mapping.addTag(tag);
            return tag;
        }

        /**
         * Any tag not marked as a condition is treated as mappable, including one with no
         * condition attribute.
         */
        public boolean isMappable() {
            return !condition;
        }

        public String getValue() {
            return value;
        }

        public boolean isRegularExpression() {
            return regex;
        }

        public boolean isReplaceFull() {
            return replaceFull;
        }

        public boolean isMultiValue() {
            return multiValue;
        }

        @Override
        public String toString() {
            return value;
        }

        /*
         * Equal tags are those which have equal strings and they should be of the same type - condition or mappables
         */
        @Override
        public boolean equals(Object object) {
            // A tag with a null value equals nothing, not even itself.
            if (null != object && object instanceof Tag && null != value) {
                Tag targetTag = (Tag) object;
                // Value X with condition true and value X with condition false are different tags,
                // although they share a hash code.
                if (value.equals(targetTag.value) && (this.condition == targetTag.condition)) {
                    return true;
                }
            }
            return false;

        }

        /**
         * Hashes only the value, which stays consistent with equals because equal tags always have
         * equal values; a null value hashes to 0.
         */
        public int hashCode() {
            int hashcode = 0;
            if (null != value)
                hashcode = value.hashCode();
            return hashcode;
        }

    }

    /**
     * Reads the static provider field through this, so every instance returns whichever provider
     * the static initializer left in place.
     */
    public ExtendedMappingDataProvider getExtendedMappingDataProvider() {
        return this.mappingDataProvider;
    }

}
