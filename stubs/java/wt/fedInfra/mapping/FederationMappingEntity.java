// Stand-in for the platform's federation mapping entity: the mapped values of one source value.
package wt.fedInfra.mapping;

import java.util.HashMap;
import java.util.Map;

public class FederationMappingEntity {

	private final Map<String, String> values = new HashMap<String, String>();

	public String getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}
}
