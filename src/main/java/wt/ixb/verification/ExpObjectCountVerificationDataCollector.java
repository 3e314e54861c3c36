/*
 * Adds the figures of each export it is handed into one running tally keyed by name, and hands out
 * copies of it. Both public methods lock the instance, so exports finishing on several threads can
 * add without losing counts.
 */
package wt.ixb.verification;

import java.util.LinkedHashMap;
import java.util.Map;

import wt.facade.ixb.verification.VerificationDataCollector;
import wt.ixb.publicforapps.Exporter;
import wt.util.WTException;

/**
 * The counts of an export: business objects in all and per type, and content files. Counts of
 * several exports of one call add up.
 */
public class ExpObjectCountVerificationDataCollector implements VerificationDataCollector {

	public static final String BUSINESS_OBJECTS = "businessObjects";
	public static final String CONTENT_FILES = "contentFiles";
	/**
	 * Prefix of the per-type keys: type T is counted under businessObjects.T.
	 */
	public static final String BUSINESS_OBJECTS_OF_TYPE = "businessObjects.";

	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	public synchronized void addVerificationData(Object source) throws WTException {
		Exporter exporter = (Exporter) source;
		add(BUSINESS_OBJECTS, exporter.getTotalNoOfBusinessObjectsExported());
		add(CONTENT_FILES, exporter.getTotalNoOfContentFilesExported());
		for (Map.Entry<String, Long> entry : exporter.getNoOfBusinessObjectsExportedByType().entrySet()) {
			add(BUSINESS_OBJECTS_OF_TYPE + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * An absent name starts at zero, so adding 3 then 5 leaves 8.
	 */
	private void add(String name, long count) {
		Object before = data.get(name);
		data.put(name, (before == null ? 0L : (Long) before) + count);
	}

	/**
	 * A copy, so later exports don't change a report already taken.
	 */
	public synchronized Map<String, Object> getVerificationData() {
		return new LinkedHashMap<String, Object>(data);
	}
}
