// Stand-in for the platform's search condition: a comparison of an attribute (or column expression)
// with a constant, another attribute, a value list or a sub-select; true for a row where the
// objects' attribute values satisfy it.
package wt.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * In this stub, matches decides in memory whether a row of bound objects meets the condition,
 * whereas the platform's class is rendered into the SQL where clause and evaluated by the
 * database.
 */
public class SearchCondition implements WhereExpression {
	private static final long serialVersionUID = 1L;
	public static final String EQUAL = "=";
	public static final String NOT_EQUAL = "<>";
	public static final String LESS_THAN = "<";
	public static final String LESS_THAN_OR_EQUAL = "<=";
	public static final String GREATER_THAN = ">";
	public static final String GREATER_THAN_OR_EQUAL = ">=";
	public static final String LIKE = "LIKE";
	public static final String NOT_LIKE = "NOT LIKE";
	public static final String IN = "IN";
	public static final String NOT_IN = "NOT IN";
	public static final String IS_NULL = "IS NULL";
	public static final String NOT_NULL = "IS NOT NULL";
	public static final String IS_TRUE = "TRUE";
	public static final String IS_FALSE = "FALSE";
	public static final String BETWEEN = "BETWEEN";
	public static final String NOT_BETWEEN = "NOT BETWEEN";

	private final RelationalExpression left;
	private final String operator;
	private final RelationalExpression right;
	private boolean caseSensitive = true;
	private int[] fromIndices;

	public SearchCondition(RelationalExpression left, String operator, RelationalExpression right) {
		this.left = left;
		this.operator = operator.trim().toUpperCase();
		this.right = right;
	}

	public SearchCondition(RelationalExpression left, String operator) {
		this(left, operator, null);
	}

	public SearchCondition(Class c, String attribute, String operator, Object value) {
		this(new ClassAttribute(c, attribute), operator, value instanceof RelationalExpression ? (RelationalExpression) value : new ConstantExpression(value));
	}

	public SearchCondition(Class c, String attribute, String operator, String value) {
		this(c, attribute, operator, (Object) value);
	}

	public SearchCondition(Class c, String attribute, String operator, String value, boolean caseSensitive) {
		this(c, attribute, operator, (Object) value);
		this.caseSensitive = caseSensitive;
	}

	public SearchCondition(Class c, String attribute, String operator, Object value, boolean caseSensitive) {
		this(c, attribute, operator, value);
		this.caseSensitive = caseSensitive;
	}

	public SearchCondition(Class c, String attribute, String operator, long value) {
		this(c, attribute, operator, (Object) Long.valueOf(value));
	}

	public SearchCondition(Class c, String attribute, String operator, int value) {
		this(c, attribute, operator, (Object) Integer.valueOf(value));
	}

	public SearchCondition(Class c, String attribute, String operator, double value) {
		this(c, attribute, operator, (Object) Double.valueOf(value));
	}

	public SearchCondition(Class c, String attribute, String operator, boolean value) {
		this(c, attribute, operator, (Object) Boolean.valueOf(value));
	}

	/** Null checks and boolean tests (IS NULL, IS NOT NULL, IS TRUE, IS FALSE). */
	public SearchCondition(Class c, String attribute, String operator) {
		this(new ClassAttribute(c, attribute), operator, null);
	}

	/** The attribute is null (or not null). */
	public SearchCondition(Class c, String attribute, boolean isNull) {
		this(new ClassAttribute(c, attribute), isNull ? IS_NULL : NOT_NULL, null);
	}

	/** The attribute is one of the values. */
	public SearchCondition(Class c, String attribute, long[] values) {
		this(c, attribute, values, true);
	}

	public SearchCondition(Class c, String attribute, long[] values, boolean caseSensitive) {
		this(new ClassAttribute(c, attribute), IN, new ArrayExpression(values));
		this.caseSensitive = caseSensitive;
	}

	/** The attribute is one of the values (or none of them when notIn). */
	public SearchCondition(Class c, String attribute, String[] values, boolean caseSensitive, boolean notIn) {
		this(new ClassAttribute(c, attribute), notIn ? NOT_IN : IN, new ArrayExpression(values));
		this.caseSensitive = caseSensitive;
	}

	/** The attribute lies within the range (inRange) or outside it. */
	public SearchCondition(Class c, String attribute, boolean inRange, AttributeRange range) {
		this(new ClassAttribute(c, attribute), inRange ? BETWEEN : NOT_BETWEEN, range);
	}

	/** A join: the attribute of one class equals the attribute of another. */
	public SearchCondition(Class a, String attributeA, Class b, String attributeB) {
		this(new ClassAttribute(a, attributeA), EQUAL, new ClassAttribute(b, attributeB));
	}

	public SearchCondition(Class a, String attributeA, String operator, Class b, String attributeB) {
		this(new ClassAttribute(a, attributeA), operator, new ClassAttribute(b, attributeB));
	}

	private int outerJoin;

	/**
	 * Makes the join an outer join: the table of the operand named (1 the left, 2 the right) may
	 * have no partner; a row of the other table without one is kept with that table's values null.
	 */
	public void setOuterJoin(int outerJoin) {
		this.outerJoin = outerJoin;
	}

