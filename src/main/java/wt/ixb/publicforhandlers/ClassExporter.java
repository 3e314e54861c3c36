package wt.ixb.publicforhandlers;

import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.Exporter;
import wt.util.WTException;

/**
 * Exports objects of the classes it is registered for: prepared once for the objects of an
 * export, then each object, then finalized.
 */
public interface ClassExporter {

	void prepareForExport(WTCollection objects, Exporter exporter) throws WTException;

	void exportObject(Object object, Exporter exporter) throws WTException;

	void finalizeExport(Exporter exporter) throws WTException;

	/** Forgets the state of the previous export. */
	void reset() throws WTException;

	int getExportPriority() throws WTException;

	boolean hasAdditionalExportPriority() throws WTException;

	int getAdditionalExportPriority(Object object) throws WTException;
}
