// Stand-in for the platform's composite query: the union of its component queries' rows.
package wt.query;

import java.util.ArrayList;
import java.util.List;

import wt.pds.StatementSpec;

public class CompositeQuerySpec implements StatementSpec {
	private static final long serialVersionUID = 1L;

	private final List<StatementSpec> components = new ArrayList<>();

	public void addComponent(StatementSpec component) {
		components.add(component);
	}

	public List<StatementSpec> getComponents() {
		return components;
	}

	private boolean advancedQueryEnabled;

	public void setAdvancedQueryEnabled(boolean enabled) {
		this.advancedQueryEnabled = enabled;
	}

	@Override
	public List<Object[]> evaluate() throws QueryException {
		List<Object[]> rows = new ArrayList<>();
		for (StatementSpec s : components) {
			rows.addAll(s.evaluate());
		}
		return rows;
	}

	@Override
	public boolean isSingleSelect() {
		return !components.isEmpty() && components.get(0).isSingleSelect();
	}

	@Override
	public Object clone() {
		CompositeQuerySpec copy = new CompositeQuerySpec();
		copy.components.addAll(components);
		return copy;
	}
}
