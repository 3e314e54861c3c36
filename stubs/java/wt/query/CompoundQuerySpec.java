// Stand-in for the platform's compound query: component queries combined by a set operator.
package wt.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import wt.pds.StatementSpec;

public class CompoundQuerySpec implements StatementSpec {
	private static final long serialVersionUID = 1L;
	private List<StatementSpec> components = new ArrayList<>();
	private SetOperator setOperator = SetOperator.UNION;
	private List<OrderBy> orderBy = new ArrayList<>();

	public void addComponent(StatementSpec component) throws QueryException {
		components.add(component);
	}

	public void setSetOperator(SetOperator setOperator) throws wt.util.WTPropertyVetoException {
		this.setOperator = setOperator;
	}

	public SetOperator getSetOperator() {
		return setOperator;
	}

	public List getAllComponentQuerySpecs() {
		return new ArrayList<>(components);
	}

	@Override
	public boolean isSingleSelect() {
		return !components.isEmpty() && components.get(0).isSingleSelect();
	}

	/** Orders the combined rows by a column the first component selects (as ORDER BY on a compound select). */
	public void appendOrderBy(OrderBy order) throws QueryException {
		if (!(order.getExpression() instanceof ClassAttribute)) {
			throw new QueryException("Only a selected class attribute can order a compound query: " + order.getExpression());
		}
		orderBy.add(order);
	}

	@Override
	public List<Object[]> evaluate() throws QueryException {
		List<Object[]> rows = combinedRows();
		for (int k = orderBy.size() - 1; k >= 0; k--) {
			OrderBy ob = orderBy.get(k);
			int col = components.isEmpty() || !(components.get(0) instanceof QuerySpec) ? -1
					: ((QuerySpec) components.get(0)).selectIndexOf((ClassAttribute) ob.getExpression());
			if (col < 0) {
				throw new QueryException("The first component does not select " + ob.getExpression());
			}
			java.util.Comparator<Object[]> cmp = (a, b) -> QueryValues.compare(QueryValues.normalize(a[col]), QueryValues.normalize(b[col]));
			rows.sort(ob.isDescending() ? cmp.reversed() : cmp);
		}
		return rows;
	}

	private List<Object[]> combinedRows() throws QueryException {
		if (components.isEmpty()) {
			return new ArrayList<>();
		}
		if (setOperator == SetOperator.UNION_ALL) {
			List<Object[]> all = new ArrayList<>();
			for (StatementSpec c : components) {
				all.addAll(c.evaluate());
			}
			return all;
		}
		// Rows are combined in memory here and matched by their values' equals, whereas the
		// platform class writes one SQL statement with the set operator for the database to run.
		LinkedHashSet<List<Object>> rows = new LinkedHashSet<>();
		for (Object[] r : components.get(0).evaluate()) {
			rows.add(Arrays.asList(r));
		}
		for (int i = 1; i < components.size(); i++) {
			LinkedHashSet<List<Object>> other = new LinkedHashSet<>();
			for (Object[] r : components.get(i).evaluate()) {
				other.add(Arrays.asList(r));
			}
			if (setOperator == SetOperator.UNION) {
				rows.addAll(other);
			} else if (setOperator == SetOperator.MINUS) {
				rows.removeAll(other);
			} else {
				rows.retainAll(other);
			}
		}
		List<Object[]> result = new ArrayList<>();
		for (List<Object> r : rows) {
			result.add(r.toArray());
		}
		return result;
	}

	@Override
	public Object clone() {
		try {
			CompoundQuerySpec c = (CompoundQuerySpec) super.clone();
			c.components = new ArrayList<>(components);
			c.orderBy = new ArrayList<>(orderBy);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean includeNestedParantheses;

	/** Whether each component is put in parentheses when written (no effect on the rows). */
	public void setIncludeNestedParantheses(boolean include) {
		includeNestedParantheses = include;
	}
}
