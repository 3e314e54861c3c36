package wt.facade.ixb.verification;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The verification figures an export ships (or an import checks), by name. */
public class VerificationReport {

	private final Map<String, Object> reportData = new LinkedHashMap<String, Object>();

	public void addReportData(Map data) {
		if (data != null) {
			for (Object o : data.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				reportData.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	public Map<String, Object> getReportData() {
		return Collections.unmodifiableMap(reportData);
	}
}
