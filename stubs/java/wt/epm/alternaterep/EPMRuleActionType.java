// Stand-in for the platform's EPMRuleActionType enumeration of CAD representation rules: a value is identified
// by its key.
package wt.epm.alternaterep;

public final class EPMRuleActionType extends RuleEnumeration {
	private static final long serialVersionUID = 1L;

	private EPMRuleActionType(String key) {
		super(key);
	}

	public static EPMRuleActionType toEPMRuleActionType(String key) {
		return value(EPMRuleActionType.class, key, EPMRuleActionType::new);
	}
}
