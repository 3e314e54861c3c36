// Stand-in for the platform's from clause: the tables of a query, by position, with their aliases.
package wt.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FromClause implements Serializable {
	private static final long serialVersionUID = 1L;

	final List<TableExpression> tables = new ArrayList<>();
	final List<Boolean> selectable = new ArrayList<>();
	final List<Boolean> descendants = new ArrayList<>();
	private String aliasPrefix = "A";

	int add(TableExpression table, boolean select) {
		tables.add(table);
		selectable.add(select);
		descendants.add(Boolean.TRUE);
		return tables.size() - 1;
	}

	/** A from clause of the same tables (a query's clone adds to its own). */
	FromClause copy() {
		FromClause c = new FromClause();
		c.tables.addAll(tables);
		c.selectable.addAll(selectable);
		c.descendants.addAll(descendants);
		c.aliasPrefix = aliasPrefix;
		return c;
	}

	void select(int index) {
		selectable.set(index, Boolean.TRUE);
	}

	public int getCount() {
		return tables.size();
	}

	public TableExpression getTableExpressionAt(int index) {
		return tables.get(index);
	}

	/** The first position of the class (or of a table holding a subclass of it); -1 if absent. */
	public int getPosition(Class c) {
		for (int i = 0; i < tables.size(); i++) {
			if (tables.get(i).getTableClass() == c) {
				return i;
			}
		}
		for (int i = 0; i < tables.size(); i++) {
			Class t = tables.get(i).getTableClass();
			if (t != null && c != null && (c.isAssignableFrom(t) || t.isAssignableFrom(c))) {
				return i;
			}
		}
		return -1;
	}

	public String getAliasAt(int index) {
		return aliasPrefix + index;
	}

	int positionOfAlias(String alias) {
		for (int i = 0; i < tables.size(); i++) {
			if (getAliasAt(i).equals(alias)) {
				return i;
			}
		}
		return -1;
	}

	public void setAliasPrefix(String prefix) throws wt.util.WTPropertyVetoException {
		this.aliasPrefix = prefix;
	}

	public String getAliasPrefix() {
		return aliasPrefix;
	}
}
