// Stand-in for the platform's rule service (the parts the slice calls).
package wt.rule;

import wt.fc.Persistable;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public interface RuleService {
	Rule getRule(Persistable object, RuleType ruleType, WTContainerRef containerRef) throws WTException;

	Rule enableRule(Rule rule) throws WTException;

	Rule disableRule(Rule rule) throws WTException;
}
