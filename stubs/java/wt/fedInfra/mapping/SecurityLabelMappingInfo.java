// Stand-in for the platform's security label mapping value: label name=value pairs in one string.
package wt.fedInfra.mapping;

import java.util.Map;
import java.util.TreeMap;

public class SecurityLabelMappingInfo {

	private final Map<String, String> labels = new TreeMap<String, String>();

	public SecurityLabelMappingInfo(Map<String, String> labels) {
		if (labels != null) {
			this.labels.putAll(labels);
		}
	}

	/** Parses the form toString writes: name=value pairs separated by ';'. */
	public SecurityLabelMappingInfo(String labels) {
		for (String pair : labels.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				this.labels.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	public Map<String, String> getSecurityLabelMap() {
		return labels.isEmpty() ? null : labels;
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : labels.entrySet()) {
			if (b.length() > 0) {
				b.append(';');
			}
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}
}
