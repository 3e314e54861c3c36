/*
 * Describes what a navigation collection should gather. The request holds an integer collection
 * key, a Scope, a set of feature strings and two type strings, and the class also holds the shared
 * constants for collection keys, collection names and feature flags. The three constructors chain
 * down to the full one, so the defaults are Scope.ALL and a null feature set. Equality and hashing
 * use only the key, so two requests that differ only in scope, features or type strings count as
 * the same request in sets and maps.
 */
package wt.navigation;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Serializable, so the scope, the feature set and both type strings travel with the request. Any
 * set passed to setFeatures must also be serializable.
 */
public class CollectionRequest implements Serializable {

	/**
	 * Scope defines the task scope for collection request.
	 *
 */
	public enum Scope { ONLY_SEEDS, ALL };

	/**
	 * Assigned only in the constructors and never changed afterwards, which keeps hashCode stable
	 * while a request sits in a hash-based collection.
	 */
	private int collectedAsKey;
	private Scope scope;
	private Set<String> features;
	/**
	 * Both type strings are stored and returned exactly as given, with no parsing or checking
	 * here. They start as null until a setter is called.
	 */
	private String notExpandableTypes;

    private String expandableTypes;


	/**
	 * Example: new CollectionRequest(CAD_WHERE_USED) gives key 112, Scope.ALL and a null feature
	 * set.
	 */
	public CollectionRequest(int collectedAsKey) {
		this(collectedAsKey, Scope.ALL);
	}

	public CollectionRequest(int collectedAsKey, Scope scope) {
		this(collectedAsKey, scope, null);
	}

	/**
	 * The features set is kept by reference, not copied, so later changes the caller makes to it
	 * show up in this request. A null set is allowed.
	 */
	public CollectionRequest(int collectedAsKey, Scope scope, Set<String> features) {
		super();
		this.collectedAsKey = collectedAsKey;
		this.scope = scope;
		this.features = features;
	}

	public int getCollectedAsKey() {
		return collectedAsKey;
	}

	public Scope getScope() {
		return scope;
	}

	/**
	 * Scope plays no part in equals or hashCode, so changing it does not move a request that
	 * already sits in a HashSet.
	 */
	public void setScope(Scope scope) {
		this.scope = scope;
	}
    public void setExpandableTypes(String expandableTypes){
        this.expandableTypes = expandableTypes;
    }

    public String getExpandableTypes(){
        return this.expandableTypes;
    }

	public void setNotExpandableTypes(String notExpandableTypes) {
		this.notExpandableTypes = notExpandableTypes;
	}

	public String getNotExpandableTypes() {
		return notExpandableTypes;
	}

	/**
	 * Replaces the set reference outright. Passing null clears all features, and the next
	 * addFeature call will start a fresh HashSet.
	 */
	public void setFeatures(Set<String> features) {
		this.features = features;
	}

	/**
	 * Creates a HashSet on first use, so a request built without features can still gather them.
	 * Adding the same feature twice keeps only one copy. If a caller-supplied set is in place, the
	 * feature goes into that same set object.
	 */
	public void addFeature(String feature) {
		if(features == null) {
			features = new HashSet<>();
		}

		features.add(feature);
	}

	/**
	 * Can return null when no feature has ever been set or added, so callers must check before
	 * iterating.
	 */
	public Set<String> getFeatures() {
		return features;
	}

	/**
	 * The output begins with a newline and puts each field on its own line. Unset fields print as
	 * "null".
	 */
	public String toString() {
		return "\ncollected as key=" + getCollectedAsKey() +
				"\nscope=" + getScope() +
				"\nexpandable types=" + getExpandableTypes() +
				"\nnot expandable types=" + getNotExpandableTypes() +
				"\nfeatures=" + getFeatures();
	}

	@Override
	public int hashCode() {
		// Returning the key itself matches equals, which also compares only the key.
		return collectedAsKey;
	}

	@Override
	public boolean equals(Object object) {
		// A null argument fails the instanceof test and gives false. A subclass instance with the
		// same key counts as equal.
		return object instanceof CollectionRequest && ((CollectionRequest) object).getCollectedAsKey() == getCollectedAsKey();
	}


