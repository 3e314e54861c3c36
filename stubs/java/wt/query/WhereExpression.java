// Stand-in for the platform's where-clause expression: evaluated against a row of bound objects.
package wt.query;

import java.io.Serializable;

public interface WhereExpression extends Serializable {
	boolean matches(Object[] row, int[] indices, QuerySpec spec) throws QueryException;

	/** The classes of the operands, used to bind them to from-clause positions when no indices are given. */
	Class[] getOperandClasses();

	/** The class attributes the expression reads. */
	default java.util.List<ClassAttribute> getClassAttributes() {
		return new java.util.ArrayList<>();
	}
}
