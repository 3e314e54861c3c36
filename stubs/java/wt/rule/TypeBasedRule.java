// Stand-in for the platform's type-based rule: a rule for the objects of one type (objType) in a
// container.
package wt.rule;

import wt.inf.container.WTContainerRef;
import wt.query.SearchCondition;
import wt.util.WTException;

public class TypeBasedRule extends PersistentRule {
	private static final long serialVersionUID = 1L;

	private String objType;

	public static TypeBasedRule newTypeBasedRule() throws WTException {
		return new TypeBasedRule();
	}

	public static TypeBasedRule newTypeBasedRule(String name, RuleType ruleType, WTContainerRef containerRef)
			throws WTException {
		TypeBasedRule rule = new TypeBasedRule();
		rule.setName(name);
		rule.setRuleType(ruleType);
		try {
			rule.setContainerReference(containerRef);
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return rule;
	}

	/** The condition that selects disabled rules. */
	public static SearchCondition getDisabledSearchCondition() throws WTException {
		return new SearchCondition(TypeBasedRule.class, "enabledFlag", SearchCondition.NOT_EQUAL, 0L);
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) throws wt.util.WTPropertyVetoException {
		this.objType = objType;
	}
}
