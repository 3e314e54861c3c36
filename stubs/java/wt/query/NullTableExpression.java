// Stand-in for the platform's table with one empty row (for selects of constants).
package wt.query;

import java.util.Collections;
import java.util.List;

public class NullTableExpression implements TableExpression {
	private static final long serialVersionUID = 1L;

	@Override
	public List<Object> rows(boolean descendants) {
		return Collections.singletonList((Object) null);
	}

	@Override
	public Class getTableClass() {
		return null;
	}
}
