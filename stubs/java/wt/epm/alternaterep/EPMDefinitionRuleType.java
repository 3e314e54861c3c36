// Stand-in for the platform's EPMDefinitionRuleType enumeration of CAD representation rules: a value is identified
// by its key.
package wt.epm.alternaterep;

public final class EPMDefinitionRuleType extends RuleEnumeration {
	private static final long serialVersionUID = 1L;

	private EPMDefinitionRuleType(String key) {
		super(key);
	}

	public static EPMDefinitionRuleType toEPMDefinitionRuleType(String key) {
		return value(EPMDefinitionRuleType.class, key, EPMDefinitionRuleType::new);
	}
}
