/*
 * Holds fixed string constants naming life cycle template data: type-style names such as
 * LifeCycleTemplate and PhaseTemplate, attribute names such as enabled, routing and series, and
 * role, assertion and permission names. The class only stores these values and has no behaviour.
 */
package wt.lifecycle;

/**
 * Constants for Life Cycle Templates.
 */
public class LifeCycleTemplateConstants {

	/**
	 * This value and PhaseTemplate below are spelled like class names, capital first letter
	 * included, unlike the camelCase attribute values.
	 */
	public static final String XML_ATTR_LIFE_CYCLE_TEMPLATE_MASTER = "LifeCycleTemplateMaster";

    public static final String XML_ATTR_LIFE_CYCLE_TEMPLATE = "LifeCycleTemplate";

    public static final String XML_ATTR_PHASE_TEMPLATE = "PhaseTemplate";

    public static final String XML_ATTR_ENABLED = "enabled";

    public static final String XML_ATTR_ROUTING = "routing";

    public static final String XML_ATTR_SERIES = "series";

    public static final String XML_ATTR_SUPPORTEDCLASS = "supportedClass";

    public static final String XML_ATTR_PHASETEMPLATE_ID = "phaseTemplateId";
 
    public static final String XML_ATTR_FOLDER_LOCATION = "folderLocation"; 

    public static final String XML_ATTR_BASIC_LCT = "basic";

    public static final String XML_ATTR_PHASE_STATE = "phaseState";

    /**
     * The value spells WorkFlow with a capital F, as does gateWorkFlow below, so these strings do
     * not match the phaseWorkflowId and gateWorkflowId role names in PhaseTemplate letter for
     * letter.
     */
    public static final String XML_ATTR_PHASE_WORKFLOW = "phaseWorkFlow";

    public static final String XML_ATTR_GATE_WORKFLOW = "gateWorkFlow";

    public static final String XML_ATTR_ID = "id";

    public static final String XML_ATTR_SERIES_SELECTOR = "seriesSelector";

    public static final String XML_ATTR_FINAL_PHASE = "finalPhase";

    public static final String XML_ATTR_PHASE_ROLES = "roles";

    /**
     * The constant name says ROLE but the value is phaseTemplateRole; use the value as written,
     * not one built from the constant name.
     */
    public static final String XML_ATTR_ROLE = "phaseTemplateRole";

    public static final String XML_ATTR_ACCESS_ROLE = "accessRole";

    public static final String XML_ATTR_ROLE_ID = "roleId";

    /**
     * This constant and the three after it have no XML_ATTR_ prefix but are plain string values
     * like the rest.
     */
    public static final String ROLE_PRINCIPAL = "rolePrincipal";

    public static final String ACTOR_ROLE_TARGET = "actorRoleTarget";

    public static final String ASSERTION = "assertion";

    public static final String IS_ASSERTION_SATISFIED = "satisfied";

    /**
     * The value differs from the one below only by the trailing s, so a typo swaps one for the
     * other without any error.
     */
    public static final String WT_ACL_ENTRY_PERMISSIONS = "permissions";

    public static final String WT_ACL_ENTRY_PERMISSION = "permission";

    public static final String XML_ATTR_ADHOCACLSPEC = "AdHocAclSpec";

    public static final String XML_ATTR_CRITERION = "criterion";

    public static final String XML_ATTR_ROLEA_TEMPLATE = "roleATemplate";

    public static final String XML_ATTR_ROLEB_TEMPLATE = "roleBTemplate";

    public static final String XML_ATTR_ROLEALIFE_CYCLE_TEMPLATE = "RoleALifeCycleTemplate";

    public static final String XML_ATTR_ROLE_ADHOCACLSPEC = "RoleAdHocAclSpec";

    public static final String XML_ATTR_ROLE_CRITERION = "RoleCriterion";

    public static final String XML_ATTR_LCT_IDENTITY = "LifeCycleTemplateIdentity";

    public static final String XML_ATTR_PHASE_SUCCESSION = "PhaseSuccession";
    
    public static final String XML_ATTR_IX_ADHOC_ACL_SPEC = "IXAdHocAclSpec";
    
}
