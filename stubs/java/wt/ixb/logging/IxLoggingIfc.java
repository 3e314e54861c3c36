// Stand-in for the platform's import/export logging: per class, with sub-loggers by category (Conflict, Mapping, ...).
package wt.ixb.logging;

import java.util.Map;

public interface IxLoggingIfc extends LoggingIfc {

	IxLoggingIfc getLogger(String category);

	/** Records a data map, with an optional message key and its inserts. */
	void logData(Map data, String messageKey, Object... params);

	/** Records a link element imported by an element importer. */
	void logLink(Object linkElement, Object elementImporter);

	/** Records an action (by its method) on a locatable object, given by local id and identity. */
	void logAction(String action, String localId, String identity, LoggableAction.LocatableObjectType objectType);
}
