// Stand-in for the platform's rule service (the parts the slice calls).
package wt.rule;

import wt.fc.Persistable;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public interface RuleService {
	Rule getRule(Persistable object, RuleType ruleType, WTContainerRef containerRef) throws WTException;

	Rule enableRule(Rule rule) throws WTException;

	Rule disableRule(Rule rule) throws WTException;

	/** Applies an initialization rule to an object; the rule engine is not in the slice, so it refuses. */
	default Object applyRule(Object object, Rule rule, WTContainerRef containerRef) throws WTException, wt.util.WTPropertyVetoException {
		throw new WTException("wt.rule.ruleResource", "APPLY_RULE_NOT_AVAILABLE", new Object[] { rule == null ? null : rule.getName() });
	}
}
