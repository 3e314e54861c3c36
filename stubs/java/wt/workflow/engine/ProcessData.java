// Stand-in for the platform's workflow process variables: values by variable name.
package wt.workflow.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProcessData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new HashMap<>();

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}
}
