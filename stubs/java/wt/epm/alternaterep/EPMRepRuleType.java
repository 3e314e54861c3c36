// Stand-in for the platform's EPMRepRuleType enumeration of CAD representation rules: a value is identified
// by its key.
package wt.epm.alternaterep;

public final class EPMRepRuleType extends RuleEnumeration {
	private static final long serialVersionUID = 1L;

	private EPMRepRuleType(String key) {
		super(key);
	}

	public static EPMRepRuleType toEPMRepRuleType(String key) {
		return value(EPMRepRuleType.class, key, EPMRepRuleType::new);
	}
}
