// Stand-in for the platform's query specification: classes in a from clause, a where clause of
// conditions with AND/OR and parentheses, selected classes or attributes, ordering. The persistence
// stand-in answers it by reading the stored objects' attributes.
package wt.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import wt.pds.StatementSpec;
import wt.util.WTPropertyVetoException;

public class QuerySpec implements StatementSpec {
	private static final long serialVersionUID = 1L;

	private FromClause from = new FromClause();
	/** Where tokens: WhereExpression entries (with their indices), or the strings AND, OR, (, ). */
	private List<Object> where = new ArrayList<>();
	private List<Object[]> select = new ArrayList<>();
	private List<Object[]> orderBy = new ArrayList<>();
	private boolean distinct;
	private boolean advancedQueryEnabled;
	private int queryLimit = -1;

	public QuerySpec() {
	}

	/**
	 * True when made for a target class: rows of a single selected class are then the objects
	 * themselves; a spec built empty with appendClassList gives Object[] rows.
	 */
	private boolean targetSpec;

	public QuerySpec(Class c) throws QueryException {
		appendClassList(c, true);
		targetSpec = true;
	}

	public QuerySpec(String className) throws QueryException {
		this(classForName(className));
	}

	private static Class classForName(String className) throws QueryException {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new QueryException(e.toString());
		}
	}

	private boolean lock;

	/** Asks for the rows to be locked while read (objects here are locked by the transaction). */
	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isLock() {
		return lock;
	}

	/**
	 * The condition on the tables given, found by their place in the from clause; a table of a
	 * query this one is nested in (a correlated sub-select) is read from that query's current row.
	 */
	public void appendWhere(WhereExpression expression, TableExpression[] tables, String[] aliases) throws QueryException {
		int[] indices = new int[tables.length];
		for (int i = 0; i < tables.length; i++) {
			indices[i] = from.tables.indexOf(tables[i]);
			if (indices[i] < 0) {
				if (!outerTables.contains(tables[i])) {
					outerTables.add(tables[i]);
				}
				indices[i] = OUTER_BASE - outerTables.indexOf(tables[i]);
			}
		}
		appendWhere(expression, indices);
	}

	/** Marks (OUTER_BASE - k) an operand that is the k-th table of an enclosing query. */
	private static final int OUTER_BASE = -1000;

	/** Tables of enclosing queries that conditions of this one name. */
	private final List<TableExpression> outerTables = new ArrayList<>();

	/** The objects of outerTables in the enclosing query's row being tested. */
	private Object[] outerRow = new Object[0];

	/** Binds the enclosing query's row (the spec and row an EXISTS condition is tested on). */
	void bindOuter(QuerySpec enclosing, Object[] row) {
		outerRow = new Object[outerTables.size()];
		for (int k = 0; k < outerTables.size(); k++) {
			int i = enclosing.from.tables.indexOf(outerTables.get(k));
			outerRow[k] = i >= 0 && i < row.length ? row[i] : null;
		}
	}

	public QuerySpec(Class target, Class link) throws QueryException {
		targetSpec = true;
		appendClassList(target, true);
		appendClassList(link, false);
	}

	public int appendClassList(Class c, boolean selectable) throws QueryException {
		return from.add(new ClassTableExpression(c), selectable);
	}

	/** The position of the class in the from clause, which is added when it is not yet there. */
	public int addClassList(Class c, boolean selectable) throws QueryException {
		for (int i = 0; i < from.getCount(); i++) {
			if (from.getTableExpressionAt(i) instanceof ClassTableExpression && from.getTableExpressionAt(i).getTableClass() == c) {
				if (selectable) {
					from.select(i);
				}
				return i;
			}
		}
		return appendClassList(c, selectable);
	}

	public int appendFrom(TableExpression table) throws QueryException {
		return from.add(table, false);
	}

	public FromClause getFromClause() {
		return from;
	}

	public Class getClassAt(int index) {
		return from.getTableExpressionAt(index).getTableClass();
	}

	public void setDescendantsIncluded(boolean included, int index) throws QueryException {
		from.descendants.set(index, included);
	}

	public void setAdvancedQueryEnabled(boolean enabled) {
		this.advancedQueryEnabled = enabled;
	}

	public boolean isAdvancedQueryEnabled() {
		return advancedQueryEnabled;
	}

	public void setDistinct(boolean distinct) throws wt.util.WTPropertyVetoException {
		this.distinct = distinct;
	}

	public void setQueryLimit(int limit) {
		this.queryLimit = limit;
	}

	/** Appends the condition, joined to what stands with AND. */
	public void appendSearchCondition(SearchCondition condition) throws QueryException {
		if (getConditionCount() > 0) {
			appendAnd();
		}
		appendWhere(condition);
	}

	public void appendWhere(WhereExpression expression) throws QueryException {
		appendWhere(expression, (int[]) null);
	}

	public void appendWhere(WhereExpression expression, int[] fromIndices) throws QueryException {
		where.add(new Object[] { expression, fromIndices });
	}

	public void appendWhere(WhereExpression expression, int index) throws QueryException {
		appendWhere(expression, new int[] { index });
	}

	public void appendWhere(WhereExpression expression, int indexA, int indexB) throws QueryException {
		appendWhere(expression, new int[] { indexA, indexB });
	}

	public void appendAnd() {
		where.add("AND");
	}

	public void appendOr() {
		where.add("OR");
	}

	public void appendOpenParen() {
		where.add("(");
	}

	public void appendCloseParen() {
		where.add(")");
	}

	public int getConditionCount() {
		int n = 0;
		for (Object t : where) {
			if (t instanceof Object[]) {
				n++;
			}
		}
		return n;
	}

	/** The text of the where clause, the tokens in order, each condition in parentheses. */
	public String getWhere() {
		StringBuilder b = new StringBuilder();
		for (Object t : where) {
			b.append(b.length() == 0 ? "" : " ").append(t instanceof Object[] ? "(" + ((Object[]) t)[0] + ")" : t);
		}
		return b.toString();
	}

	/** The where clause's expressions in the order appended. */
	public WhereClause getWhereClause() {
		List<WhereExpression> expressions = new ArrayList<>();
		for (Object t : where) {
			if (t instanceof Object[]) {
				expressions.add((WhereExpression) ((Object[]) t)[0]);
			}
		}
		return new WhereClause(expressions);
	}

	public int appendSelect(ColumnExpression column, boolean selectOnly) throws QueryException {
		return appendSelect(column, null, selectOnly);
	}

	/** A select-only item is left out of the rows when anything else is selected (the caller reads the rest). */
	public int appendSelect(ColumnExpression column, int[] fromIndices, boolean selectOnly) throws QueryException {
		select.add(new Object[] { column, fromIndices, selectOnly });
		return select.size() - 1;
	}

	public int appendSelectAttribute(String attribute, int classIndex, boolean selectOnly) throws QueryException {
		return appendSelect(new ClassAttribute(getClassAt(classIndex), attribute), new int[] { classIndex }, selectOnly);
	}

	/** The selected items a row holds: select-only ones only when nothing else is selected. */
	private List<Object[]> shown() {
		boolean other = from.selectable.contains(true) || select.stream().anyMatch(o -> !(Boolean) o[2]);
		return other ? select.stream().filter(o -> !(Boolean) o[2]).toList() : select;
	}

	public void appendOrderBy(OrderBy order) throws QueryException {
		appendOrderBy(order, (int[]) null);
	}

	public void appendOrderBy(OrderBy order, int[] fromIndices) throws QueryException {
		orderBy.add(new Object[] { order, fromIndices });
	}

	public void appendOrderBy(OrderBy order, int index) throws QueryException {
		appendOrderBy(order, new int[] { index });
	}

	public void appendOrderBy(Class c, String attribute, boolean descending) throws QueryException {
		appendOrderBy(new OrderBy(new ClassAttribute(c, attribute), descending), new int[] { positionOf(c) });
	}

	public void appendGroupBy(ColumnExpression column, int[] fromIndices, boolean fromAlias) throws QueryException {
		// rows are grouped by the selected values when aggregates are present
	}

	/** The first from-clause position of the class (or a related class). */
	int positionOf(Class c) {
		return from.getPosition(c);
	}

	/** Binds the operands of an expression to from positions when no indices were given. */
	int[] bind(WhereExpression e, int[] given) {
		if (given != null) {
			return given;
		}
		Class[] classes = e.getOperandClasses();
		int[] own = e.getFromIndicies();
		int[] idx = new int[classes.length];
		for (int i = 0; i < classes.length; i++) {
			idx[i] = own != null && i < own.length && own[i] >= 0 ? own[i] : classes[i] == null ? -1 : positionOf(classes[i]);
		}
		return idx;
	}

	@Override
	public boolean isSingleSelect() {
		if (!select.isEmpty() || !targetSpec) {
			return false;
		}
		int n = 0;
		for (boolean s : from.selectable) {
			n += s ? 1 : 0;
		}
		return n == 1;
	}

	/** The combinations of objects, one per from position, that satisfy the where clause. */
	List<Object[]> matchingRows() throws QueryException {
		int n = from.getCount();
		List<List<Object>> tables = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			tables.add(from.tables.get(i).rows(from.descendants.get(i)));
		}
		List<Object[]> rows = new ArrayList<>();
		if (n == 0) {
			return rows;
		}
		// outer joins: the table that may be missing also offers a null row
		java.util.Map<Integer, List<Object[]>> outer = new java.util.HashMap<>();
		for (Object t : where) {
			if (t instanceof Object[] && ((Object[]) t)[0] instanceof SearchCondition) {
				SearchCondition c = (SearchCondition) ((Object[]) t)[0];
				int[] idx = bind(c, (int[]) ((Object[]) t)[1]);
				int oi = c.optionalIndex(idx);
				if (oi >= 0) {
					outer.computeIfAbsent(oi, k -> new ArrayList<>()).add(new Object[] { c, idx });
				}
			}
		}
		for (Integer oi : outer.keySet()) {
			List<Object> withNull = new ArrayList<>(tables.get(oi));
			withNull.add(null);
			tables.set(oi, withNull);
		}
		product(tables, 0, new Object[n], rows, outer, earlyConditions(n, outer));
		return rows;
	}

	/**
	 * The conditions ANDed at the top of the where clause, by the last table they read, so a row is
	 * dropped as soon as that table is bound (none when the top level has an OR).
	 */
	private java.util.Map<Integer, List<Object[]>> earlyConditions(int n, java.util.Map<Integer, List<Object[]>> outer) {
		java.util.Map<Integer, List<Object[]>> early = new java.util.HashMap<>();
		if (!outerTables.isEmpty()) {
			return early;
		}
		List<Object[]> top = new ArrayList<>();
		int depth = 0;
		for (Object t : where) {
			if ("(".equals(t)) {
				depth++;
			} else if (")".equals(t)) {
				depth--;
			} else if (depth == 0 && "OR".equals(t)) {
				return early;
			} else if (depth == 0 && t instanceof Object[]) {
				top.add((Object[]) t);
			}
		}
		for (Object[] entry : top) {
			int[] idx = bind((WhereExpression) entry[0], (int[]) entry[1]);
			int last = -1;
			boolean bound = true;
			for (int k : idx) {
				bound &= k >= -1 && k < n && !outer.containsKey(k);
				last = Math.max(last, k);
			}
			if (bound && last >= 0) {
				early.computeIfAbsent(last, k -> new ArrayList<>()).add(new Object[] { entry[0], idx });
			}
		}
		return early;
	}

	private void product(List<List<Object>> tables, int i, Object[] row, List<Object[]> out,
			java.util.Map<Integer, List<Object[]>> outer, java.util.Map<Integer, List<Object[]>> early) throws QueryException {
		if (i == tables.size()) {
			if (matches(row) && !hasPartner(tables, row, outer)) {
				out.add(row.clone());
			}
			return;
		}
		next: for (Object o : tables.get(i)) {
			row[i] = o;
			for (Object[] c : early.getOrDefault(i, List.of())) {
				if (!((WhereExpression) c[0]).matches(row, (int[]) c[1], this)) {
					continue next;
				}
			}
			product(tables, i + 1, row, out, outer, early);
		}
	}

	/** A row whose outer-joined table is null is kept only when no object of that table meets the join conditions. */
	private boolean hasPartner(List<List<Object>> tables, Object[] row, java.util.Map<Integer, List<Object[]>> outer)
			throws QueryException {
		for (java.util.Map.Entry<Integer, List<Object[]>> e : outer.entrySet()) {
			int oi = e.getKey();
			if (row[oi] != null) {
				continue;
			}
			try {
				for (Object candidate : tables.get(oi)) {
					if (candidate == null) {
						continue;
					}
					row[oi] = candidate;
					boolean all = true;
					for (Object[] c : e.getValue()) {
						all &= ((SearchCondition) c[0]).matches(row, (int[]) c[1], this);
					}
					if (all) {
						return true;
					}
				}
			} finally {
				row[oi] = null;
			}
		}
		return false;
	}

	boolean matches(Object[] row) throws QueryException {
		if (where.isEmpty()) {
			return true;
		}
		int[] pos = { 0 };
		return orExpr(row, pos);
	}

	private boolean orExpr(Object[] row, int[] pos) throws QueryException {
		boolean result = andExpr(row, pos);
		while (pos[0] < where.size() && "OR".equals(where.get(pos[0]))) {
			pos[0]++;
			boolean next = andExpr(row, pos);
			result = result || next;
		}
		return result;
	}

	private boolean andExpr(Object[] row, int[] pos) throws QueryException {
		boolean result = term(row, pos);
		while (pos[0] < where.size() && "AND".equals(where.get(pos[0]))) {
			pos[0]++;
			boolean next = term(row, pos);
			result = result && next;
		}
		return result;
	}

	private boolean term(Object[] row, int[] pos) throws QueryException {
		if (pos[0] >= where.size()) {
			throw new QueryException("wt.query.queryResource", "INCOMPLETE_WHERE", new Object[] { where });
		}
		Object token = where.get(pos[0]++);
		if ("(".equals(token)) {
			boolean r = orExpr(row, pos);
			if (pos[0] < where.size() && ")".equals(where.get(pos[0]))) {
				pos[0]++;
			}
			return r;
		}
		if (token instanceof Object[]) {
			Object[] entry = (Object[]) token;
			WhereExpression e = (WhereExpression) entry[0];
			int[] idx = bind(e, (int[]) entry[1]);
			if (outerTables.isEmpty()) {
				return e.matches(row, idx, this);
			}
			// the enclosing query's objects follow this row's own
			Object[] wide = java.util.Arrays.copyOf(row, row.length + outerRow.length);
			System.arraycopy(outerRow, 0, wide, row.length, outerRow.length);
			int[] wideIdx = idx.clone();
			for (int i = 0; i < wideIdx.length; i++) {
				if (wideIdx[i] <= OUTER_BASE) {
					wideIdx[i] = row.length + (OUTER_BASE - wideIdx[i]);
				}
			}
			return e.matches(wide, wideIdx, this);
		}
		throw new QueryException("wt.query.queryResource", "INVALID_WHERE", new Object[] { token });
	}

	/** The position in the selected values of the attribute of the class; -1 when it is not selected. */
	int selectIndexOf(ClassAttribute attribute) {
		for (int i = 0; i < select.size(); i++) {
			Object s = select.get(i)[0];
			if (s instanceof ClassAttribute && ((ClassAttribute) s).getAttributeName().equals(attribute.getAttributeName())
					&& ((ClassAttribute) s).getContextClass() == attribute.getContextClass()) {
				return i;
			}
		}
		return -1;
	}

	/** The names of the columns of a result row: the selected tables' aliases, then each selected item's column alias or name. */
	List<String> columnNames() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < from.getCount(); i++) {
			if (from.selectable.get(i)) {
				names.add(from.getAliasAt(i));
			}
		}
		for (Object[] s : shown()) {
			Object c = s[0];
			String alias = c instanceof ClassAttribute ? ((ClassAttribute) c).getColumnAlias() : null;
			names.add(alias != null ? alias
					: c instanceof ClassAttribute ? ((ClassAttribute) c).getAttributeName()
					: c instanceof TableColumn ? ((TableColumn) c).getColumnName() : "C" + names.size());
		}
		return names;
	}

	@Override
	public List<Object[]> evaluate() throws QueryException {
		List<Object[]> rows = matchingRows();
		for (int k = orderBy.size() - 1; k >= 0; k--) {
			Object[] entry = orderBy.get(k);
			OrderBy ob = (OrderBy) entry[0];
			int idx = entry[1] != null && ((int[]) entry[1]).length > 0 ? ((int[]) entry[1])[0] : -1;
			List<Object[]> keyed = new ArrayList<>();
			for (Object[] row : rows) {
				keyed.add(new Object[] { QueryValues.normalize(ob.getExpression().value(row, idx, this)), row });
			}
			Comparator<Object[]> cmp = (a, b) -> QueryValues.compare(a[0], b[0]);
			keyed.sort(ob.isDescending() ? cmp.reversed() : cmp);
			rows = new ArrayList<>();
			for (Object[] k2 : keyed) {
				rows.add((Object[]) k2[1]);
			}
		}
		List<Object[]> result = new ArrayList<>();
		boolean aggregate = false;
		for (Object[] s : select) {
			aggregate |= s[0] instanceof SQLFunction && ((SQLFunction) s[0]).isAggregate();
		}
		if (aggregate) {
			Object[] out = new Object[select.size()];
			for (int i = 0; i < select.size(); i++) {
				Object[] s = select.get(i);
				int idx = s[1] != null && ((int[]) s[1]).length > 0 ? ((int[]) s[1])[0] : -1;
				out[i] = s[0] instanceof SQLFunction && ((SQLFunction) s[0]).isAggregate()
						? ((SQLFunction) s[0]).aggregate(rows, idx, this)
						: (rows.isEmpty() ? null : selected((ColumnExpression) s[0], rows.get(0), idx));
			}
			result.add(out);
			return result;
		}
		List<Object[]> shown = shown();
		for (Object[] row : rows) {
			List<Object> out = new ArrayList<>();
			for (int i = 0; i < from.getCount(); i++) {
				if (from.selectable.get(i)) {
					out.add(row[i]);
				}
			}
			for (Object[] s : shown) {
				int idx = s[1] != null && ((int[]) s[1]).length > 0 ? ((int[]) s[1])[0] : -1;
				out.add(selected((ColumnExpression) s[0], row, idx));
			}
			result.add(rowOf(out));
		}
		if (distinct) {
			LinkedHashSet<List<Object>> seen = new LinkedHashSet<>();
			for (Object[] r : result) {
				seen.add(Arrays.asList(r));
			}
			result = new ArrayList<>();
			for (List<Object> r : seen) {
				result.add(rowOf(r));
			}
		}
		if (queryLimit > 0 && result.size() > queryLimit) {
			result = new ArrayList<>(result.subList(0, queryLimit));
		}
		return result;
	}

	/** A row of selected objects only is a Persistable[], as the datastore returns it; else an Object[]. */
	private static Object[] rowOf(List<Object> out) {
		for (Object o : out) {
			if (!(o instanceof wt.fc.Persistable)) {
				return out.toArray();
			}
		}
		return out.toArray(new wt.fc.Persistable[0]);
	}

	/** A selected column value as the datastore returns it: numbers as BigDecimal. */
	private Object selected(ColumnExpression column, Object[] row, int idx) throws QueryException {
		Object v = column.value(row, idx, this);
		if (v instanceof Number && !(v instanceof java.math.BigDecimal)) {
			return new java.math.BigDecimal(v.toString());
		}
		return v;
	}

	@Override
	public Object clone() {
		try {
			QuerySpec c = (QuerySpec) super.clone();
			c.from = from.copy();
			c.where = new ArrayList<>(where);
			c.select = new ArrayList<>(select);
			c.orderBy = new ArrayList<>(orderBy);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("SELECT FROM ");
		for (int i = 0; i < from.getCount(); i++) {
			b.append(i == 0 ? "" : ", ").append(from.getTableExpressionAt(i)).append(' ').append(from.getAliasAt(i));
		}
		return b.append(" WHERE ").append(getWhere()).toString();
	}
}
