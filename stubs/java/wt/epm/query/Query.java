// Stand-in for the platform's CAD object query: a statement "select a from Class a, Class b where
// a.path = b.path and b.path = (:param)" run as a QuerySpec over the stored objects. Paths read the
// objects' attributes; id is the object's id, aid and bid a link's role A and role B object ids.
package wt.epm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.RelationalExpression;
import wt.query.SearchCondition;
import wt.util.WTException;

public class Query {
	private static final Pattern STATEMENT = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(.+?)(?:\\s+where\\s+(.+))?");
	private static final Pattern OPERAND = Pattern.compile("(?s)\\s*\\(?\\s*(:?)([\\w.]+)\\s*\\)?\\s*");
	private static final Map<String, String> COLUMNS = Map.of("id", "thePersistInfo.theObjectIdentifier.id", "aid", "roleAObjectRef.key.id",
			"bid", "roleBObjectRef.key.id");

	private final String statement;
	private final Map<String, Object[]> params = new HashMap<String, Object[]>();

	public Query(String statement) {
		this.statement = statement;
	}

	public void setParam(String name, Object[] values) {
		params.put(name, values);
	}

	/** The objects the alias stands for, one per row that satisfies the where clause. */
	public Collection executeList(String alias) throws WTException {
		Matcher m = STATEMENT.matcher(statement);
		if (!m.matches()) {
			throw new QueryException("wt.query.queryResource", "INVALID_STATEMENT", new Object[] { statement });
		}
		QuerySpec spec = new QuerySpec();
		Map<String, Integer> indices = new LinkedHashMap<String, Integer>();
		Map<String, Class> classes = new HashMap<String, Class>();
		for (String from : m.group(2).trim().split("\\s*,\\s*")) {
			String[] parts = from.trim().split("\\s+");
			try {
				Class c = Class.forName(parts[0]);
				classes.put(parts[1], c);
				indices.put(parts[1], spec.appendClassList(c, true));
			} catch (ClassNotFoundException e) {
				throw new QueryException(e);
			}
		}
		if (m.group(3) != null) {
			for (String condition : m.group(3).trim().split("(?i)\\s+and\\s+")) {
				String[] sides = condition.split("=", 2);
				Matcher left = OPERAND.matcher(sides[0]);
				Matcher right = OPERAND.matcher(sides[1]);
				if (!left.matches() || !right.matches()) {
					throw new QueryException("wt.query.queryResource", "INVALID_STATEMENT", new Object[] { condition });
				}
				String leftAlias = aliasOf(left.group(2));
				RelationalExpression rhs;
				int[] from;
				if (!right.group(1).isEmpty()) {
					rhs = new ArrayExpression(params.get(right.group(2)));
					from = new int[] { indices.get(leftAlias) };
				} else {
					String rightAlias = aliasOf(right.group(2));
					rhs = new ClassAttribute(classes.get(rightAlias), pathOf(right.group(2)));
					from = new int[] { indices.get(leftAlias), indices.get(rightAlias) };
				}
				if (spec.getConditionCount() > 0) {
					spec.appendAnd();
				}
				spec.appendWhere(new SearchCondition(new ClassAttribute(classes.get(leftAlias), pathOf(left.group(2))),
						right.group(1).isEmpty() ? SearchCondition.EQUAL : SearchCondition.IN, rhs), from);
			}
		}
		int selected = new ArrayList<String>(indices.keySet()).indexOf(alias);
		List result = new ArrayList();
		for (QueryResult qr = PersistenceHelper.manager.find(spec); qr.hasMoreElements();) {
			Object row = qr.nextElement();
			result.add(row instanceof Object[] ? ((Object[]) row)[selected] : row);
		}
		return result;
	}

	private static String aliasOf(String operand) {
		return operand.substring(0, operand.indexOf('.'));
	}

	private static String pathOf(String operand) {
		String path = operand.substring(operand.indexOf('.') + 1);
		String column = COLUMNS.get(path);
		return column == null ? path : column;
	}
}
