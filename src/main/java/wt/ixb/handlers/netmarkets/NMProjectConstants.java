package wt.ixb.handlers.netmarkets;

/**
 * Constants shared by the project (netmarkets) import/export handlers: the from-clause index of a
 * one-class query and the XML tag names of the objects they handle.
 */
public class NMProjectConstants {

	/** The indices of appendWhere for a QuerySpec over a single class. */
	public static final int[] FROM_INDICES = new int[] { 0 };

	/** Tags of an index policy rule element. */
	public static class IndexPolicyRulesInfo {
		public final String policyroot = "IndexPolicyRule";
		public final String policyDomain = "domainName";
		public final String policyOwnerDomain = "ownerDomain";
		public final String aclClassName = "typeId";
		public final String lifecycleState = "lifecycleState";
		public final String aclGroups = "aclGroups";
	}

	/** Tags of a template document element. */
	public static class TemplateDocInfo {
	}

	/** Tags of a type based rule element. */
	public static class TypeBasedRuleInfo {
	}

	/** Tags of an engine rule element. */
	public static class EngineRuleInfo {
	}
}
