package wt.ixb.publicforhandlers;

import java.util.List;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * Imports the documents of the tags it is registered for: conflicts are checked first (one
 * document or a batch), then the documents are imported in priority order, then the import is
 * finalized.
 */
public interface ElementImporter {

	String getObjectClassName() throws WTException;

	int getImportPriority() throws WTException;

	int getAdditionalImportPriority(IxbElement element) throws WTException;

	String getObjectDisplayID(IxbElement element, Importer importer) throws WTException;

	void prepareForCheckConflicts(List<IxbElement> elements, Importer importer) throws WTException;

	void _checkConflicts(IxbDocument document, Importer importer) throws WTException;

	void _checkConflicts(List<IxbElement> batch, Importer importer, String action, String tag) throws WTException;

	void finalizeCheckConflicts(Importer importer) throws WTException;

	void previewElement(IxbElement element, Importer importer) throws WTException;

	void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException;

	Object importElement(IxbElement element, Importer importer) throws WTException;

	List importElements(List<IxbElement> elements, Importer importer, String action, String tag) throws WTException;

	void outputLog(Object object, Importer importer) throws WTException;

	void finalizeImport(Importer importer) throws WTException;
}
