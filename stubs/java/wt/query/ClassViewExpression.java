// Stand-in for the platform's class view: a class with its descendants, less the excluded ones.
package wt.query;

import java.util.ArrayList;
import java.util.List;

import wt.util.WTPropertyVetoException;

public class ClassViewExpression extends ClassTableExpression {
	private static final long serialVersionUID = 1L;
	private List<Class> excluded = new ArrayList<>();

	public ClassViewExpression(Class viewClass) {
		super(viewClass);
	}

	public void setExcludedDescendants(List excludedClasses) throws WTPropertyVetoException {
		this.excluded = new ArrayList<>(excludedClasses);
	}

	@Override
	public List<Object> rows(boolean descendants) throws QueryException {
		List<Object> rows = new ArrayList<>();
		for (Object o : super.rows(descendants)) {
			boolean skip = false;
			for (Class c : excluded) {
				skip |= c.isInstance(o);
			}
			if (!skip) {
				rows.add(o);
			}
		}
		return rows;
	}
}
