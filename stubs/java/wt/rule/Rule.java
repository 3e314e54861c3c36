// Stand-in for the platform's rule: a named, typed rule specification (XML contents in an
// encoding) of a container, enabled or disabled.
package wt.rule;

import wt.inf.container.WTContained;
import wt.util.WTPropertyVetoException;

public interface Rule extends WTContained {
	String getName();

	void setName(String name) throws WTPropertyVetoException;

	RuleType getRuleType();

	void setRuleType(RuleType ruleType) throws WTPropertyVetoException;

	String getContents();

	void setContents(String contents) throws WTPropertyVetoException;

	String getEncoding();

	void setEncoding(String encoding) throws WTPropertyVetoException;

	boolean isDefaultRule();

	void setDefaultRule(boolean defaultRule) throws WTPropertyVetoException;

	boolean isEnabled();

	long getEnabledFlag();

	void setEnabledFlag(long enabledFlag) throws WTPropertyVetoException;
}
