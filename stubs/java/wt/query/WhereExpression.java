// Stand-in for the platform's where-clause expression: evaluated against a row of bound objects.
package wt.query;

import java.io.Serializable;

public interface WhereExpression extends Serializable {
	boolean matches(Object[] row, int[] indices, QuerySpec spec) throws QueryException;

	/** The classes of the operands, used to bind them to from-clause positions when no indices are given. */
	Class[] getOperandClasses();

	/**
	 * Sets the from-clause positions of the expression's operands, from operand index on; they bind
	 * it when it is appended without positions. An expression without operands of its own has none to set.
	 */
	default void setFromIndicies(int[] fromIndices, int index) {
	}

	/** The positions set by setFromIndicies (-1: bound by class), or null. */
	default int[] getFromIndicies() {
		return null;
	}

	/** The class attributes the expression reads. */
	default java.util.List<ClassAttribute> getClassAttributes() {
		return new java.util.ArrayList<>();
	}
}
