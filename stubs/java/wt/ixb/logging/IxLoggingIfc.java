// Stand-in for the platform's import/export logging: per class, with sub-loggers by category (Conflict, Mapping, ...).
package wt.ixb.logging;

import java.util.Map;

public interface IxLoggingIfc extends LoggingIfc {

	IxLoggingIfc getLogger(String category);

	/** Records a data map, with an optional message key and its inserts. */
	void logData(Map data, String messageKey, Object... params);

	/** Records a link element imported by an element importer. */
	void logLink(Object linkElement, Object elementImporter);
}
