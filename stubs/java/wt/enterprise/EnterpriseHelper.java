// Stand-in for the platform's enterprise helper: an object is numbered automatically in a container when the init rule
// that governs it there gives a number; that number is the one it gets.
package wt.enterprise;

import wt.fc.Persistable;
import wt.inf.container.WTContainerRef;
import wt.rule.Rule;
import wt.rule.RuleHelper;
import wt.rule.RuleType;
import wt.rule.init.InitRuleFacade;
import wt.util.WTException;

public class EnterpriseHelper {
	public static boolean isAutoNumber(Persistable object, WTContainerRef containerRef) throws WTException {
		return getNumber(object, containerRef) != null;
	}

	public static String getNumber(Persistable object, WTContainerRef containerRef) throws WTException {
		Rule rule = RuleHelper.service.getRule(object, RuleType.INIT, containerRef);
		return rule == null ? null : (String) new InitRuleFacade().getValue(rule, "number", object, containerRef);
	}
}
