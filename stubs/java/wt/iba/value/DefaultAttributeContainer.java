// Stand-in for the platform's default container of instance-based attribute values: the values by attribute name, and
// the constraint parameter its value checks are made with.
package wt.iba.value;

import wt.util.WTPropertyVetoException;

public class DefaultAttributeContainer implements AttributeContainer {
	private static final long serialVersionUID = 1L;

	private Object constraintParameter;
	private final java.util.Map<String, String> values = new java.util.LinkedHashMap<>();

	public java.util.Map<String, String> getValues() {
		return values;
	}

	public Object getConstraintParameter() {
		return constraintParameter;
	}

	public void setConstraintParameter(Object constraintParameter) throws WTPropertyVetoException {
		this.constraintParameter = constraintParameter;
	}
}
