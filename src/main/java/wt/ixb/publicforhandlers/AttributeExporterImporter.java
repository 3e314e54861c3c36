package wt.ixb.publicforhandlers;

import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * Exports and imports one attribute (or group of attributes) of objects, for the class handlers
 * that delegate to it; on import a batch of element/object pairs is checked and imported at once.
 */
public interface AttributeExporterImporter {

	void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException;

	void checkConflictForAttribute(Object object, IxbElement element, Importer importer) throws WTException;

	void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer, ElementImporter targetAuthority)
			throws WTException;

	void finalizeCheckConflicts(Importer importer) throws WTException;

	void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException;

	Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException;

	void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException;

	void prepareForCheckConflicts(List<IxbElement> elements, Importer importer) throws WTException;

	void finalizeImport(Importer importer) throws WTException;

	void prepareAttributeForExport(WTCollection objects, Exporter exporter) throws WTException;

	void finalizeExport(Exporter exporter) throws WTException;
}
