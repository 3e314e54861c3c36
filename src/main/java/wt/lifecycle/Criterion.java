/*
 * Holds one assertion text and a satisfied flag, with plain getters and setters and no checks on
 * either value.
 */
package wt.lifecycle;

import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A criterion of a phase: an assertion and whether it is satisfied.
 */
public class Criterion extends WTObject {
	private static final long serialVersionUID = 1L;

	private String assertion;
	/**
	 * False until set, so a new criterion from newCriterion counts as not satisfied.
	 */
	private boolean satisfied;

	public static Criterion newCriterion() throws WTException {
		return new Criterion();
	}

	public String getAssertion() {
		return assertion;
	}

	public void setAssertion(String assertion) throws WTPropertyVetoException {
		this.assertion = assertion;
	}

	public boolean isSatisfied() {
		return satisfied;
	}

	public void setSatisfied(boolean satisfied) throws WTPropertyVetoException {
		this.satisfied = satisfied;
	}
}