	/** The index of the operand table of an outer join that may be missing; -1 for an inner condition. */
	int optionalIndex(int[] indices) {
		int i = outerJoin - 1;
		return outerJoin > 0 && indices != null && i < indices.length ? indices[i] : -1;
	}

	public RelationalExpression getLeftOperand() {
		return left;
	}

	public RelationalExpression getRightOperand() {
		return right;
	}

	public String getOperator() {
		return operator;
	}

	public RelationalExpression getRightHandSide() {
		return right;
	}

	@Override
	public void setFromIndicies(int[] indices, int index) {
		if (fromIndices == null) {
			fromIndices = new int[] { -1, -1 };
		}
		for (int k = 0; k < indices.length && index + k < fromIndices.length; k++) {
			fromIndices[index + k] = indices[k];
		}
	}

	@Override
	public int[] getFromIndicies() {
		return fromIndices;
	}

	@Override
	public Class[] getOperandClasses() {
		return new Class[] { left.getContextClass(), right == null ? null : right.getContextClass() };
	}

	@Override
	public java.util.List<ClassAttribute> getClassAttributes() {
		java.util.List<ClassAttribute> list = new ArrayList<>();
		if (left instanceof ClassAttribute) {
			list.add((ClassAttribute) left);
		}
		if (right instanceof ClassAttribute) {
			list.add((ClassAttribute) right);
		}
		return list;
	}

	@Override
	public boolean matches(Object[] row, int[] indices, QuerySpec spec) throws QueryException {
		int li = indices != null && indices.length > 0 ? indices[0] : -1;
		int ri = indices != null && indices.length > 1 ? indices[1] : -1;
		int oi = optionalIndex(indices);
		if (oi >= 0 && oi < row.length && row[oi] == null) {
			return true;
		}
		Object lv = left.value(row, li, spec);
		switch (operator) {
		case IS_NULL:
			return lv == null;
		case NOT_NULL:
			return lv != null;
		case IS_TRUE:
			return truth(lv);
		case IS_FALSE:
			return lv != null && !truth(lv);
		default:
			break;
		}
		Object rv = right == null ? null : right.value(row, ri, spec);
		if (operator.equals(IN) || operator.equals(NOT_IN)) {
			if (lv == null) {
				return false;
			}
			boolean found = false;
			for (Object v : values(rv)) {
				if (equal(lv, v)) {
					found = true;
					break;
				}
			}
			return operator.equals(IN) == found;
		}
		if (lv == null || rv == null) {
			return false;
		}
		if (rv instanceof AttributeRange && (operator.equals(BETWEEN) || operator.equals(NOT_BETWEEN))) {
			return operator.equals(BETWEEN) == ((AttributeRange) rv).contains(lv);
		}
		switch (operator) {
		case EQUAL:
			return equal(lv, rv);
		case NOT_EQUAL:
			return !equal(lv, rv);
		case LIKE:
			return QueryValues.like(lv.toString(), rv.toString(), caseSensitive);
		case NOT_LIKE:
			return !QueryValues.like(lv.toString(), rv.toString(), caseSensitive);
		case LESS_THAN:
			return QueryValues.compare(QueryValues.normalize(lv), QueryValues.normalize(rv)) < 0;
		case LESS_THAN_OR_EQUAL:
			return QueryValues.compare(QueryValues.normalize(lv), QueryValues.normalize(rv)) <= 0;
		case GREATER_THAN:
			return QueryValues.compare(QueryValues.normalize(lv), QueryValues.normalize(rv)) > 0;
		case GREATER_THAN_OR_EQUAL:
			return QueryValues.compare(QueryValues.normalize(lv), QueryValues.normalize(rv)) >= 0;
		default:
			throw new QueryException("wt.query.queryResource", "INVALID_OPERATOR", new Object[] { operator });
		}
	}

	private static boolean truth(Object v) {
		Object n = QueryValues.normalize(v);
		return Boolean.TRUE.equals(n) || (n instanceof BigDecimal && ((BigDecimal) n).signum() != 0);
	}

	private static Collection<?> values(Object rv) {
		if (rv instanceof Collection) {
			return (Collection<?>) rv;
		}
		List<Object> one = new ArrayList<>();
		one.add(rv);
		return one;
	}

	private boolean equal(Object a, Object b) {
		Object na = QueryValues.normalize(a);
		Object nb = QueryValues.normalize(b);
		if (!caseSensitive && na instanceof String && nb instanceof String) {
			return ((String) na).equalsIgnoreCase((String) nb);
		}
		if (na instanceof Boolean || nb instanceof Boolean) {
			return QueryValues.compare(na, nb) == 0;
		}
		if ((na instanceof BigDecimal && nb instanceof String) || (na instanceof String && nb instanceof BigDecimal)) {
			// a number column compared with a string value: the database converts the string to a number
			try {
				BigDecimal text = new BigDecimal(((String) (na instanceof String ? na : nb)).trim());
				return QueryValues.compare(QueryValues.normalize(text), na instanceof String ? nb : na) == 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return na.equals(nb) || (na instanceof BigDecimal && nb instanceof BigDecimal && QueryValues.compare(na, nb) == 0)
				|| (!(na instanceof BigDecimal) && !(nb instanceof BigDecimal) && na.toString().equals(nb.toString()));
	}

	@Override
	public String toString() {
		return left + " " + operator + (right == null ? "" : " " + right);
	}
}