	/**
	 * Collection keys passed to the constructors. Every value in this list is distinct, which
	 * matters because equals tells requests apart by key alone. The fields are not final, so they
	 * are not compile-time constants and cannot be used as switch case labels.
	 */
	public static int FAMILY_GENERICS = 6;
	public static int FAMILY_INSTANCES = 5;
	public static int FAMILY = 11;
	public static int CAD_RELATED_WTPARTS = 8;
	public static int CAD_RELATED_DRAWINGS = 4;
    public static int ASSOCIATED_REPRESENTATION = 50;
    public static int ASSOCIATED_SOURCE = 51;
    public static int PUBLISHED_CONTENT = 601; //Published Content
	public static int WTPART_RELATED_CADS = 9;
	public static int WTPART_RELATED_WTDOCUMENTS = 10;
	public static int REQUIRED_DEPENDENTS = 1;
	public static int WTPART_DEPENDENTS = 2;
	public static int OPTIONAL_DEPENDENTS = 3;
	public static int REQUIRED_MEMBER_DEPENDENTS = 101;
	public static int REQUIRED_REF_DEPENDENTS = 102;
	public static int REQUIRED_VARIANT_DEPENDENTS = 103;
	public static int OPTIONAL_MEMBER_DEPENDENTS = 3001;
	public static int OPTIONAL_REF_DEPENDENTS = 3002;
	public static int OPTIONAL_VARIANT_DEPENDENTS = 3003;
	public static int WTPART_MEMBERS = 800;
    public static int WTPARTMASTER_SUBSTITUTE = 807;
    public static int WTPARTMASTER_ALTERNATE = 808;
    public static int PSB_WTPART_RELATED_WTDOCUMENTS = 810;
	public static int CAD_WHERE_USED = 112;
	public static int WTPART_WHERE_USED = 113;
	public static int WTDOC_WHERE_USED = 114;
	/**
	 * Zero is also the default value of an int field, so an int that was never assigned compares
	 * equal to this key.
	 */
	public static int WTDOC_DEPENDENTS = 0;
	public static int WTDOC_RELATED_WTPART = 801;
	public static int WTDOC_ASSOCIATED_WTDOCS = 811;
	public static int WTDOC_ASSOCIATED_BY = 812;

	public static int WTPART_RELATED_AML = 830;
	public static int WTPART_RELATED_AVL = 840;
	public static int WTPART_SUBSTITUTE_VERSION = 883;
	public static int WTPART_ALTERNATE_VERSION = 884;
    public static int WTPART_WP_SUBSTITUTE_VERSION = 885;
    public static int FEATURED_WTPART_ALTERNATE = 809;
    public static int WTPART_SUBSTITUTE = 803;
    public static int OPTION_TO_CHOICES = 28601;
    public static int CHOICE_TO_OPTION = 28602;
    public static int RULEMEMBER_TO_RULE = 28603;
    public static int RULE_TO_RULEMEMBER = 28604;
    public static int EXPRESSIONMEMBER_TO_RULE = 28605;
    public static int RULE_TO_EXPRESSIONMEMBER = 28606;
    public static int ATORULES_FOR_GIVEN_CONTEXT = 28607;
    public static int BOARD_SCHEMATIC = 6001;
    public static int SCHEMATIC_BOARD = 6002;
    public static int BOARD_DERIVED = 6003;
    public static int DERIVED_BOARD = 6004;
    public static int SCHEMATIC_DERIVED = 6005;
    public static int DERIVED_SCHEMATIC = 6006;
    public static int UPSTREAM_DERIVED = 6007;
    public static int DOWNSTREAM_DERIVED = 6008;
    public static int GENERIC_INSTANCES = 6009;
    public static int INSTANCE_GENERICS = 6010;
    public static int PROMOTABLE_PROMOTION = 6011;
    public static int PROMOTION_PROMOTABLE = 6012;
    public static int WTPART_RELATED_NOTE = 300;
    public static int DD_WTPART_BY_REF_LINK = 7001;
    public static int WTPART_DD_BY_REF_LINK = 7002;
    public static int CHILDREN_BY_CONFIGURABLE_REVISION_LINK = 7003;
    public static int PARENTS_BY_CONFIGURABLE_REVISION_LINK = 7004;
    public static int MODEL_ITEMS = 7005;
    public static int EPMDOC_BY_NAMING_CONVENTION = 8001;
    public static int WTPART_BY_NAMING_CONVENTION = 8002;
    public static int WTDOC_BY_NAMING_CONVENTION = 8003;
    public static int PART_TO_PARTLIST_DESCENDANT = 5004;
    public static int PART_LIST_TO_EPMDOCUMENT = 5005;
	public static int PRODUCTFAMILY_DEPENDENTS = 9001;
    public static int PRODUCTMODEL_LOTBASELINE = 9002;
    public static int LOTBASELINE_VARIANTSPEC = 9003;
	public static int PRODUCTFAMILY_DEPENDENTS_MATRIX = 9004;
    public static int LOTBASELINE_VARIANTSPEC_MATRIX = 9005;


