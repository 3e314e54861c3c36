// Stand-in for the platform's array table expression: a table of literal rows, its columns named
// by the select list (or by the columns of the row type).
package wt.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArrayTableExpression implements TableExpression, RelationalExpression {
	private static final long serialVersionUID = 1L;
	private Object[] values = new Object[0];
	private String[] columns;
	private Class type;

	public void setValues(Object[] values) {
		this.values = values;
	}

	public void setSelectList(String selectList) {
		this.columns = selectList.split("\\s*,\\s*");
	}

	/** The row type: its non-static fields, in order, name the columns. */
	public void setType(Class type) {
		this.type = type;
		List<String> names = new ArrayList<>();
		for (java.lang.reflect.Field f : type.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				names.add(f.getName());
			}
		}
		this.columns = names.toArray(new String[0]);
	}

	@Override
	public Class getTableClass() {
		return type;
	}

	/** As an operand (a tuple IN this table): the rows' values. */
	@Override
	public Object value(Object[] row, int index, QuerySpec spec) {
		List<Object> tuples = new ArrayList<>();
		for (Object v : values) {
			tuples.add(v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : v);
		}
		return tuples;
	}

	@Override
	public List<Object> rows(boolean descendants) throws QueryException {
		List<Object> rows = new ArrayList<>();
		for (Object v : values) {
			Object[] cells = v instanceof Object[] ? (Object[]) v : new Object[] { v };
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 0; i < cells.length; i++) {
				row.put(columns != null && i < columns.length ? columns[i] : "column" + (i + 1), cells[i]);
			}
			rows.add(row);
		}
		return rows;
	}
}
