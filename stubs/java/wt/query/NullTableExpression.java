// Stand-in for the platform's null table (a one-row table for selecting constants, like DUAL).
package wt.query;

import java.util.ArrayList;
import java.util.List;

public class NullTableExpression implements TableExpression {
	private static final long serialVersionUID = 1L;

	@Override
	public List<Object> rows(boolean descendants) {
		List<Object> one = new ArrayList<>();
		one.add(new java.util.HashMap<String, Object>());
		return one;
	}

	@Override
	public Class getTableClass() {
		return null;
	}
}
