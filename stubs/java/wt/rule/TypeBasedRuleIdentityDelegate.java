// Stand-in for the platform's BAC identity delegate of type based rules: a rule is known by its
// name and the path of its container.
package wt.rule;

import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainerHelper;
import wt.ixb.bac.BACIdentityDelegate;
import wt.util.WTException;
import wt.util.WTMessage;

public class TypeBasedRuleIdentityDelegate implements BACIdentityDelegate {

	@Override
	public String getIdentityFromObject(Object obj) throws WTException {
		TypeBasedRule rule = (TypeBasedRule) obj;
		return rule.getName() + " (" + WTContainerHelper.getPath(rule.getContainerReference()) + ")";
	}

	@Override
	public String getIdentityFromElement(IxbElement element) throws WTException {
		IxbElement engine = element.getElement("EngineRule");
		return engine == null ? null : engine.getValue("ruleName") + " (" + element.getValue("objectContainerPath") + ")";
	}

	@Override
	public WTMessage getIdentityMessageFromObject(Object obj) throws WTException {
		return new WTMessage(null, getIdentityFromObject(obj), null);
	}
}
