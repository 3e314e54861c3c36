// Stand-in for the platform's composite query: the rows of all its component statements, in order.
package wt.query;

import java.util.ArrayList;
import java.util.List;

import wt.pds.StatementSpec;

public class CompositeQuerySpec implements StatementSpec {
	private static final long serialVersionUID = 1L;
	private List<StatementSpec> components = new ArrayList<>();
	private boolean advancedQueryEnabled;

	public void addComponent(StatementSpec component) throws QueryException {
		components.add(component);
	}

	public List getComponents() {
		return new ArrayList<>(components);
	}

	public void setAdvancedQueryEnabled(boolean enabled) {
		this.advancedQueryEnabled = enabled;
	}

	@Override
	public boolean isSingleSelect() {
		for (StatementSpec c : components) {
			if (!c.isSingleSelect()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public List<Object[]> evaluate() throws QueryException {
		List<Object[]> rows = new ArrayList<>();
		for (StatementSpec c : components) {
			rows.addAll(c.evaluate());
		}
		return rows;
	}

	@Override
	public Object clone() {
		try {
			CompositeQuerySpec c = (CompositeQuerySpec) super.clone();
			c.components = new ArrayList<>(components);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
