package wt.ixb.publicforhandlers;

import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * Base of the attribute handlers: an attribute handler writes or reads one attribute (or a group
 * of attributes) of an object. One instance serves one export or import
 * ({@link AttributeExporterImporterManager}); the batch forms run the single forms per pair, and
 * the prepare, conflict and finalize steps have nothing to do unless a handler needs them.
 */
public abstract class AttributeExporterImporterTemplate implements AttributeExporterImporter {

	/** Handlers that only import write nothing. */
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
	}

	/** Handlers that only export leave the object as it is. */
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		return object;
	}

	public void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			pair.object = importAttribute(pair.object, pair.element, importer);
		}
	}

	public void checkConflictForAttribute(Object object, IxbElement element, Importer importer) throws WTException {
	}

	public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer,
			ElementImporter targetAuthority) throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			checkConflictForAttribute(pair.object, pair.element, importer);
		}
	}

	public void finalizeCheckConflicts(Importer importer) throws WTException {
	}

	public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException {
	}

	public void prepareForCheckConflicts(List<IxbElement> elements, Importer importer) throws WTException {
	}

	public void finalizeImport(Importer importer) throws WTException {
	}

	public void prepareAttributeForExport(WTCollection objects, Exporter exporter) throws WTException {
	}

	public void finalizeExport(Exporter exporter) throws WTException {
	}
}
