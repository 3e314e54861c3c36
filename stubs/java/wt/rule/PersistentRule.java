// Stand-in for the platform's stored rule. enabledFlag is 0 for an enabled rule and a unique
// sequence number for a disabled one.
package wt.rule;

import wt.fc.WTObject;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public abstract class PersistentRule extends WTObject implements Rule {
	private static final long serialVersionUID = 1L;

	private String name;
	private RuleType ruleType = RuleType.INIT;
	private String contents;
	private String encoding = "UTF-8";
	private boolean defaultRule;
	private long enabledFlag;
	private WTContainerRef containerReference;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public RuleType getRuleType() {
		return ruleType;
	}

	@Override
	public void setRuleType(RuleType ruleType) {
		this.ruleType = ruleType;
	}

	@Override
	public String getContents() {
		return contents;
	}

	@Override
	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setSpecification(String specification) {
		setContents(specification);
	}

	public void setSpecification(wt.xml.XMLLob specification) {
		setContents(specification.getContents());
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public boolean isDefaultRule() {
		return defaultRule;
	}

	@Override
	public void setDefaultRule(boolean defaultRule) {
		this.defaultRule = defaultRule;
	}

	@Override
	public boolean isEnabled() {
		return enabledFlag == 0;
	}

	@Override
	public long getEnabledFlag() {
		return enabledFlag;
	}

	@Override
	public void setEnabledFlag(long enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	@Override
	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	@Override
	public void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException {
		this.containerReference = containerReference;
	}

	@Override
	public WTContainer getContainer() {
		return containerReference == null ? null : containerReference.getReferencedContainer();
	}

	@Override
	public void setContainer(WTContainer container) throws WTPropertyVetoException, WTException {
		this.containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
	}

	@Override
	public String getContainerName() {
		return containerReference == null ? null : containerReference.getName();
	}

	public wt.xml.XMLLob getSpecification() {
		if (contents == null) {
			return null;
		}
		wt.xml.XMLLob lob = wt.xml.XMLLob.newXMLLob();
		lob.setContents(contents);
		return lob;
	}
}
