// Stand-in for the platform's rule type: what a rule governs (object initialization, container
// defaults).
package wt.rule;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import wt.util.WTInvalidParameterException;

public final class RuleType implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Map<String, RuleType> VALUES = new LinkedHashMap<String, RuleType>();

	public static final RuleType INIT = new RuleType("INIT");
	public static final RuleType CONT_DEFAULTS_70 = new RuleType("CONT_DEFAULTS_70");

	private final String value;

	private RuleType(String value) {
		this.value = value;
		VALUES.put(value, this);
	}

	public static RuleType toRuleType(String value) throws WTInvalidParameterException {
		RuleType type = VALUES.get(value);
		if (type == null) {
			throw new WTInvalidParameterException("RuleType: " + value);
		}
		return type;
	}

	private Object readResolve() {
		return VALUES.get(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
