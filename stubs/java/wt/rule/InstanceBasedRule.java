// Stand-in for the platform's instance-based rule: a rule for one object in a container.
package wt.rule;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public class InstanceBasedRule extends PersistentRule {
	private static final long serialVersionUID = 1L;

	private ObjectReference objectReference;

	public static InstanceBasedRule newInstanceBasedRule(String name, RuleType ruleType, WTContainerRef containerRef)
			throws WTException {
		InstanceBasedRule rule = new InstanceBasedRule();
		rule.setName(name);
		rule.setRuleType(ruleType);
		try {
			rule.setContainerReference(containerRef);
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return rule;
	}

	public ObjectReference getObjectReference() {
		return objectReference;
	}

	public void setObject(Persistable object) throws WTException {
		this.objectReference = ObjectReference.newObjectReference(object);
	}

	private wt.admin.AdminDomainRef domainRef;

	public void setObjRef(ObjectReference objRef) {
		this.objectReference = objRef;
	}

	public wt.admin.AdminDomainRef getDomainRef() {
		return domainRef;
	}

	public void setDomainRef(wt.admin.AdminDomainRef domainRef) throws wt.util.WTPropertyVetoException {
		this.domainRef = domainRef;
	}
}
