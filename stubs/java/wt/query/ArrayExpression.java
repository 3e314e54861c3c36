// Stand-in for the platform's array expression: the value list of an IN condition.
package wt.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArrayExpression implements RelationalExpression {
	private static final long serialVersionUID = 1L;
	private final List<Object> values = new ArrayList<>();

	/** Any array (of objects or primitives). */
	public ArrayExpression(Object array) {
		if (array != null) {
			int n = Array.getLength(array);
			for (int i = 0; i < n; i++) {
				values.add(Array.get(array, i));
			}
		}
	}

	public ArrayExpression(Object[] array) {
		this((Object) array);
	}

	private boolean bindOptimizationEnabled;

	/** Whether the IN list is bound as one array parameter; the values compared stay the same. */
	public void setBindOptimizationEnabled(boolean enabled) throws wt.util.WTPropertyVetoException {
		bindOptimizationEnabled = enabled;
	}

	public boolean isBindOptimizationEnabled() {
		return bindOptimizationEnabled;
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) {
		return values;
	}
}