	/**
	 * Collection names, which are compared by their string value and not by the constant's name.
	 * For example, WTPART_RELATED_WTDOCS_COLLECTION holds "RELATED_WTDOCS", without the WTPART
	 * prefix.
	 */
	public static final String WTPART_OCCURRENCE_COLLECTION = "WTPART_OCCURENCE";
    public static final String ASSOCIATED_REPRESENTATION_COLLECTION = "ASSOCIATED_REPRESENTATION";
    public static final String ASSOCIATED_SOURCE_COLLECTION = "ASSOCIATED_SOURCE";
	public static final String NEW_REQUIRED_DEPENDENTS_COLLECTION = "NEW_REQUIRED_DEPENDENTS";
	public static final String NEW_OPTIONAL_DEPENDENTS_COLLECTION = "NEW_OPTIONAL_DEPENDENTS";
	public static final String WTPART_RELATED_WTDOCS_COLLECTION = "RELATED_WTDOCS";
	public static final String WTPART_RELATED_CADDOCS_COLLECTION = "RELATED_CADDOCS";
	public static final String WTPART_RELATED_NOTE_COLLECTION = "WTPART_RELATED_NOTE";
	public static final String WTPART_USAGELINK_RELATED_NOTE_COLLECTION = "WTPART_USAGELINK_RELATED_NOTE";
	public static final String CAD_RELATED_WTPARTS_COLLECTION = "CAD_RELATED_WTPARTS";
	public static final String RELATED_DRAWINGS_COLLECTION = "RELATED_DRAWINGS";
    public static final String FAMILY_COLLECTION = "FAMILY";
    public static final String INSEPARABLE_FAMILY_COLLECTION = "INSEPARABLE_FAMILY";
    public static final String FAMILY_INSTANCES_COLLECTION = "FAMILY_INSTANCES";
    public static final String FAMILY_GENERICS_COLLECTION = "FAMILY_GENERICS";
	public static final String GENERIC_MPMLINK_ASSOCIATED_DESCRIBE_DOCUMENTS_COLLECTION = "GENERIC_MPMLINK_ASSOCIATED_DESCRIBE_DOCUMENTS";
	public static final String GENERIC_MPMLINK_ASSOCIATED_REFERENCE_DOCUMENTS_COLLECTION = "GENERIC_MPMLINK_ASSOCIATED_REFERENCE_DOCUMENTS";
	public static final String GENERIC_MPMLINK_ASSOCIATED_EPMDOCUMENTS_COLLECTION= "GENERIC_MPMLINK_ASSOCIATED_EPMDOCUMENTS";
	public static final String GENERIC_MPMLINK_OPERATION_ASSOCIATED_DYNAMIC_DOCUMENT_COLLECTION ="GENERIC_MPMLINK_OPERATION_ASSOCIATED_DYNAMIC_DOCUMENT";
	public static final String GENERIC_MPMLINK_PART_ASSOCIATED_EPMDOCUMENTS_COLLECTION =	"GENERIC_MPMLINK_PART_ASSOCIATED_EPMDOCUMENTS";
	public static final String TEST_AS_STORED_PARENTS_BASELINES_COLLECTION = "TEST_AS_STORED_PARENTS_BASELINES";
	public static final String TEST_AS_STORED_TOP_AND_PARENTS_BASELINES_COLLECTION = "TEST_AS_STORED_TOP_AND_PARENTS_BASELINES";
	public static final String ENTERPRISEDATA_ASSOCIATED_EPM_DOCUMENTS_COLLECTION = "ENTERPRISEDATA_ASSOCIATED_EPM_DOCUMENTS";
	public static final String ENTERPRISEDATA_ASSOCIATED_DESCRIBE_DOCUMENTS_COLLECTION = "ENTERPRISEDATA_ASSOCIATED_DESCRIBE_DOCUMENTS";
	public static final String ENTERPRISEDATA_ASSOCIATED_REFERENCE_DOCUMENTS_COLLECTION = "ENTERPRISEDATA_ASSOCIATED_REFERENCE_DOCUMENTS";


