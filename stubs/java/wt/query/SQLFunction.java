// Stand-in for the platform's SQL function expression: row functions (UPPER, LOWER, ...) computed on
// the row; aggregates (COUNT, MAX, MIN, SUM) computed over the rows of the query.
package wt.query;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * In this stub, row functions and aggregates are computed in memory from rows of bound objects,
 * while the platform's class only adds the function to the SQL that the database computes.
 */
public class SQLFunction implements ColumnExpression {
	private static final long serialVersionUID = 1L;
	public static final String UPPER = "UPPER";
	public static final String LOWER = "LOWER";
	public static final String COUNT = "COUNT";
	public static final String MAXIMUM = "MAX";
	public static final String MINIMUM = "MIN";
	public static final String SUM = "SUM";
	private static final Set<String> AGGREGATES = Set.of("COUNT", "MAX", "MIN", "SUM");

	private final String name;
	private final ColumnExpression[] args;

	public SQLFunction(String name, ColumnExpression arg) {
		this(name, new ColumnExpression[] { arg });
	}

	protected SQLFunction(String name, ColumnExpression[] args) {
		this.name = name.toUpperCase();
		this.args = args;
	}

	public static SQLFunction newSQLFunction(String name, ColumnExpression arg) throws QueryException {
		return new SQLFunction(name, new ColumnExpression[] { arg });
	}

	public static SQLFunction newSQLFunction(String name, ColumnExpression arg1, ColumnExpression arg2) throws QueryException {
		return new SQLFunction(name, new ColumnExpression[] { arg1, arg2 });
	}

	public static SQLFunction newSQLFunction(String name) throws QueryException {
		return new SQLFunction(name, new ColumnExpression[0]);
	}

	public boolean isAggregate() {
		return AGGREGATES.contains(name);
	}

	@Override
	public Class getContextClass() {
		return args.length > 0 ? args[0].getContextClass() : null;
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) throws QueryException {
		Object v = args.length > 0 ? args[0].value(row, index, spec) : null;
		switch (name) {
		case "UPPER":
			return v == null ? null : v.toString().toUpperCase();
		case "LOWER":
			return v == null ? null : v.toString().toLowerCase();
		case "LENGTH":
			return v == null ? null : BigDecimal.valueOf(v.toString().length());
		case "NVL":
			return v != null ? v : args[1].value(row, index, spec);
		// In this stub, a function name with no case here returns its first argument unchanged,
		// whereas the database would apply the named function to it.
		default:
			return v;
		}
	}

	/** The aggregate over the rows. */
	Object aggregate(List<Object[]> rows, int index, QuerySpec spec) throws QueryException {
		if (name.equals("COUNT")) {
			long n = 0;
			for (Object[] row : rows) {
				if (args.length == 0 || args[0] == KeywordExpression.COLUMN_WILDCARD || args[0].value(row, index, spec) != null) {
					n++;
				}
			}
			return BigDecimal.valueOf(n);
		}
		Object result = null;
		for (Object[] row : rows) {
			Object v = QueryValues.normalize(args[0].value(row, index, spec));
			if (v == null) {
				continue;
			}
			if (name.equals("SUM")) {
				result = result == null ? v : ((BigDecimal) result).add((BigDecimal) v);
			} else if (result == null || (name.equals("MAX") ? QueryValues.compare(v, result) > 0 : QueryValues.compare(v, result) < 0)) {
				result = v;
			}
		}
		return result;
	}

	private String columnAlias;

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	public String getColumnAlias() {
		return columnAlias;
	}
}