	/**
	 * Feature strings meant for addFeature and setFeatures. Membership is tested by exact string
	 * match, so a variant spelling counts as a different feature.
	 */
	public static final String WTPART_USES_OCCURRENCE_FEATURE = "include_occurrences";
	public static final String WTPART_PATH_OCCURRENCE_FEATURE = "include_path_occurrences";
	public static final String WTPART_DATA_OCCURRENCE_FEATURE = "include_data_occurrences";
	public static final String WTPART_ALTERNATE_FEATURE = "include_alt_for";
	public static final String TRACE_BY_PATH_FEATURE = "trace_by_path";
	public static final String WITHOUT_CAD_MEMBERS_FEATURE = "do_not_include_dependencies_by_member_link";
	public static final String WITHOUT_CAD_REFERENCES_FEATURE = "do_not_include_dependencies_by_reference_link";
	public static final String WITHOUT_CAD_GENERICS_FEATURE = "do_not_include_required_generics";
	public static final String WITHOUT_CHECK_FOR_CHILDREN_FEATURE = "do_not_check_children";
	public static final String WITHOUT_CAD_WTDOCUMENTS_FEATURE = "do_not_include_required_wtdocuments";
	public static final String INCLUDE_MASTERS_FEATURE = "include_masters";
	public static final String INCLUDE_DRAWINGS_BY_CALCULATED_LINK = "include_drawings_by_calculated_link";
	public static final String EXCLUDE_ADJOINING_ESR_MEMBERS_FEATURE = "exclude_adjoining_esr_members";
	public static final String ANNOTATION_DEFAULT_FEATURE = "annotation_default";
	public static final String ANNOTATION_ORIGINAL_FEATURE = "annotation_original";
	public static final String ANNOTATION_BOTH_FEATURE = "annotation_both";
	public static final String INCLUDE_ALL_VALID_ITERATIONS = "include_all_valid_iterations";
	public static final String WITHOUT_WTDOCUMENT_BY_DESCRIBELINK = "do_not_include_docs_by_describe_link";
	public static final String WITHOUT_WTDOCUMENT_BY_REFERENCELINK = "do_not_include_docs_by_reference_link";
	public static final String ANNOTATION_ANNOTATED_FEATURE = "annotation_annotated";		
	public static final String DO_NOT_IGNORE_OPTIONAL_DUMMY_DEPENDENTS = "do_not_ignore_optional_dummy_dependencies";
	public static final String COMPONENT_IDENTIFIERS = "component_identifiers";
	public static final String IGNORE_PARENTS_BY_REFERENCE_LINK_FEATURE = "ignore_parents_by_reference_link";
	public static final String STORED_TOP_PARENTS_FEATURE = "stored_top_parents";
	public static final String STORED_PARENTS_FEATURE = "stored_parents";
	public static final String MDA_ALL_FEATURE = "mda_all";
	public static final String USE_CACHE_WITHOUT_TRACING_AND_FILTERING = "use_cache_only";	
	public static final String DO_NOT_AUTO_CONFIGURE_RESULT_RULES_FILTER = "do_not_auto_configure_result_rules_filter";
	public static final String UPDATE_CACHE_DURING_INCREMENTAL_REQUEST = "update_cache_during_incremental_request";
    public static final String FIND_IN_CACHE = "find_in_cache";
	public static final String FORCE_EXPAND_CHECK  = "force_expand_check";
	public static final String FORCE_CHILDREN_RETRIEVE_FEATURE = "force_children_retrieve";
	public static final String INCLUDE_ALL_LATEST_ITERATIONS_FEATURE = "include_all_latest_iterations";
	public static final String APPLY_FILTER_BY_LATEST_VERSION_FEATURE = "apply_filter_by_latest_version";
	public static final String APPLY_FILTER_BY_LATEST_ITERATION_FEATURE = "apply_filter_by_latest_iteration";
	public static final String DO_NOT_APPLY_FILTER_BY_LATEST_VERSION_FEATURE = "do_not_apply_filter_by_latest_version";
	public static final String DO_NOT_INCLUDE_ASSOCIATED_BY_MODEL_ITEM_PART_LINK_FEATURE = "do_not_include_associated_by_model_item_part_link";
	public static final String DO_NOT_INCLUDE_IB_RULES_FOR_REQUIRED_FEATURE = "do_not_include_required_ib_rules";
	public static final String APPLY_DESIGN_CENTRICITY_FEATURE = "apply_design_centricity";
	public static final String APPLY_MODEL_CENTRICITY_FEATURE = "apply_model_centricity";
	public static final String DO_NOT_TRACE_COLLECTED_DRAWINGS_FEATURE = "do_not_trace_collected_drawings";
	public static final String VIRTUAL_UNITS_TESTING = "virtual_units_testing";
	/**
	 * Unlike the flags around them, TRAFO_PAR_TYPE_TESTING and WTPART_ALTERNATE_REP hold fully
	 * qualified class names. CLONE holds a short marker string.
	 */
	public static final String TRAFO_PAR_TYPE_TESTING = "wt.part.WTPart";
	public static final String CLONE = "_clone_";
	public static final String WTPART_ALTERNATE_REP = "wt.part.WTPartAlternateRep";
	public static final String INIT_RUN_TIME_PATH_TO_OCC_ID = "init_run_time_path_to_occ_id";
	public static final String IGNORE_LEGACY_ECAD_DERIVED_LINKS = "ignore_legacy_ecad_derived_links";


}
